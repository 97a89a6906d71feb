/*
 * Journey response envelope holding a type, DataJourneyDetail points, untyped extra data and an
 * optional message.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class JourneyDetail(
    @SerializedName("Type")
    val type: String = "",
    @SerializedName("Data")
    val data: List<DataJourneyDetail> = arrayListOf(),
    @SerializedName("ExtraData")
    val extraData: Any? = null,
    @SerializedName("Message")
    val message: String? = ""
)
