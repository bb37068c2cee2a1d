/*
 * Wraps a Device object under the JSON key "device" for a push-token deletion request.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.fenvenix.moment2.datatypes.Device

import com.google.gson.annotations.SerializedName

class DeletePushTokenRequest(
        @SerializedName("device") private val device : Device
)
