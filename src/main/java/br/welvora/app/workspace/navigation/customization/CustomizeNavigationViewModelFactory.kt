/*
 * Creates CustomizeNavigationViewModel for a ViewModelProvider. It passes on the user context and
 * navigation repository it was built with, and it rejects any other class with
 * IllegalArgumentException.
 */
package br.welvora.app.workspace.navigation.customization

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.navigation.NavigationRepository

class CustomizeNavigationViewModelFactory(
    private val userContext: UserContext,
    private val navigationRepository: NavigationRepository
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == CustomizeNavigationViewModel::class.java)
            // The unchecked cast holds because modelClass was just compared equal to this exact
            // class.
            return CustomizeNavigationViewModel(userContext, navigationRepository) as T

        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
