/*
 * Carries a single integer version read from the JSON key android.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

data class AppVersionResponse(
    @SerializedName("android")
    val androidVersion: Int?
)
