/*
 * Gson request body that sends the current and new passwords under snake_case keys.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

class ChangePasswordRequest(
    @SerializedName("old_password") private val oldPassword: String,
    @SerializedName("new_password") private val newPassword: String
)
