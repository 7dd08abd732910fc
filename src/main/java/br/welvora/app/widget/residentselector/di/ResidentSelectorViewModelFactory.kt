/*
 * Creates ResidentSelectorViewModel instances for a ViewModelProvider, handing each one the
 * repository and condo id this factory was built with.
 */
package br.welvora.app.widget.residentselector.di

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import br.welvora.app.widget.residentselector.ResidentSelectorRepository
import br.welvora.app.widget.residentselector.ResidentSelectorViewModel

class ResidentSelectorViewModelFactory(
    private val repository: ResidentSelectorRepository,
    private val condoId: String
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Only the exact ResidentSelectorViewModel class matches; any other class, a subclass
        // included, gets IllegalArgumentException.
        return if (modelClass == ResidentSelectorViewModel::class.java) {
            ResidentSelectorViewModel(repository, condoId) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
