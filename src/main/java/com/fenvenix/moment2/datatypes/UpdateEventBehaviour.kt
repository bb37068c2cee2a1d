/*
 * Lists the scopes an event update can apply to, each with its string key.
 */
package com.fenvenix.moment2.datatypes

enum class UpdateEventBehaviour(val key: String) {
    THIS("this"),
    THIS_AND_RELATED_FUTURE_OCCURRENCES("this-and-related-future-occurrences"),
    THIS_AND_ALL_FUTURE_OCCURRENCES("this-and-all-future-occurrences")
}
