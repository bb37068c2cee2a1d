/*
 * Collects error messages that the reply lists under the old_password key.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

data class ChangePasswordResponse(
    @SerializedName("old_password")
    val oldPasswordErrors: List<String>?
)
