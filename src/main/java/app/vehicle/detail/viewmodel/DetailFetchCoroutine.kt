package app.vehicle.detail.viewmodel

suspend fun DetailViewModel.getData (
    vehicle_id: String,
    csv_delta: String,
    startdate: String,
    apikey: String) {
    // A thrown exception and a result typed "Error" both post the "Error" marker.
    runCatching {
        vehicleDetailRepository.getDetail(vehicle_id, csv_delta, startdate, apikey)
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
