package app.vehicle.detail.viewmodel

suspend fun DetailViewModel.sendAlert (
    vehicle_id: String,
    startdate: String,
    message: String,
    fromStop: Int,
    csv_delta: String,
     auth_token: String
    ) {
    runCatching {
        vehicleDetailRepository.sendAlert(vehicle_id, startdate, message, fromStop, csv_delta ,auth_token )
    }.onSuccess { result ->
        if (result.type == "Error") {
            errorMessage.value = "Error"
        } else {
            // A successful reply's message is posted here so the observer shows it in an alert; an
            // empty message shows nothing.
            errorMessage.value = result.message
        }

    }.onFailure {
        errorMessage.value = "Error"
    }
}
