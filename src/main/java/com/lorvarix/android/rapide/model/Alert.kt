/*
 * Gson model of an alert; message may be null.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class Alert(
    @SerializedName("Type")
    val type: String = "",
    @SerializedName("Message")
    val message: String? = ""
)
