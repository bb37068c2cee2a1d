package com.fenvenix.moment2.datatypes

import g.a.c.v.c

/**
 * Occurrences for one date; either field may be null after deserialization.
 */
data class EventOccurrenceGroup(
  @c("date") val date: String?,
  @c("occurrences") val occurrences: List<EventOccurrence>?
)
