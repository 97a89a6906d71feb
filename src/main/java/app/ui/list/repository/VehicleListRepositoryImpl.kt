/*
 * Fetches live vehicles from the API with fixed client parameters, and returns Vehicles("Error")
 * instead of propagating any thrown failure.
 */
package app.ui.list.repository

import app.api.VehicleApi
import com.lorvarix.android.rapide.model.Vehicles

class VehicleListRepositoryImpl(private val apiService: VehicleApi) : VehicleListRepository {

    override suspend fun getVehicles(login : String, password : String) : Vehicles {
        return try {
            apiService.getVehicles("android", "1.9", login, password, "loadLiveVehicle")
        }
        catch(t : Throwable) {
            Vehicles("Error")
        }
    }
}
