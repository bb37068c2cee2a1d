/*
 * Bundles the client value, device and app version for Gson; the properties are private, so Kotlin
 * callers cannot read them back.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class PushToken(
    @SerializedName("client")
    private val client: String?,
    @SerializedName("device")
    private val deviceType: Device,
    @SerializedName("android_version")
    private val appVersion: String
)
