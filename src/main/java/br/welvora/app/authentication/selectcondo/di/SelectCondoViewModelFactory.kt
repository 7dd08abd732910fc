/*
 * Lets ViewModelProvider create SelectCondoViewModel, the only view model it knows. It passes
 * along the use cases and Pipz repository that SelectCondoModule injected into the factory.
 */
package br.welvora.app.authentication.selectcondo.di

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import br.welvora.app.authentication.selectcondo.SelectCondoViewModel
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import io.solmetia.core.util.pipz.PipzRepository

class SelectCondoViewModelFactory(
    private val getLocalCondosUserCase: GetLocalCondosUserCase,
    private val getRemoteCondosUserCase: GetRemoteCondosUserCase,
    private val goToCondoUserCase: GoToCondoUserCase,
    private val fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
    private val pipzRepository: PipzRepository
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked. It holds because the only branch that returns a value requires
     * modelClass to equal SelectCondoViewModel exactly.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return when {
            // The comparison is exact class equality, so a subclass of SelectCondoViewModel or any
            // other class falls through to the IllegalArgumentException.
            modelClass == SelectCondoViewModel::class.java -> SelectCondoViewModel(
                getLocalCondosUserCase,
                getRemoteCondosUserCase,
                goToCondoUserCase,
                fetchFinancialPermissionsUserCase,
                pipzRepository
            )
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        } as T
    }
}
