/*
 * Holds a count and date-grouped event occurrences, and flattens the groups into one list,
 * stamping each occurrence's date on the way.
 */
package com.fenvenix.moment2.datatypes.responseclasses

import com.fenvenix.moment2.datatypes.EventOccurrence
import com.fenvenix.moment2.datatypes.EventOccurrenceGroup
import com.fenvenix.moment2.utils.appendMidnightTime

import com.google.gson.annotations.SerializedName

data class AllEventOccurrencesResponse(
    @SerializedName("count")
    val count: Int?,
    @SerializedName("results")
    val occurrenceGroups: List<EventOccurrenceGroup>?
) {
    fun getAllOccurrences(): List<EventOccurrence> {
        val list = mutableListOf<EventOccurrence>()
        occurrenceGroups?.forEach {
            // Sets occurrenceDate in place from the group date via appendMidnightTime, or, when
            // that gives null, from the upper end of the occurrence's time range.
            it.occurrences?.forEach { eventOccurrence ->
                eventOccurrence.occurrenceDate =
                    it.date.appendMidnightTime() ?: eventOccurrence.timeRange?.upper
            }
            list.addAll(it.occurrences.orEmpty())
        }
        return list
    }
}
