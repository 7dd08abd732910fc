/*
 * Stores navigation section choices for each user and condo as one JSON array of
 * SectionsPreference entries under a single SharedPreferences key, using Gson. setSections reads
 * the whole array, drops the entry for the same user and condo, appends the new one and writes the
 * array back. When every write goes through it, getSections finds at most one match per pair.
 */
package io.solmetia.core.data.navigation

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.solmetia.core.data.Result
import io.solmetia.core.data.Section

class NavigationLocalDataSource(val prefs: SharedPreferences) {

    fun getSections(userId: String, condoId: String): Result<List<Section>> {
        val savedSections = prefs.getString(SECTIONS, "")
        return when {
            // An empty stored string means nothing was ever saved, so callers get the
            // no-saved-sections error and no parse is attempted.
            savedSections?.length == 0 -> Result.Error(NoSavedSectionsException("User has never customized the navigation"))
            else -> {
                val type = object : TypeToken<List<SectionsPreference>>() {}.type
                // The TypeToken carries the generic element type, so Gson builds
                // SectionsPreference objects rather than maps.
                val sectionsPreference = Gson().fromJson<Any>(savedSections, type) as List<SectionsPreference>
                val allSections = sectionsPreference.filter { it.userId == userId && it.condoId == condoId }
                if (allSections.isNotEmpty()) {
                    Result.Success(allSections.first().sections)
                } else {
                    Result.Error(NoSavedSectionsException("No saved sections"))
                }
            }
        }
    }

    fun setSections(preference: SectionsPreference) {
        // Defaulting to an empty JSON array lets the first save parse to an empty list.
        val currentSections = prefs.getString(SECTIONS, "[]")
        val type = object : TypeToken<List<SectionsPreference>>() {}.type
        val sectionsPreference = Gson().fromJson<Any>(currentSections, type) as List<SectionsPreference>
        // Replace any existing entry for the same user and condo
        val filteredList = sectionsPreference.filter { !(it.userId == preference.userId && it.condoId == preference.condoId) }
        val newList = filteredList.toMutableList()
        newList.add(preference)
        val newSections = Gson().toJson(newList)
        val editor = prefs.edit()
        editor.putString(SECTIONS, newSections)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    class NoSavedSectionsException(message: String): Exception(message)

    companion object {
        const val PREF_NAVIGATION = "preferences_navigation"
        const val SECTIONS = "sections"

        fun getDefaultList(): List<Section> = listOf(
            Section.FEED
        )
    }
}
