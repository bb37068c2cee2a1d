/*
 * Message payload holding a body and an image as a plain string, both nullable.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class MessageRaw (
    @SerializedName("body") val body: String?,
    @SerializedName("image") val image: String?
)
