/*
 * Creates SearchResultViewModel for ViewModelProvider and hands it the supplied
 * ShortcutsRepository. Any other requested class throws IllegalArgumentException.
 */
package br.welvora.app.workspace.toolbar.searchresult

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import io.solmetia.core.data.omni.ShortcutsRepository

class SearchResultViewModelFactory(private val repository: ShortcutsRepository) :
        ViewModelProvider.Factory {
    /**
     * The cast cannot fail, because modelClass was just compared for equality with
     * SearchResultViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass == SearchResultViewModel::class.java)
            return SearchResultViewModel(repository) as T
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
