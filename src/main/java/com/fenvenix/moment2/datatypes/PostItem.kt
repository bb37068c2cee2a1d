package com.fenvenix.moment2.datatypes

/**
 * Sealed base of Post, so a when over PostItem can be exhaustive.
 */
sealed class PostItem
