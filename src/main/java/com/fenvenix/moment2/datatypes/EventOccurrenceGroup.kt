/*
 * Pairs a date string with the occurrences listed under it.
 */
package com.fenvenix.moment2.datatypes

import com.google.gson.annotations.SerializedName

data class EventOccurrenceGroup(
  @SerializedName("date") val date: String?,
  @SerializedName("occurrences") val occurrences: List<EventOccurrence>?
)
