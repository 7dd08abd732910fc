/*
 * Builds Dates from calendar fields, formats Dates into day, weekday and month text, and turns a
 * past moment into a localized "time ago" label. getCalendar supplies a Calendar in the zone
 * stored in UserContext, and both getDate overloads change fields on it. toDate and the three
 * formatters use the device default zone instead. getTimeDiff compares a Date with the current
 * clock using the millisecond constants below. For ages of a year, or of two months or more, it
 * falls back to the short() extension from TimeKt. The object holds no mutable state.
 */
package io.solmetia.core.util

import android.content.Context
import io.solmetia.core.R
import io.solmetia.core.data.UserContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Time {

    private val WEEK_IN_MILLIS = 7 * 24 * 60 * 60 * 1000.0
    private val DAY_IN_MILLIS = 24 * 60 * 60 * 1000.0
    private val HOUR_IN_MILLIS = 60 * 60 * 1000.0
    /**
     * Unlike the other constants this is an Int, so at 81 the Long division truncates before
     * rounding: 119,999 ms gives 1 minute.
     */
    private val MINUTE_IN_MILLIS = 60 * 1000
    /**
     * These are average lengths: 2.628E9 ms is about 30.4 days and 3.154E10 ms about 365 days.
     */
    private val MONTH_IN_MILLIS = 2.628E9
    private val YEAR_IN_MILLIS = 3.154E10

    /**
     * The month is zero-based as in Calendar. Hour, minute, second and millisecond keep the
     * current time's values in the device default zone.
     */
    fun toDate(year: Int, month: Int, day: Int): Date {
        val c = Calendar.getInstance()
        c.set(year, month, day)
        return c.time
    }

    /**
     * TimeZone.getTimeZone returns GMT for an ID it does not recognise.
     */
    fun getCalendar(context: Context): Calendar {
        val userContext = UserContext.get(context)
        return Calendar.getInstance(TimeZone.getTimeZone(userContext.timeZone))
    }

    /**
     * The time of day and milliseconds stay at the current moment in the user's zone.
     */
    fun getDate(context: Context, year: Int, monthOfYear: Int, dayOfMonth: Int): Date {
        val c = getCalendar(context)
        c.set(Calendar.YEAR, year)
        c.set(Calendar.MONTH, monthOfYear)
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        return c.time
    }

    /**
     * The date stays today in the user's zone, and seconds and milliseconds are not cleared.
     */
    fun getDate(context: Context, hours: Int, minutes: Int): Date {
        val c = getCalendar(context)
        c.set(Calendar.MINUTE, minutes)
        c.set(Calendar.HOUR_OF_DAY, hours)
        return c.time
    }

    /**
     * A new formatter is built on each call, so no instance is shared between threads.
     */
    fun getDay(date: Date): String {
        val format = SimpleDateFormat("dd", Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        return format.format(date)
    }

    fun getDayName(date: Date): String {
        val format = SimpleDateFormat("EEEE", Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        return format.format(date)
    }

    fun getMonthAndYear(date: Date): String {
        // The quoted comma is literal, giving the full month name, a comma, then the four-digit
        // year.
        val format = SimpleDateFormat("MMMM',' yyyy", Locale.getDefault())
        format.timeZone = TimeZone.getDefault()
        return format.format(date)
    }

    /**
     * Units are checked from largest to smallest, so an earlier range wins. For example, 10 days
     * gives weeks = 1.43 truncated to 1, which returns "week ago". A future date gives a negative
     * difference that matches no range and falls to just_now.
     */
    fun getTimeDiff(context: Context, creationDate: Date): String {

        var cal = Calendar.getInstance()
        cal.time = creationDate
        val creationMillis = cal.timeInMillis

        cal = Calendar.getInstance()
        cal.time = Date()
        // Age of creationDate in milliseconds; it is negative when the date lies in the future.
        val currentMillis = cal.timeInMillis - creationMillis

        // Minutes and hours are rounded, days and weeks truncated, and months and years left
        // fractional. For 90 minutes, hours rounds 1.5 to 2 and returns the h_ago text with 2.
        val minutes = Math.round((currentMillis / MINUTE_IN_MILLIS).toFloat())
        val hours = Math.round((currentMillis / HOUR_IN_MILLIS).toFloat())
        val days = (currentMillis / DAY_IN_MILLIS).toInt()
        val weeks = (currentMillis / WEEK_IN_MILLIS).toInt()
        val months = currentMillis / MONTH_IN_MILLIS
        val years = currentMillis / YEAR_IN_MILLIS

        if (years >= 1) {
            return creationDate.short()
        }

        if (months >= 1) {
            if (months < 2.0) {
                return context.getString(R.string.month_ago)
            } else {
                return creationDate.short()
            }
        } else if (1 <= weeks && 4 >= weeks) {
            if (weeks == 1) {
                return context.getString(R.string.week_ago)
            } else {
                return String.format(context.getString(R.string.weeks_ago), weeks)
            }
        } else if (1 <= days && 31 >= days) {
            if (days == 1) {
                return context.getString(R.string.yesterday)
            } else {
                return String.format(context.getString(R.string.days_ago), days)
            }
        } else if (1 <= hours && 24 >= hours) {
            return String.format(context.getString(R.string.h_ago), hours)
        } else if (1 <= minutes && 60 >= minutes) {
            if (minutes == 1) {
                return context.getString(R.string.minute_ago)
            } else {
                return String.format(context.getString(R.string.minutes_ago), minutes)
            }
        } else {
            return context.getString(R.string.just_now)
        }
    }

    fun getTimeDiff(context: Context, timestamp: Long): String {
        return getTimeDiff(context, Date(timestamp))
    }

    /**
     * Both tests must hold, so zones with the same standard offset count as equal even when their
     * daylight rules differ.
     */
    fun isTimeZoneDifferent(timeZone: TimeZone): Boolean {
        val currentTimeZone = TimeZone.getDefault()
        return currentTimeZone != timeZone && currentTimeZone!!.rawOffset != timeZone!!.rawOffset
    }
}
