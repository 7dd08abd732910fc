/*
 * Converts a month number to an upper-cased month name: for example 3, parsed with MM, is
 * formatted with MMM in an English locale as MAR.
 */
package io.solmetia.core.extensions

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object DateExt {

    @Throws(ParseException::class)
    fun monthStringFromInt(
        month: Int, monthPattern: String? = "MMM", locale: Locale = Locale.getDefault(),
        timeZone: TimeZone = TimeZone.getDefault()
    ): String {
        val monthInputFormat = SimpleDateFormat("MM", locale)
        // Same zone on both formats, so the parsed month start is not shifted into another month
        // when formatted.
        monthInputFormat.timeZone = timeZone
        val date = monthInputFormat.parse(month.toString())
        val monthOutputFormat = SimpleDateFormat(monthPattern, locale)
        monthOutputFormat.timeZone = timeZone
        return monthOutputFormat.format(date).toUpperCase()
    }

}
