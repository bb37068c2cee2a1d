/*
 * Gson model of one installment payment. Every field is nullable with a null default, so any key
 * missing from the JSON stays null instead of failing.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Installment(
    @SerializedName("total_amount")
    val totalAmount: Float? = null,
    @SerializedName("net_amount")
    val netAmount: Float? = null,
    @SerializedName("charge")
    val charge: Charge? = null,
    @SerializedName("schedule")
    val schedule: Schedule? = null,
    @SerializedName("installment_number")
    val installmentNumber: Int? = null,
    @SerializedName("status")
    val status: InstallmentStatus? = null
)
