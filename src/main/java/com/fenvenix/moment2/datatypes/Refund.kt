package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.utils.formatMediumDate
import com.fenvenix.moment2.utils.parseLocalDateTime

import com.google.gson.annotations.SerializedName

/**
 * A Refund type model.
 */
data class Refund(
    // Description of refund
    @SerializedName("description")
    val description: String? = null,

    // date refunded
    @SerializedName("date_refunded")
    val dateRefunded: String? = null,

    // the amount refunded
    @SerializedName("amount")
    val amount: Float? = null
) {

    /**
     * Returns the date refunded as a formatted date string
     */
    val formattedDateRefunded: String?
        get() {
            val localDateTime = this.dateRefunded.parseLocalDateTime()
            // The time of day is dropped, so only the date part is formatted. A null parse result
            // gives a null date to formatMediumDate.
            val localDate = localDateTime?.toLocalDate()
            return localDate.formatMediumDate()
        }
}
