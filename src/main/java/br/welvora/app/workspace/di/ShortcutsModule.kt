/*
 * Provides the chain from shortcut service to remote data source and repository, ending in the
 * view model factory that the search results screen injects. Nothing is scoped, so each injection
 * creates a new service through its factory and new wrappers around it.
 */
package br.welvora.app.workspace.di

import br.welvora.app.workspace.toolbar.searchresult.SearchResultViewModelFactory

import dagger.Module
import dagger.Provides

import io.solmetia.core.data.api.ShortcutService
import io.solmetia.core.data.omni.ShortcutsRemoteDataSource
import io.solmetia.core.data.omni.ShortcutsRepository

@Module
class ShortcutsModule {

    @Provides
    fun provideShortcutsService(): ShortcutService {
        return ShortcutService.Factory.create()
    }

    @Provides
    fun provideShortcutsRemoteDataSource(shortcutService: ShortcutService): ShortcutsRemoteDataSource {
        return ShortcutsRemoteDataSource(shortcutService)
    }

    @Provides
    fun provideShortcutsRepository(shortcutsRemoteDataSource: ShortcutsRemoteDataSource): ShortcutsRepository {
        return ShortcutsRepository(shortcutsRemoteDataSource)
    }

    @Provides
    fun provideSearchResultViewModelFactory(shortcutsRepository: ShortcutsRepository): SearchResultViewModelFactory {
        return SearchResultViewModelFactory(shortcutsRepository)
    }
}
