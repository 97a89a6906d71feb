/*
 * Serves the detail repository through VehicleApi, sending each request with fixed platform and
 * version strings and an action name. Any throwable from a call is caught and turned into a result
 * built from "Error", so callers never get an exception and must test the result instead.
 */
package app.detail.repository

import app.api.VehicleApi
import com.lorvarix.android.rapide.model.Alert
import com.lorvarix.android.rapide.model.Detail

class VehicleDetailRepositoryImpl(private val apiService: VehicleApi): VehicleDetailRepository {
    override suspend fun getDetail(login: String, password: String, vehicleId: String, missionDate: String): Detail {
        return try {
            apiService.getMissionDetail(
                "android",
                "1.9",
                login,
                password,
                "loadVehicleMission",
                vehicleId,
                missionDate
            )
        } catch (throwable: Throwable) {
            // The failure marker is passed as the first constructor argument of Detail.
            Detail(
                "Error"
            )
        }
    }

    override suspend fun sendAlert(
        login: String,
        password: String,
        vehicleId: String,
        time: Int,
        mobile: String,
        email: String
    ): Alert {
        return try {
            // The !! turns a null reply into a NullPointerException, so the catch below returns
            // the error Alert.
            apiService.getAlert(
                "android",
                "1.9",
                login,
                password,
                "saveMovingAlert",
                vehicleId,
                time,
                mobile,
                email
            )!!
        } catch (throwable: Throwable) {
            Alert(
                "Error"
            )
        }
    }
}
