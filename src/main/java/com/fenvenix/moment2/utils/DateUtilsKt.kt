/*
 * Joda-Time extensions that turn LocalDate, LocalDateTime and LocalTime values into display or API
 * strings and parse API strings back. parseLocalDateTime and parseLocalTime add the device's
 * current UTC offset, and formatIsoDateTime and formatIsoTime subtract it, so clock fields survive
 * a round trip while that offset stays the same. Pattern formatters return null for a null
 * receiver, and the parsers return null on any failure.
 */
@file:JvmName("DateUtilsKt")

package com.fenvenix.moment2.utils

import com.fenvenix.moment2.utils.DateUtils
import org.joda.time.Days
import org.joda.time.Hours
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.Minutes
import org.joda.time.Months
import org.joda.time.Weeks
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat
import java.util.Date
import java.util.GregorianCalendar

/**
 * Parses, formats and transforms date values used throughout the application.
 */

fun String?.appendMidnightTime() = if (!isNullOrBlank()) "${this}T00:00:00+0000" else this

fun LocalDate?.formatDate(format: String) =
    this?.toString(DateTimeFormat.forPattern(format))

fun LocalDateTime?.formatDateTime(format: String) =
    this?.toString(DateTimeFormat.forPattern(format)).lowercaseMeridiem()

fun LocalTime?.formatTime(format: String) =
    this?.toString(DateTimeFormat.forPattern(format)).lowercaseMeridiem()

fun LocalDate?.formatIsoDate() = formatDate("yyyy-MM-dd")

/**
 * Subtracting the offset maps local clock fields back to UTC: with a +2 hour offset, 14:00 is
 * printed as 12:00.
 */
fun LocalDateTime?.formatIsoDateTime() =
    this?.plusMillis(-timeZoneOffsetMillis)?.formatDateTime("yyyy-MM-dd'T'HH:mm:ssZ")

/**
 * LocalTime arithmetic wraps at midnight, so with a +2 hour offset 01:00 is printed as 23:00.
 */
fun LocalTime?.formatIsoTime() =
    this?.plusMillis(-timeZoneOffsetMillis)?.formatTime("HH:mm:ss")

fun LocalDate?.formatFullDate() = formatDate("MMMM dd, yyyy")

/**
 * The pattern has no time letters, so only the date is printed.
 */
fun LocalDateTime?.formatFullDateTime() = formatDateTime("MMMM dd, yyyy")

fun LocalDate?.formatMediumDate() = formatDate("MMM dd, yyyy")

fun LocalDateTime?.formatFullDateTimeWithTime() = formatDateTime("MMMM dd, yyyy hh:mm a")

fun LocalDateTime?.formatMediumDateTime() = formatDateTime("MMM dd, yyyy - hh:mm a")

fun LocalDate?.formatWeekday() = formatDate("EEEE ")

fun LocalDate?.formatMonthDay() = formatDate("MMMM dd")

fun LocalDate?.formatShortMonthDay() = formatDate("MMM dd")

fun LocalDateTime?.formatShortDateTime() = formatDateTime("MMM dd, hh:mm a")

fun LocalDateTime?.formatTimeOfDay() = formatDateTime("hh:mm a")

fun LocalTime?.formatTimeOfDay() = formatTime("hh:mm a")

// converts a date string starting with yyyy-MM-dd to a Long value such as 20200131
fun String?.parseDateToMillis() =
    if (isNullOrEmpty()) 0L else this?.substring(0,10)?.replace("-","")!!.toLong()

/**
 * Values that DateUtils.isToday accepts show only the time of day, and others also show month and
 * day.
 */
fun LocalDateTime?.formatSmartDate() = if (DateUtils.isToday(this)) {
    this?.toLocalTime().formatTimeOfDay()
} else {
    formatShortDateTime()
}

/**
 * Tests units from smallest to largest and reports the first that is under one, counted in the
 * next smaller unit. For example, 90 minutes ago passes the day test and gives 1h. Future values
 * have negative counts, so they return now.
 */
fun LocalDateTime?.formatTimeAgo(): String {
    if (this == null) {
        return ""
    }

    val currentDate = LocalDateTime.now()

    when {
        Minutes.minutesBetween(this, currentDate).isLessThan(Minutes.ONE) ->
            return "now"

        Hours.hoursBetween(this, currentDate).isLessThan(Hours.ONE) ->
            return "${Minutes.minutesBetween(this, currentDate).minutes}m" // minutes ago

        Days.daysBetween(this, currentDate).isLessThan(Days.ONE) ->
            return "${Hours.hoursBetween(this, currentDate).hours}h" // hours ago

        Weeks.weeksBetween(this, currentDate).isLessThan(Weeks.ONE) ->
            return "${Days.daysBetween(this, currentDate).days}d" // days ago

        Months.monthsBetween(this, currentDate).isLessThan(Months.ONE) ->
            return "${Weeks.weeksBetween(this, currentDate).weeks}w" // weeks ago

        Years.yearsBetween(this, currentDate).isLessThan(Years.ONE) ->
            return "${Months.monthsBetween(this, currentDate).months}M" // months ago

        else -> return "${Years.yearsBetween(this, currentDate).years}y" // years ago
    }
}

/**
 * Uses the offset in effect now, not at the value's own date. A raw offset of -5 hours in daylight
 * time with 1 hour savings gives -18,000,000 + 3,600,000 = -14,400,000 ms.
 */
private val timeZoneOffsetMillis: Int
    get() {
        val calendar = GregorianCalendar.getInstance()
        val timeZone = calendar.timeZone

        val daylightMillis = if (timeZone.inDaylightTime(Date())) timeZone.dstSavings else 0

        return timeZone.rawOffset + daylightMillis
    }

fun String?.lowercaseMeridiem() = this?.replace("AM", "am")?.replace("PM", "pm")

fun String?.parseLocalDate(): LocalDate? {
    val dtf = DateTimeFormat.forPattern("yyyy-MM-dd")
    return try {
        val dt = dtf.parseLocalDate(this)
        LocalDate(dt)
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

/**
 * Joda ignores the offset parsed by Z here, so clock fields are read as UTC before the device
 * offset is added. For example, 10:00 with a +2 hour offset becomes 12:00.
 */
fun String?.parseLocalDateTime(): LocalDateTime? {
    val dtf = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
    return try {
        val dt = dtf.parseLocalDateTime(this)
        LocalDateTime(dt).plusMillis(timeZoneOffsetMillis)
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}

fun String?.parseLocalTime(): LocalTime? {
    val dtf = DateTimeFormat.forPattern("HH:mm:ss")
    return try {
        val dt = dtf.parseLocalTime(this)
        LocalTime(dt).plusMillis(timeZoneOffsetMillis)
    } catch (ex: Exception) {
        ex.printStackTrace()
        null
    }
}
