/*
 * Sends a list of Answer objects and a list of waiver ids under "waiver_confirmations"; both are
 * null by default.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.google.gson.annotations.SerializedName

data class SendAnswersRequest(
        @SerializedName("answers")
        val answers: List<Answer>? = null,
        @SerializedName("waiver_confirmations")
        val waivers: List<Int>? = null
)
