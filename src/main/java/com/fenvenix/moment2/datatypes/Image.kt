/*
 * Gson-mapped image reference: an optional URL plus integer width and height read from JSON.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Image(
        @SerializedName("url")
        val url: String?,
        @SerializedName("width")
        val width: Int,
        @SerializedName("height")
        val height: Int
)
