/*
 * Single-method callback taking the id of the vehicle to show.
 */
package com.lorvarix.android.rapide.ui.map.listener

/** Asks the host to show a vehicle on the map. */
interface OnShowVehicleOnMapListener {
    fun onShowVehicleOnMap(id: String)
}
