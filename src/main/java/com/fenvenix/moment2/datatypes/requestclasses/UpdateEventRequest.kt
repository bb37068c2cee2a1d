/*
 * Gson body for an event's schedule: a weekly recurring flag, the recurrings and their date range,
 * explicit dates, an all-day flag and whether to notify users. Every field may be null.
 */
package com.fenvenix.moment2.datatypes.requestclasses

import com.fenvenix.moment2.datatypes.EventDate
import com.fenvenix.moment2.datatypes.Recurring
import com.fenvenix.moment2.datatypes.TimeRange
import com.google.gson.annotations.SerializedName

data class UpdateEventRequest(
    @SerializedName("is_weekly_recurring") val isWeeklyRecurring: Boolean?,
    @SerializedName("is_all_day") val isAllDay: Boolean?,
    @SerializedName("recurrings") val recurrings: List<Recurring>?,
    @SerializedName("recurring_date_range") val recurringDateRange: TimeRange?,
    @SerializedName("dates") val dates: List<EventDate>?,
    @SerializedName("notify_users") val notifyUsers: Boolean?
)
