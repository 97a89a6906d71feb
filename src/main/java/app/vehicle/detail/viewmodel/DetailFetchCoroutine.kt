/*
 * Fetches a vehicle's detail for one mission date and routes the outcome into the view model's
 * LiveData. A good result goes to detailData, and anything else sets the "Error" string.
 */
package app.vehicle.detail.viewmodel

suspend fun DetailViewModel.getData (
    login: String,
    password: String,
    vehicleId: String,
    missionDate: String) {
    // runCatching turns a thrown exception and a result of type "Error" into the same errorMessage
    // value.
    runCatching {
        vehicleDetailRepository.getDetail(login, password, vehicleId, missionDate)
    }.onSuccess { result ->
        if (result.type == "Error"){
            errorMessage.value = "Error"
        }else{
            detailData.value = result
        }

    }.onFailure {
        errorMessage.value = "Error"
    }
}
