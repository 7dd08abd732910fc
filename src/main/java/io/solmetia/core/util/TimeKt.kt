/*
 * Extension functions format Dates and epoch-millisecond Longs with SimpleDateFormat, using the
 * default locale and zone unless a zone is passed. fullWithTimeZone builds on full(timeZone) and
 * appends the zone's short name only when Time.isTimeZoneDifferent reports a different raw offset
 * from the device. JvmName fixes the class name that Java callers see.
 */
@file:JvmName("TimeKt")

package io.solmetia.core.util

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.short(): String = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT).format(this)

fun Long.short(): String = Date(this).short()

/**
 * The same text as short().
 */
fun Date.short_(): String = short()

/**
 * "hh" is the 12-hour clock, and "a" adds the AM/PM marker.
 */
fun Date.timeShort(): String = SimpleDateFormat("hh:mm a", Locale.getDefault()).format(this)

fun Date.full(): String = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(this)

fun Long.full(): String = Date(this).full()

fun Date.full(timeZone: TimeZone): String {
    val format = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, SimpleDateFormat.SHORT)
    format.timeZone = timeZone
    return format.format(this)
}

fun Date.fullWithTimeZone(timeZone: TimeZone): String {
    val string = this.full(timeZone)
    return if (Time.isTimeZoneDifferent(timeZone)) {
        "$string (${timeZone.getShortName()})"
    } else {
        string
    }
}

fun Date.format(format: String,
                locale: Locale = Locale.getDefault(),
                timeZone: TimeZone = TimeZone.getDefault()): String {
    val sdf = SimpleDateFormat(format, locale)
    sdf.timeZone = timeZone
    return sdf.format(this)
}

fun TimeZone.getShortName(): String {
    // The name reflects whether the zone is in daylight time now, not at the date being formatted.
    return this.getDisplayName(inDaylightTime(Date()), TimeZone.SHORT, Locale.getDefault())
}
