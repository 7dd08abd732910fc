package io.solmetia.core.widgets.wakthrough

import android.content.Context

/**
 * The walkthrough is shown once per installation: the first call answers true and records that it
 * was shown.
 */
object WalkthroughManager {

    private const val PREFERENCES = "walkthrough"
    private const val KEY_SHOWN = "shown"

    fun showWalkthrough(context: Context): Boolean {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (preferences.getBoolean(KEY_SHOWN, false)) return false
        preferences.edit().putBoolean(KEY_SHOWN, true).apply()
        return true
    }
}
