/*
 * Gson body of an email and password, held in private fields read only by serialization.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

class AuthenticateRequest(
    @SerializedName("email") private val email: String,
    @SerializedName("password") private val password: String
)
