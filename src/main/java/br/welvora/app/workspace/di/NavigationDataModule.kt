/*
 * Chains SharedPreferences into a local data source and then a repository, which both view model
 * factories take along with the stored user context. No provider is scoped, so each request builds
 * a new data source and repository.
 */
package br.welvora.app.workspace.di

import android.content.SharedPreferences

import br.welvora.app.workspace.WorkspaceViewModelFactory
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationViewModelFactory

import dagger.Module
import dagger.Provides

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.navigation.NavigationLocalDataSource
import io.solmetia.core.data.navigation.NavigationRepository
import io.solmetia.core.di.SharedPreferencesModule

/**
 * Module for the navigation data layer and the view model factories
 * built for the given user context.
 */
@Module(includes = [(SharedPreferencesModule::class)])
class NavigationDataModule(val userContext: UserContext) {

    @Provides
    fun provideNavigationLocalDataSource(sharedPreferences: SharedPreferences): NavigationLocalDataSource {
        return NavigationLocalDataSource(sharedPreferences)
    }

    @Provides
    fun provideNavigationRepository(navigationLocalDataSource: NavigationLocalDataSource): NavigationRepository {
        return NavigationRepository(navigationLocalDataSource)
    }

    /**
     * Exposes the constructor's user context to the graph, so injected classes can ask for
     * UserContext directly.
     */
    @Provides
    fun provideUserContext(): UserContext {
        return userContext
    }

    /**
     * Reads the field directly rather than going through the provideUserContext binding; both give
     * the same instance.
     */
    @Provides
    fun provideWorkspaceViewModelFactory(navigationRepository: NavigationRepository): WorkspaceViewModelFactory {
        return WorkspaceViewModelFactory(userContext, navigationRepository)
    }

    @Provides
    fun provideCustomizeNavigationViewModelFactory(navigationRepository: NavigationRepository): CustomizeNavigationViewModelFactory {
        return CustomizeNavigationViewModelFactory(userContext, navigationRepository)
    }
}
