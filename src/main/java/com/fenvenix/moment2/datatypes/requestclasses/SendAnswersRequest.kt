package com.fenvenix.moment2.datatypes.requestclasses

import g.a.c.v.c

/**
 * Either list may be left null; waivers maps to waiver_confirmations.
 */
data class SendAnswersRequest(
        @c("answers")
        val answers: List<Answer>? = null,
        @c("waiver_confirmations")
        val waivers: List<Int>? = null
)
