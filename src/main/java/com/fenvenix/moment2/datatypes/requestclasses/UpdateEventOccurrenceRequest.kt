/*
 * Gson body with a required name and an optional description, location id, behaviour string and
 * notify-users flag.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class UpdateEventOccurrenceRequest(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String?,
    @SerializedName("location") val location: Int?,
    @SerializedName("behaviour") val behaviour: String?,
    @SerializedName("notify_users") val notifyUsers: Boolean?
)
