/*
 * Holds event occurrences with a count, and returns them with occurrenceDate set from the upper
 * end of each time range.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.fenvenix.moment2.datatypes.EventOccurrence

import com.google.gson.annotations.SerializedName

data class EventOccurrencesResponse(
    @SerializedName("count") val count: Int?,
    @SerializedName("results") val eventOccurrence: List<EventOccurrence>?,
) {
    fun getOccurrences(): List<EventOccurrence> {
        val list = mutableListOf<EventOccurrence>()
        eventOccurrence?.forEach {
            // Overwrites any earlier date, and a missing range sets it to null.
            it.occurrenceDate = it.timeRange?.upper
            list.add(it)
        }
        return list
    }
}
