/*
 * One located point of a journey, holding id, title, subtitle, latitude, longitude and icon name;
 * unlike its sibling models, no field has a default.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class DataJourneyDetail(
    @SerializedName("Id")
    val id: String,
    @SerializedName("Title")
    val title: String,
    @SerializedName("SubTitle")
    val subTitle: String,
    @SerializedName("Latitude")
    val latitude: Double,
    @SerializedName("Longitude")
    val longitude: Double,
    @SerializedName("Icon")
    val icon: String
)
