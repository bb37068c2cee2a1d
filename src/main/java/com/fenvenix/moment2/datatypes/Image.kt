package com.fenvenix.moment2.datatypes

import g.a.c.v.c

/**
 * url may be null; width and height are plain Ints with no null state.
 */
data class Image(
        @c("url")
        val url: String?,
        @c("width")
        val width: Int,
        @c("height")
        val height: Int
)
