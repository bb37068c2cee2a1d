package com.fenvenix.moment2.datatypes.requestclasses

import g.a.c.v.c

/**
 * post defaults to null, so an Impression can be built without one.
 */
data class Impression(
        @c("post") val post: Int? = null
)
