/*
 * Group of pushpins read by Gson, with group id, name and an InMiles flag; groupId defaults to -1.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class Data(
    @SerializedName("GroupId")
    val groupId: Int = -1,
    @SerializedName("GroupName")
    val groupName: String = "",
    @SerializedName("InMiles")
    val inMiles: Boolean = false,
    @SerializedName("Pushpins")
    val pushpins: List<Pushpin>
)
