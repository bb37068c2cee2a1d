package com.fenvenix.moment2.datatypes.responseclasses

import com.fenvenix.moment2.datatypes.Comment
import com.google.gson.annotations.SerializedName

/**
 * A page of a post's comments, newest first.
 */
data class GetCommentsResponse(
    @SerializedName("count") val count: Int = 0,
    @SerializedName("next") val next: String? = null,
    @SerializedName("results") val comments: List<Comment> = emptyList()
)
