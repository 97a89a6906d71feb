/*
 * Envelope whose type defaults to loadVehicleMission and data to an empty DataDetail; extraData
 * stays untyped.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class Detail(
    @SerializedName("Type")
    val type: String = "loadVehicleMission",
    @SerializedName("Data")
    val data: DataDetail = DataDetail("", arrayListOf(), "", ""),
    @SerializedName("ExtraData")
    val extraData: Any? = null
)
