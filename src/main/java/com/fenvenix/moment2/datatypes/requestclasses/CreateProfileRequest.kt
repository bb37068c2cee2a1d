/*
 * Bundles an email, password, first and last name and avatar into one Gson-serializable object;
 * only the avatar may be null.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

class CreateProfileRequest(
        @SerializedName("email")      private val email       : String,
        @SerializedName("password")   private val password    : String,
        @SerializedName("first_name") private val firstName   : String,
        @SerializedName("last_name")  private val lastName    : String,
        @SerializedName("avatar")     private val avatar      : String?
        )
