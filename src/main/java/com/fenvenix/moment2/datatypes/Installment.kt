package com.fenvenix.moment2.datatypes

import g.a.c.v.c

/**
 * Every field defaults to null, so an instance can be built with none of them.
 */
data class Installment(
    @c("total_amount")
    val totalAmount: Float? = null,
    @c("net_amount")
    val netAmount: Float? = null,
    @c("charge")
    val charge: Charge? = null,
    @c("schedule")
    val schedule: Schedule? = null,
    @c("installment_number")
    val installmentNumber: Int? = null,
    @c("status")
    val status: InstallmentStatus? = null
)
