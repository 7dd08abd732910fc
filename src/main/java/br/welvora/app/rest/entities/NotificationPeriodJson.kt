/*
 * Lists the notification frequencies, each with a technical code and an email description that is
 * empty for nomail and single.
 */
package br.welvora.app.rest.entities

enum class NotificationPeriodJson(
        val technicalName: String,
        val emailDescription: String) {
    nomail("nomail", ""),
    single("single", ""),
    daily("daily", "daily_summary"),
    weekly("weekly", "weekly_summary");

    companion object {
        /**
         * Matches on technicalName, and an unknown code throws IllegalArgumentException.
         */
        fun fromValue(typeCode: String): NotificationPeriodJson {
            return NotificationPeriodJson.values()
                    .filter { it.technicalName == typeCode }
                    .firstOrNull() ?: throw IllegalArgumentException("Invalid Status type code: $typeCode")
        }
    }
}
