/*
 * Builds SeenByViewModel instances with the given repository for a ViewModelProvider.
 */
package io.solmetia.core.widgets.seenby

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import io.solmetia.core.data.viewers.ViewersRepository

class SeenByViewModelFactory(val repository: ViewersRepository) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Only SeenByViewModel is supported; any other class throws, which keeps the unchecked
        // cast below correct.
        if (modelClass != SeenByViewModel::class.java) {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
        @Suppress("UNCHECKED_CAST")
        return SeenByViewModel(repository) as T
    }
}
