/*
 * Holds one stop record parsed by Gson from JSON, keeping start, stop and distance as unparsed
 * strings and the coordinates as doubles.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class Stop(
    @SerializedName("Start") val start: String = "",
    @SerializedName("Stop") val stop: String = "",
    @SerializedName("Distance") val distance: String = "",
    @SerializedName("Address") val address: String = "",
    @SerializedName("Latitude") val latitude: Double = 0.0,
    @SerializedName("Longitude") val longitude: Double = 0.0
)
