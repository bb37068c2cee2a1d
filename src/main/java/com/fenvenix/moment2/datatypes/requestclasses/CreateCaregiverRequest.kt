/*
 * Request body that creates a caregiver under a family id, sent by Gson with snake_case keys.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

/**
 * Only phoneNumber and role accept null.
 */
data class CreateCaregiverRequest (
    @SerializedName("family") val familyId: Int,
    @SerializedName("first_name") val fistName: String,
    @SerializedName("last_name") val lastName: String,
    @SerializedName("email") val email: String,
    @SerializedName("phone_number") val phoneNumber: String?,
    @SerializedName("role") val role: String?,
    @SerializedName("type") val type: String
)
