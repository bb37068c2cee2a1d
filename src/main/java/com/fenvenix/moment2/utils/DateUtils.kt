package com.fenvenix.moment2.utils

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

object DateUtils {

    /**
     * True when the value falls on today's date in the device's time zone; null is never today.
     */
    fun isToday(dateTime: LocalDateTime?): Boolean = dateTime?.toLocalDate() == LocalDate.now()
}
