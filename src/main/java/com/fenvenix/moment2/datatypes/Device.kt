package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

/**
 * The push token of this device. Unregistering sends the token alone.
 */
data class Device(
    @SerializedName("token") val token: String?,
    @SerializedName("type") val type: String? = null,
    @SerializedName("manufacturer") val manufacturer: String? = null,
    @SerializedName("language") val language: String? = null
)
