package com.fenvenix.moment2.datatypes

import g.a.c.v.c

/**
 * Only type has no default; the other three may be omitted and stay null.
 */
data class Discount(
        @c("description") val description: String? = null,
        @c("type") val type: PromotionType,
        @c("percentage") val percentage: Float? = null,
        @c("amount") val amount: Float? = null
)
