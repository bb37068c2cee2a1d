/*
 * Declares a top-level constant that holds the already-enrolled status string.
 */
package com.fenvenix.moment2.datatypes

const val ALREADY_ENROLLED = "already_enrolled"
