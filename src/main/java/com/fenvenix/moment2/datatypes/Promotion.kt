/*
 * Carries one promotion's description, code and value fields as read through Gson; type has no
 * default, so Kotlin callers must supply it.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Promotion(
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("type")
    val type: PromotionType?,
    @SerializedName("percentage")
    val percentage: Float? = null,
    @SerializedName("amount")
    val amount: Float? = null
)
