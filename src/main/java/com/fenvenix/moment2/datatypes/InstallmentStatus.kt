package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.R

import g.a.c.v.c

enum class InstallmentStatus(val title: String, val iconRes: Int) {
        @c("pending")
        PENDING("Pending", R.drawable.ic_clock_orange),

        @c("failed")
        FAILED("Failed", R.drawable.ic_exclamation_mark),

        @c("successful")
        SUCCESSFUL("Successful", R.drawable.ic_checkmark_green),

        NONE("", 0)
    }
