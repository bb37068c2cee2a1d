/*
 * Sends a batch of Impression objects together with a client string; both are null unless given.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class SendImpressionsRequest(
        @SerializedName("impressions") val impressions: List<Impression>? = null,
        @SerializedName("client") val client: String? = null
)
