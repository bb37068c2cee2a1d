/*
 * Payment states as Gson reads them from the lowercase strings in @SerializedName. Each state
 * carries a display title, a drawable id (0 when there is no icon) and a text colour resource.
 */
package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.R

import com.google.gson.annotations.SerializedName

enum class PaymentStatus(val title: String, val icon: Int, val textColor: Int) {
    @SerializedName("pending")
    PENDING("Pending", 0, R.color.yellow),
    /**
     * The JSON value "failed" maps to INCOMPLETE.
     */
    @SerializedName("failed")
    INCOMPLETE("Incomplete", R.drawable.ic_payment_fail, R.color.pinky_orange),
    @SerializedName("successful")
    COMPLETED("Completed", 0, R.color.white_ice),
    @SerializedName("cancelled")
    CANCELLED("Cancelled", R.drawable.ic_payment_fail, R.color.pinky_orange),
    @SerializedName("refunded")
    REFUNDED("Refunded", 0, R.color.yellow),
    @SerializedName("disputed")
    DISPUTED("Disputed", R.drawable.ic_payment_fail, R.color.pinky_orange),
    @SerializedName("in-progress")
    IN_PROGRESS("In Progress", 0, R.color.yellow),
    @SerializedName("installment-in-progress")
    INSTALLMENT_IN_PROGRESS("Installment In Progress", 0, R.color.light_blue),
    NONE("", 0, R.color.white_ice)
}
