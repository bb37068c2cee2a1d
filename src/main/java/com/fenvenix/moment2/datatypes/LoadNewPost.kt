/*
 * PostItem entry holding a count and a description string.
 */
package com.fenvenix.moment2.datatypes

class LoadNewPost(
        val count: Int,
        val description: String
): PostItem()
