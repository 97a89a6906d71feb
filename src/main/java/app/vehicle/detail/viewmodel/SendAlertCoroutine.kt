/*
 * Sends an alert request for a vehicle through the repository and reports the outcome in
 * errorMessage. The server's message is stored on success, and "Error" on an error result or an
 * exception.
 */
package app.vehicle.detail.viewmodel

suspend fun DetailViewModel.sendAlert (
    login: String,
    password: String,
    vehicleId: String,
    time: Int,
    mobile: String,
    email: String
    ) {
    runCatching {
        vehicleDetailRepository.sendAlert(login, password, vehicleId, time, mobile, email)
    }.onSuccess { result ->
        if (result.type == "Error") {
            errorMessage.value = "Error"
        } else {
            // A success message also travels through errorMessage. Because it is neither "Error"
            // nor empty, VehicleErrorObserver shows it in a dialog.
            errorMessage.value = result.message
        }

    }.onFailure {
        errorMessage.value = "Error"
    }
}
