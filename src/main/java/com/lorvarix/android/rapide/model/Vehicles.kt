/*
 * Wraps a Gson-parsed response holding a type string, an optional list of Data, an untyped
 * extraData value and an optional message.
 */
package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName

data class Vehicles(
    @SerializedName("Type") val type: String = "",
    @SerializedName("Data") val data: List<Data>? = null,
    @SerializedName("ExtraData") val extraData: Any? = null,
    @SerializedName("Message") val message: String? = ""
)
