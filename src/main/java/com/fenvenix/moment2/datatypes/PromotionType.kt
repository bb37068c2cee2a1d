/*
 * Names the promotion kinds Gson reads from a type string.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

enum class PromotionType {
    @SerializedName("amount")
    AMOUNT,
    @SerializedName("percentage")
    PERCENTAGE,
    /**
     * An empty type string maps to NONE.
     */
    @SerializedName("")
    NONE
}
