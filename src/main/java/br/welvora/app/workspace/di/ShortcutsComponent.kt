/*
 * Dagger graph for the search results screen, built from the shortcuts module with no runtime
 * arguments.
 */
package br.welvora.app.workspace.di

import br.welvora.app.workspace.toolbar.searchresult.SearchResultActivity

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = arrayOf(ShortcutsModule::class))
interface ShortcutsComponent {

    fun inject(activity: SearchResultActivity)

    @Component.Builder
    interface Builder {
        fun build(): ShortcutsComponent
    }
}
