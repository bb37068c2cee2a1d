/*
 * Maps each availability string from the API to a constant through Gson's @SerializedName; each
 * constant also carries the string, background, icon and text-colour resources used to display it.
 */
package com.fenvenix.moment2.datatypes

import com.fenvenix.moment2.R

import com.google.gson.annotations.SerializedName

enum class AvailabilityStatus(val stringRes: Int, val backgroundRes: Int, val iconRes: Int,
    val textColorRes: Int) {

    @SerializedName("expired")
    EXPIRED(R.string.expired, R.drawable.bg_soft_corner_red,
        R.drawable.ic_roster_expired, R.color.peachy_pink),


    /**
     * FULL keeps EXPIRED's red background, icon and colour but has its own label.
     */
    @SerializedName("full")
    FULL(R.string.full, R.drawable.bg_soft_corner_red,
        R.drawable.ic_roster_expired, R.color.peachy_pink),


    @SerializedName("open")
    OPEN(R.string.active, R.drawable.bg_soft_corner_green,
        R.drawable.ic_roster_active, R.color.white_ice),


    @SerializedName("application-open")
    APPLICATION_OPEN(R.string.accepting_applications, R.drawable.bg_soft_corner_purple,
        R.drawable.ic_roster_application, R.color.faded_blue),


    /**
     * APPLICATION_NOT_OPEN and CLOSED reuse all four EXPIRED resources, so the three look
     * identical.
     */
    @SerializedName("application-not-open")
    APPLICATION_NOT_OPEN(R.string.expired, R.drawable.bg_soft_corner_red,
        R.drawable.ic_roster_expired, R.color.peachy_pink),


    @SerializedName("closed")
    CLOSED(R.string.expired, R.drawable.bg_soft_corner_red,
        R.drawable.ic_roster_expired, R.color.peachy_pink),


    /**
     * ARCHIVED differs from EXPIRED only in its label.
     */
    @SerializedName("archived")
    ARCHIVED(R.string.archived, R.drawable.bg_soft_corner_red,
         R.drawable.ic_roster_expired, R.color.peachy_pink)
}
