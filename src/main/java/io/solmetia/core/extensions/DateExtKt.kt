/*
 * Formats a Date with a pattern, defaulting to the America/Sao_Paulo zone rather than the device
 * zone, with a new formatter built on every call.
 */
@file:JvmName("DateExtKt")

package io.solmetia.core.extensions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

fun Date.formattedDate(
	pattern: String,
	locale: Locale = Locale.getDefault(),
	timeZone: TimeZone = TimeZone.getTimeZone("America/Sao_Paulo")
): String =
	SimpleDateFormat(pattern, locale).let {
		it.timeZone = timeZone
		it.format(this)
	}
