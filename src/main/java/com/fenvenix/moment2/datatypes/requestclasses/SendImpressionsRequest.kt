package com.fenvenix.moment2.datatypes.requestclasses

import g.a.c.v.c

/**
 * Both fields default to null, and each Impression carries an optional post.
 */
data class SendImpressionsRequest(
        @c("impressions") val impressions: List<Impression>? = null,
        @c("client") val client: String? = null
)
