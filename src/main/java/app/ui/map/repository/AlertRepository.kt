/*
 * Declares the suspend server calls behind the map, both returning a JourneyDetail, with the login
 * and password sent on every call.
 */
package app.ui.map.repository

import com.lorvarix.android.rapide.model.JourneyDetail

/**
 * Map items of the server: contacts or jobs (by mode) and a vehicle's journey. Credentials are
 * passed with every call.
 */
interface AlertRepository {
    suspend fun getContactsOrJobs(login: String, password: String, left: Double, top: Double, right: Double, bottom: Double, mode: String): JourneyDetail
    suspend fun getJourney(username: String, password: String, assetId: String, journeyDate: String): JourneyDetail
}
