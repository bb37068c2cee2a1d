/*
 * Gson model of a choice with an optional id and body.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Choice(
    @SerializedName("id") val id: Int? = null,
    @SerializedName("body") val body: String? = null
)
