/*
 * Single-method callback taking a vehicle code and a journey date string.
 */
package com.lorvarix.android.rapide.ui.map.listener

/** Asks the host to show a vehicle's journey of one day on the map. */
interface OnShowJourneyOnMap {
    fun onShowJourneyOnMap(mcuCode: String, journeyDate: String)
}
