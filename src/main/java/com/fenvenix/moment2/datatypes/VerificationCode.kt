/*
 * Wraps a phone number, serialized under the phone_number JSON key.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class VerificationCode (
        @SerializedName("phone_number") val phoneNumber: String
)
