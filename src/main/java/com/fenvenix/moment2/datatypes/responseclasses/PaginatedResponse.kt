package com.fenvenix.moment2.datatypes.responseclasses

import com.google.gson.annotations.SerializedName

/**
 * One page of a list. next is the url of the following page, null on the last one.
 */
data class PaginatedResponse<T>(
    @SerializedName("count") val count: Int = 0,
    @SerializedName("next") val next: String? = null,
    @SerializedName("results") val results: List<T>? = null
)
