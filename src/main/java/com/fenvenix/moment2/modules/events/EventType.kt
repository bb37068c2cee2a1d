/*
 * Kinds of event, each carrying the string resource that getLabelRes returns as its display label.
 */
package com.fenvenix.moment2.modules.events

import androidx.annotation.StringRes
import com.fenvenix.moment2.R

enum class EventType(private val labelRes: Int) {
    SINGLE(R.string.single_event),
    REPEATING(R.string.repeating_event),
    WEEKLY_REPEATING(R.string.weekly_repeating_event),
    HOLIDAY(R.string.holiday_detail);

    @StringRes
    fun getLabelRes() = labelRes
}
