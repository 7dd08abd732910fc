/*
 * Fixed palette in which every color has a string code and a hex string. The two lookups scan
 * values() for the first entry whose field matches exactly, and they throw
 * IllegalArgumentException when no entry matches.
 */
package io.solmetia.core.data

@Suppress("EnumEntryName")
enum class Color(val code: String, val hex: String) {

    BITTERSWEET("bittersweet", "#FD6860"),
    TIRED_EMERALD("tiredEmerald", "#FCAD41"),
    CHRISTI("christi", "#7AAA12"),
    OCEAN_GREEN("oceanGreen", "#42AF71"),
    TURQUOISE("turquoise", "#47D9DE"),
    HAVELOCK_BLUE("havelockBlue", "#5CA0E2"),
    WISTERIA("wisteria", "#A162AE"),
    ROPE("rope", "#925520"),
    MINE_SHAFT("mineShaft", "#333333"),
    BLUE_HAZE("blueHaze", "#C0C3D6");

    companion object {

        fun fromValue(code: String): Color {
            return Color.values().filter { it.code == code }.firstOrNull()
                ?: throw IllegalArgumentException("Invalid code: $code")
        }

        /**
         * The comparison is case-sensitive, so "#FD6860" returns BITTERSWEET but "#fd6860" throws.
         */
        fun fromHex(hex: String): Color {
            return Color.values().filter { it.hex == hex}.firstOrNull()
                ?: throw IllegalArgumentException("Invalid hex: $hex")
        }
    }
}
