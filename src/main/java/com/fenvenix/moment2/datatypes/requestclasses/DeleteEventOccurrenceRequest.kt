/*
 * Carries a deletion behaviour and a notify flag, both nullable, under snake_case JSON keys.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class DeleteEventOccurrenceRequest(
        @SerializedName("behaviour") val behaviour: String?,
        @SerializedName("notify_users") val notifyUsers: Boolean?
)
