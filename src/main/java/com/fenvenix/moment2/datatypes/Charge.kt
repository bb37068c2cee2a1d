package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.utils.formatMediumDateTime
import com.fenvenix.moment2.utils.parseLocalDateTime

import g.a.c.v.c

data class Charge(
    @c("amount") val amount: Float? = null,
    @c("date_charged") val dateCharged: String? = null,
    @c("refunds") val refunds: List<Refund>? = null
) {
    /**
     * This is recomputed from dateCharged on every read and never stored.
     */
    val formattedDateTimeCharged: String?
        get() = parseLocalDateTime(dateCharged).formatMediumDateTime()
}
