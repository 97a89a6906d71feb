/*
 * Trip detail read by Gson: start address, list of stops, and total distance and maximum speed
 * kept as strings.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class DataDetail(
    @SerializedName("StartAddress")
    val startAddress: String = "",
    @SerializedName("Stops")
    val stops: List<Stop> = arrayListOf(),
    @SerializedName("TotalDistance")
    val totalDistance: String = "",
    @SerializedName("MaxSpeed")
    val maxSpeed: String
)
