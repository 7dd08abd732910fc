/*
 * Holds the navigation sections a user has chosen for the current condo, plus the remaining
 * customizable ones, loaded from and saved to NavigationRepository. Assigning addedSections
 * recomputes the remaining list and publishes both through the added and more LiveData. addSection
 * and removeSection move a section between the two lists, with adding capped at MAX_ITEMS, and
 * then save and republish.
 */
package br.welvora.app.workspace.navigation.customization

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log
import br.welvora.app.R
import br.welvora.app.extensions.getAvailableSections
import io.solmetia.core.data.Result
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.navigation.NavigationRepository
import io.solmetia.core.data.navigation.SectionsPreference
import io.solmetia.core.util.SingleLiveEvent
import io.solmetia.core.util.analytics.Tracker
import javax.inject.Inject

class CustomizeNavigationViewModel @Inject constructor(
  private val userContext: UserContext,
  private val navigationRepository: NavigationRepository
) : ViewModel() {

  val error: SingleLiveEvent<Int> by lazy { SingleLiveEvent<Int>() }

  /**
   * The setter derives moreSections as the available customizable sections minus this list, then
   * publishes both lists. Changing the list in place does not run the setter.
   */
  var addedSections: MutableList<Section> = mutableListOf()
    set(value) {
      field = value
      moreSections = userContext.getAvailableSections().filter { it.customizable }.minus(value).toMutableList()
      refresh()
    }
  var added = MutableLiveData<List<Section>>()
  var more = MutableLiveData<Pair<Boolean, List<Section>>>()

  private lateinit var moreSections: MutableList<Section>

  /**
   * This block is placed after added and more because Kotlin initializes in declaration order, and
   * refresh() in the setter writes to both.
   */
  init {
    getSections()
  }

  private fun refresh() {
    added.value = addedSections
    // With MAX_ITEMS = 2 and two sections added, more emits true paired with the remaining
    // sections.
    more.value = (addedSections.size == MAX_ITEMS) to moreSections
  }

  fun addSection(section: Section) {
    Tracker.logEvent("feature_add", "feature" to "customize_navigation", "added_feature" to section.name)
    // For example, with two sections already added, a third add only emits the error and leaves
    // both lists unchanged.
    if (addedSections.size == MAX_ITEMS) {
      error.value = R.string.only_three_features
      return
    }
    val removed = moreSections.remove(section)

    // Only a section still in the more list gets added, so a repeated add cannot duplicate it, but
    // the save and refresh still run.
    if (removed) {
      addedSections.add(section)
    }
    saveSections(addedSections)
    refresh()
  }

  fun removeSection(section: Section) {
    Tracker.logEvent("feature_remove", "feature" to "customize_navigation", "removed_feature" to section.name)
    // Removing has no lower limit, so an empty added list is saved as well.
    val removed = addedSections.remove(section)

    if (removed) {
      moreSections.add(section)
    }
    saveSections(addedSections)
    refresh()
  }

  private fun getSections() {
    if (userContext.currentUser != null && userContext.currentCondo != null) {
      val availableSections = navigationRepository.getSections(userContext.currentUser.id, userContext.currentCondo!!.id!!)

      // Any result other than Success falls back to the sections built by fillSections.
      addedSections =
          if (availableSections is Result.Success) availableSections.data.toMutableList()
          else navigationRepository.fillSections(userContext)
    } else {
      Log.e(CustomizeNavigationViewModel::class.simpleName, "User or Condo not available")
    }
  }

  fun saveSections(sections: List<Section>) {
    if (userContext.currentUser != null && userContext.currentCondo != null) {
      // The preference is stored under the current user id and condo id.
      navigationRepository.setSections(SectionsPreference(userContext.currentUser.id, userContext.currentCondo!!.id!!, sections))
    } else {
      Log.e(CustomizeNavigationViewModel::class.simpleName, "User or Condo not available")
    }
  }

  companion object {
    const val MAX_ITEMS = 2
  }
}
