package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName as b

/**
 * Missing coordinates default to 0.0, the same as a real point at zero.
 */
data class Stop(
    @b("Start") val start: String = "",
    @b("Stop") val stop: String = "",
    @b("Distance") val distance: String = "",
    @b("Address") val address: String = "",
    @b("Latitude") val latitude: Double = 0.0,
    @b("Longitude") val longitude: Double = 0.0
)
