/*
 * Implements AlertRepository by forwarding each call to VehicleApi with the same two fixed leading
 * arguments. It returns whatever JourneyDetail the API yields.
 */
package app.ui.map.repository

import app.api.VehicleApi
import com.lorvarix.android.rapide.model.JourneyDetail

class AlertRepositoryImpl(private val apiService: VehicleApi) : AlertRepository {
    override suspend fun getContactsOrJobs(login: String, password: String, left: Double, top: Double, right: Double, bottom: Double, mode: String): JourneyDetail {
        // Like the other repositories, a failure becomes a JourneyDetail of type "Error".
        return try {
            apiService.getJourneyDetails("android", "1.9", login, password, mode, left, top, right, bottom)
        } catch (throwable: Throwable) {
            JourneyDetail("Error")
        }
    }

    override suspend fun getJourney(username: String, password: String, assetId: String, journeyDate: String): JourneyDetail {
        return try {
            // Unlike getContactsOrJobs, which passes the caller's mode through, this call always
            // sends the fixed mode "loadVehicleJourney".
            apiService.getJourneyByDate("android", "1.9", username, password, "loadVehicleJourney", assetId, journeyDate)
        } catch (throwable: Throwable) {
            JourneyDetail("Error")
        }
    }
}
