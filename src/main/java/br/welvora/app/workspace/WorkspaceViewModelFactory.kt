/*
 * Lets the lifecycle library build WorkspaceViewModel with a given user context and navigation
 * repository. Only that class is supported: any other requested class throws
 * IllegalArgumentException, so the unchecked cast is reached only when the types match.
 */
package br.welvora.app.workspace

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.navigation.NavigationRepository

class WorkspaceViewModelFactory(private val userContext: UserContext, private val navigationRepository: NavigationRepository) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when (modelClass) {
            WorkspaceViewModel::class.java -> WorkspaceViewModel(userContext, navigationRepository) as T
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
