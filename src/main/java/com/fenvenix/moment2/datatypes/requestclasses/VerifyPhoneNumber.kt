/*
 * Gson body pairing a phone number with a verification code, both in private fields.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

class VerifyPhoneNumber(
    @SerializedName("phone_number") private val phoneNumber: String,
    @SerializedName("verification_code") private val verificationCode: String
)
