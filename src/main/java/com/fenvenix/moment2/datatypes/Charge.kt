/*
 * Gson model of one charge with its refunds; formattedDateTimeCharged stores nothing and reparses
 * and reformats the raw dateCharged string on every access.
 */
package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.utils.formatMediumDateTime
import com.fenvenix.moment2.utils.parseLocalDateTime

import com.google.gson.annotations.SerializedName

data class Charge(
    @SerializedName("amount") val amount: Float? = null,
    @SerializedName("date_charged") val dateCharged: String? = null,
    @SerializedName("refunds") val refunds: List<Refund>? = null
) {
    val formattedDateTimeCharged: String?
        get() = dateCharged.parseLocalDateTime().formatMediumDateTime()
}
