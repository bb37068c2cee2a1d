/*
 * Sends a student's names and family id, with the id under key "family"; gender, birth date and
 * avatar default to null.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class CreateStudentRequest(
        @SerializedName("family")     val familyId: Int,
        @SerializedName("first_name") val firstName: String,
        @SerializedName("last_name")  val lastName: String,
        @SerializedName("gender")     val gender: String? = null,
        @SerializedName("birth_date") val birthday: String? = null,
        @SerializedName("avatar")     val avatar: String? = null
)
