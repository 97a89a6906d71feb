/*
 * Fetches the vehicle list for a login and password, suspending until it is done.
 */
package app.ui.list.repository

import com.lorvarix.android.rapide.model.Vehicles

interface VehicleListRepository {
    suspend fun getVehicles(login : String, password : String) : Vehicles
}
