package app.ui.list.repository

import app.api.VehicleApi
import com.lorvarix.android.rapide.model.Vehicles

class VehicleListRepositoryImpl(private val apiService: VehicleApi) : VehicleListRepository {

    override suspend fun getVehicles(x : String, y : String) : Vehicles {
        return try {
            apiService.getVehicles("android", "1.9", x, y, "loadLiveVehicle")
        }
        catch(t : Throwable) {
            Vehicles("Error")
        }
    }
}
