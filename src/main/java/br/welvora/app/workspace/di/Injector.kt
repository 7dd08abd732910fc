/*
 * Builds a fresh Dagger component on each call and injects the given activity. The two navigation
 * screens get a data module bound to the user context, plus preferences from a module built on the
 * activity. Search results use the shortcuts component, which needs no arguments.
 */
package br.welvora.app.workspace.di

import br.welvora.app.workspace.WorkspaceActivity
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationActivity
import br.welvora.app.workspace.toolbar.searchresult.SearchResultActivity

import io.solmetia.core.data.UserContext

fun inject(userContext: UserContext, activity: WorkspaceActivity) {
    DaggerNavigationComponent.builder()
            .navigationModule(NavigationDataModule(userContext))
            .sharedPreferenceModule(NavigationPreferenceModule(activity))
            .build()
            .inject(activity)
}

fun inject(userContext: UserContext, activity: CustomizeNavigationActivity) {
    DaggerNavigationComponent.builder()
            .navigationModule(NavigationDataModule(userContext))
            .sharedPreferenceModule(NavigationPreferenceModule(activity))
            .build()
            .inject(activity)
}

fun inject(activity: SearchResultActivity) {
    DaggerShortcutsComponent.builder()
            .build()
            .inject(activity)
}
