/*
 * Builds the ordered list of navigation sections once, when the view model is created, and
 * publishes it through LiveData for the workspace screen. Saved sections are read from the
 * repository for the current user and condominium. When none are saved, fillSections supplies
 * them; any other failure, or a missing user or condominium id, gives an empty list. Home is then
 * put first, announcements are added if the user may view alerts, and menu goes last.
 */
package br.welvora.app.workspace

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Result
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.navigation.NavigationLocalDataSource
import io.solmetia.core.data.navigation.NavigationRepository

import javax.inject.Inject

class WorkspaceViewModel @Inject constructor(
        private val userContext: UserContext,
        private val navigationRepository: NavigationRepository
) : ViewModel() {

    var sections: MutableLiveData<List<Section>> = MutableLiveData()

    init {
        // Loading runs during construction, so the value is already set when observers attach;
        // setting value directly is allowed only on the main thread.
        loadSections()
    }

    private fun loadSections() {
        var sections = when {
            (userContext.currentUser == null || userContext.currentCondo?.id == null) -> {
                mutableListOf<Section>()
            }

            else -> {
                when (val result = navigationRepository.getSections(userContext.currentUser.id, userContext.currentCondo!!.id!!)) {
                    is Result.Success -> result.data.toMutableList()
                    is Result.Error -> {
                        when (result.exception) {
                            is NavigationLocalDataSource.NoSavedSectionsException -> navigationRepository.fillSections(userContext)
                            else -> mutableListOf()
                        }
                    }
                }
            }
        }

        // For example, saved sections [A, B] for a user with alert view clearance become [HOME, A,
        // B, ANNOUNCEMENTS, MENU]; with no user the result is [HOME, MENU].
        sections.add(0, Section.HOME)
        if (userContext.currentUser != null && userContext.currentCondo != null) {
            when (userContext.currentUser.hasClearance(Feature.Alerts, Permission.VIEW, userContext.currentCondo)) {
                true -> sections.add(Section.ANNOUNCEMENTS)
                false -> Unit
            }
        }

        sections.add(Section.MENU)
        this.sections.value = sections
    }

}
