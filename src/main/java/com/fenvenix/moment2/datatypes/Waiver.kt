/*
 * Gson model of a waiver that maps snake_case JSON keys to nullable properties, so absent keys
 * stay null.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Waiver(
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("body")
    val body: String? = null,

    @SerializedName("is_confirmed")
    val isConfirmed: Boolean? = null
)
