/*
 * Installment states that Gson reads from lowercase JSON strings, each carrying a display title
 * and a drawable.
 */
package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.R

import com.google.gson.annotations.SerializedName

enum class InstallmentStatus(val title: String, val iconRes: Int) {
        @SerializedName("pending")
        PENDING("Pending", R.drawable.ic_clock_orange),

        @SerializedName("failed")
        FAILED("Failed", R.drawable.ic_exclamation_mark),

        @SerializedName("successful")
        SUCCESSFUL("Successful", R.drawable.ic_checkmark_green),

        /**
         * An empty title and a 0 resource give a status with no label and no icon.
         */
        NONE("", 0)
    }
