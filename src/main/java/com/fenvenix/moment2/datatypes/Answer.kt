/*
 * Gson-mapped answer to one question; every field defaults to null, so keys missing from the JSON
 * stay null.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class Answer(
    @SerializedName("membership_id") val membershipId: Int? = null,
    @SerializedName("question") val questionId: Int? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("attachments") val attachments: List<Attachment>? = null,
    @SerializedName("choices") val choices: List<Choice>? = null
)
