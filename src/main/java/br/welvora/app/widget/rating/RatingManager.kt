package br.welvora.app.widget.rating

import android.content.Context
import android.support.v4.app.FragmentManager

import io.solmetia.core.data.Section

/**
 * Helper, used to manage the ratings flow.
 *
 * It will control when it should be presented to the user
 */
object RatingManager {

    private const val PREF_RATING = "preferences_rating"
    private const val ACTIONS = "actions"
    private const val COMPLETED = "completed"

    fun rate(context: Context?, feature: Section, fragmentManager: FragmentManager?) {
        if (context == null || fragmentManager == null) return

        // get preferences
        val sharedPref = context.getSharedPreferences(PREF_RATING, Context.MODE_PRIVATE)

        // The count before this call. The stored value countActions + 1 is this action's number.
        val countActions = sharedPref.getInt(ACTIONS, 0)

        // increment the counting
        with (sharedPref.edit()) {
            putInt(ACTIONS, countActions + 1)
            apply()
        }

        val completed = sharedPref.getBoolean(COMPLETED, false)

        // The dialog shows on action 3 (threshold 3), action 9 (threshold 9), and then on 18, 36,
        // 54... (threshold 18), until completed.
        if (!completed && (countActions + 1) % getAttemptThreshold(countActions + 1) == 0) {
            // show the dialog
            val ratingDialog = RatingDialog.newInstance(feature)

            ratingDialog.show(fragmentManager, "rating")
        }
    }

    private fun getAttemptThreshold(countActions: Int): Int {
        // up to 3 actions, repeat every 3 times
        return if (countActions <= 3) { 3 }
        // from 4 to 9 actions, repeat every 9 times
        else if (4 <= countActions && 9 >= countActions) { 9 }
        // repeat every 18 times
        else { 18 }
    }

    /**
     * After this, rate still counts actions but never shows the dialog.
     */
    fun complete(context: Context) {
        // set completed
        with (context.getSharedPreferences(PREF_RATING, Context.MODE_PRIVATE).edit()) {
            putBoolean(COMPLETED, true)
            apply()
        }
    }
}
