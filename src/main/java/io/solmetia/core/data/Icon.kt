/*
 * Pairs each icon with a text code and a drawable resource id, and looks an icon up by its code.
 * The codes of all 32 constants are distinct, which keeps lookups unambiguous.
 */
package io.solmetia.core.data

import io.solmetia.core.R

/**
 * this enum defines all the usable icons
 */
enum class Icon constructor(val code: String, val resource: Int) {
	/**
	 * A new constant must use a code not already taken, or fromValue will return whichever
	 * matching constant is declared first.
	 */
	CONDO("fa-building-o", R.drawable.ic_announcement_condo),
	MEGAPHONE("fa-bullhorn", R.drawable.ic_announcement_megaphone),
	BLOCK("fa-ban", R.drawable.ic_announcement_block),
	CALCULATOR("fa-calculator", R.drawable.ic_announcement_calculator),
	CALENDAR("fa-calendar-check-o", R.drawable.ic_announcement_calendar),
	DOLLAR("fa-dollar", R.drawable.ic_announcement_dollar),
	MAIL("fa-envelope", R.drawable.ic_announcement_mail),
	FLAG("fa-font-awesome", R.drawable.ic_announcement_flag),
	LEAF("fa-leaf", R.drawable.ic_announcement_leaf),
	EYE("fa-eye", R.drawable.ic_announcement_eye),
	WARNING("fa-exclamation-triangle", R.drawable.ic_announcement_warning),
	EXTINGUISHER("fa-fire-extinguisher", R.drawable.ic_announcement_extinguisher),
	SILVERWARE("fa-cutlery", R.drawable.ic_announcement_silverware),
	HANDSHAKE("fa-handshake-o", R.drawable.ic_announcement_handshake),
	HAMMERTIME("fa-gavel", R.drawable.ic_announcement_hammertime),
	HOURGLASS("fa-hourglass", R.drawable.ic_announcement_hourglass),
	KEY("fa-key", R.drawable.ic_announcement_key),
	LIGHT_BULB("fa-lightbulb", R.drawable.ic_announcement_light_bulb),
	LOCATION("fa-map-marker", R.drawable.ic_announcement_location),
	HEART("fa-heart", R.drawable.ic_announcement_heart),
	CAR("fa-car", R.drawable.ic_announcement_car),
	PADLOCK("fa-lock", R.drawable.ic_announcement_padlock),
	CLIP("fa-paperclip", R.drawable.ic_announcement_clip),
	BELL("fa-bell-o", R.drawable.ic_announcement_bell),
	PHONE("fa-phone", R.drawable.ic_announcement_phone),
	PENCIL("fa-pencil", R.drawable.ic_announcement_pensil),
	MAGNIFIER("fa-search", R.drawable.ic_announcement_magnifier),
	WRENCH("fa-wrench", R.drawable.ic_announcement_wrench),
	STAR("fa-star", R.drawable.ic_announcement_star),
	SUITCASE("fa-suitcase", R.drawable.ic_announcement_suitcase),
	TRUCK("fa-truck", R.drawable.ic_announcement_truck),
	BOOK("fa-book", R.drawable.ic_announcement_book);

	companion object {
		/**
		 * Filters all constants in declaration order and returns the first whose code matches
		 * exactly, case included. For example, fromValue("fa-key") gives KEY, while an unknown or
		 * empty code throws.
		 */
		fun fromValue(code: String): Icon = values().filter { it.code == code }.iterator().apply {
			// Checking before next() makes a miss report the offending code as an
			// IllegalArgumentException rather than a bare NoSuchElementException.
			if (!hasNext()) throw IllegalArgumentException("Invalid icon: $code")
		}.next()
	}
}
