/*
 * Holds one map marker that Gson fills from JSON, mapping capitalized keys such as "Latitude" onto
 * properties via @SerializedName.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON keeps "" or 0.0; groupName alone
 * can be reassigned after parsing.
 */
data class Pushpin(
    @SerializedName("Speed") val speed: String = "",
    @SerializedName("Date") val date: String = "",
    @SerializedName("Address") val address: String = "",
    @SerializedName("Phone") val phone: String = "",
    @SerializedName("Temp") val temp: String = "",
    @SerializedName("Id") val id: String = "",
    @SerializedName("Title") val title: String = "",
    @SerializedName("SubTitle") val subTitle: String = "",
    @SerializedName("Latitude") val latitude: Double = 0.0,
    @SerializedName("Longitude") val longitude: Double = 0.0,
    @SerializedName("Icon") val icon: String = "",
    @SerializedName("GroupName") var groupName: String = ""
)
