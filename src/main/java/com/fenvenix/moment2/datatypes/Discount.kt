/*
 * Holds one promotion mapped by Gson from JSON, where type is the only constructor parameter
 * without a default.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Discount(
        @SerializedName("description") val description: String? = null,
        @SerializedName("type") val type: PromotionType,
        @SerializedName("percentage") val percentage: Float? = null,
        @SerializedName("amount") val amount: Float? = null
)
