/*
 * Suspending contract to load a vehicle's mission detail for a date and to save an alert for it,
 * each call given login and password.
 */
package app.detail.repository

import com.lorvarix.android.rapide.model.Alert
import com.lorvarix.android.rapide.model.Detail

interface VehicleDetailRepository {
    suspend fun getDetail(login: String, password: String, vehicleId: String, missionDate: String): Detail
    suspend fun sendAlert(login: String, password: String, vehicleId: String, time: Int, mobile: String, email: String): Alert
}
