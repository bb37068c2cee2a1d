/*
 * Request body for one answer, tied to a question id and carrying text, attachment strings or
 * chosen choice ids.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class Answer(
    @SerializedName("question") val questionId: Int? = null,
    @SerializedName("body") val body: String? = null,
    @SerializedName("attachments") val attachments: List<String>? = null,
    @SerializedName("choices") val choices: List<Int>? = null
)
