/*
 * Formats an amount in cents, e.g. 1234 as R$ 12.34.
 */
package io.solmetia.core.extensions

import java.math.BigDecimal

fun Int.getFormattedValue(): String =
	"R$ ${BigDecimal(this).movePointLeft(2)}"
