/*
 * Holds one charge entry read from JSON, with its charge date reformatted for display.
 */
package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.utils.formatMediumDate
import com.fenvenix.moment2.utils.parseLocalDateTime

import com.google.gson.annotations.SerializedName

data class Schedule (
        @SerializedName("title") val title: String? = null,
        @SerializedName("description") val description: String? = null,
        @SerializedName( "charge_date") val chargeDate: String? = null,
        @SerializedName( "date_created") val dateCreated: String? = null,
        @SerializedName("amount") val amount: Float? = null
){
    /**
     * Recomputed on each read: parses chargeDate and formats only its date part, and a null parse
     * result reaches formatMediumDate as null.
     */
    val formattedDateCharged: String?
        get() {
            val time = this.chargeDate.parseLocalDateTime()
            return time?.toLocalDate().formatMediumDate()
        }
}
