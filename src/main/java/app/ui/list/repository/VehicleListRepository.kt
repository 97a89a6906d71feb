package app.ui.list.repository

import com.lorvarix.android.rapide.model.Vehicles

interface VehicleListRepository {
    suspend fun getVehicles(x : String, y : String) : Vehicles
}
