/*
 * Holds one payment record decoded by Gson. Every constructor field is nullable or has a default,
 * so a partial JSON object still builds. getPaymentStatus derives the status to report from status
 * together with installments.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Payment(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("membership")
    val membership: Membership? = null,
    @SerializedName("total_amount")
    val totalAmount: Float? = null,
    @SerializedName("net_amount")
    val netAmount: Float? = null,
    @SerializedName("installments")
    val installments:  List<Installment>? = null,
    @SerializedName("charge")
    val charge: Charge? = null,
    @SerializedName("status")
    val status: PaymentStatus? = null,
    @SerializedName("schedule")
    val schedule: Schedule? = null,
    @SerializedName("promotion")
    val promotion: Promotion? = null,
    @SerializedName("discount")
    val discount: Discount? = null,
    @SerializedName("is_enrollment_payment")
    val isEnrollmentPayment: Boolean = false
) {

    /**
     * Declared in the class body, so it is left out of the data class equals, hashCode, copy and
     * toString, and has no JSON key.
     */
    var isInstallmentsCollapsed = false
    var title: String? = null

    // A pending payment with installments is reported as an installment in progress
    fun getPaymentStatus(): PaymentStatus? {
        // Example: PENDING with one installment returns INSTALLMENT_IN_PROGRESS. PENDING with null
        // or empty installments stays PENDING, and any other status is returned unchanged.
        if(status == PaymentStatus.PENDING && !installments.isNullOrEmpty()) {
            return PaymentStatus.INSTALLMENT_IN_PROGRESS
        }
        return status
    }

}
