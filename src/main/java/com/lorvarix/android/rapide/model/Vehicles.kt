package com.lorvarix.android.rapide.model

import com.google.gson.annotations.SerializedName as b

/**
 * data defaults to null, not an empty list, so callers must handle null.
 */
data class Vehicles(
    @b("Type") val type: String = "",
    @b("Data") val data: List<Data>? = null,
    @b("ExtraData") val extraData: Any? = null,
    @b("Message") val message: String? = ""
)
