package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName as b

/**
 * groupName is the only var and takes part in equals and hashCode, so changing it breaks lookups
 * in hashed collections.
 */
data class Pushpin(
    @b("Speed") val speed: String = "",
    @b("Date") val date: String = "",
    @b("Address") val address: String = "",
    @b("Phone") val phone: String = "",
    @b("Temp") val temp: String = "",
    @b("Id") val id: String = "",
    @b("Title") val title: String = "",
    @b("SubTitle") val subTitle: String = "",
    @b("Latitude") val latitude: Double = 0.0,
    @b("Longitude") val longitude: Double = 0.0,
    @b("Icon") val icon: String = "",
    @b("GroupName") var groupName: String = ""
)
