/*
 * Dagger graph for the two navigation screens. The builder needs both module instances before
 * build, because neither module has a no-argument constructor and the data layer reads
 * SharedPreferences from the preferences module.
 */
package br.welvora.app.workspace.di

import br.welvora.app.workspace.WorkspaceActivity
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationActivity

import dagger.Component

import io.solmetia.core.di.SharedPreferencesModule

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(NavigationDataModule::class))
interface NavigationComponent {

    fun inject(activity: WorkspaceActivity)
    fun inject(activity: CustomizeNavigationActivity)

    @Component.Builder
    interface Builder {
        fun build(): NavigationComponent
        fun navigationModule(module: NavigationDataModule): Builder
        fun sharedPreferenceModule(module: SharedPreferencesModule): Builder
    }
}
