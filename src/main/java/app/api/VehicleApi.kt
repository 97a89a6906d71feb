/*
 * Declares the Retrofit endpoints for vehicle lists, alerts, journeys and mission details. Every
 * call is a GET on the same server path, and only the mode query value tells the server which
 * operation to run. Each request carries device, version, login and password as query parameters,
 * so callers must pass credentials on every call. RetrofitModule supplies the base URL, Gson
 * conversion and HTTP client, and ApiProxyModule builds the implementation with Retrofit.create.
 */
package app.api

import com.lorvarix.android.rapide.model.Alert
import com.lorvarix.android.rapide.model.Detail
import com.lorvarix.android.rapide.model.JourneyDetail
import com.lorvarix.android.rapide.model.Vehicles
import retrofit2.http.GET
import retrofit2.http.Query

interface VehicleApi {

  /**
   * This is the only call with a nullable result, so callers must handle a missing Alert; time is
   * sent as an integer query value.
   */
  @GET("rapideapp/json_v3.aspx")
  suspend fun getAlert(
    @Query("device") device: String,
    @Query("version") version: String,
    @Query("login") login: String,
    @Query("password") password: String,
    @Query("mode") mode: String,
    @Query("mcuCode") mcuCode: String,
    @Query("time") time: Int,
    @Query("phone") phone: String,
    @Query("email") email: String
  ): Alert?

  @GET("rapideapp/json_v3.aspx")
  suspend fun getVehicles(
    @Query("device") device: String,
    @Query("version") version: String,
    @Query("login") login: String,
    @Query("password") password: String,
    @Query("mode") mode: String
  ): Vehicles

  @GET("rapideapp/json_v3.aspx")
  suspend fun getJourneyDetails(
    @Query("device") device: String,
    @Query("version") version: String,
    @Query("login") login: String,
    @Query("password") password: String,
    @Query("mode") mode: String,
    @Query("minLat") minLat: Double,
    @Query("maxLat") maxLat: Double,
    @Query("minLon") minLon: Double,
    @Query("maxLon") maxLon: Double
  ): JourneyDetail

  @GET("rapideapp/json_v3.aspx")
  suspend fun getMissionDetail(
    @Query("device") device: String,
    @Query("version") version: String,
    @Query("login") login: String,
    @Query("password") password: String,
    @Query("mode") mode: String,
    @Query("mcuCode") mcuCode: String,
    @Query("missionDate") missionDate: String
  ): Detail

  @GET("rapideapp/json_v3.aspx")
  suspend fun getJourneyByDate(
    @Query("device") device: String,
    @Query("version") version: String,
    @Query("login") login: String,
    @Query("password") password: String,
    @Query("mode") mode: String,
    @Query("mcuCode") mcuCode: String,
    @Query("journeyDate") journeyDate: String
  ): JourneyDetail
}
