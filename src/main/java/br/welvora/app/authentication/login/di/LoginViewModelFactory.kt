/*
 * Creates LoginViewModel instances for a ViewModelProvider, handing each one the login use cases
 * and the PipzRepository held by this factory. LoginModule builds the factory, and callers then
 * ask it for a model by class.
 */
package br.welvora.app.authentication.login.di

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import br.welvora.app.authentication.login.LoginViewModel
import br.welvora.app.authentication.usercases.DoLoginUserCase
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import io.solmetia.core.util.pipz.PipzRepository

class LoginViewModelFactory(
        private val doLoginUserCase: DoLoginUserCase,
        private val goToCondoUserCase: GoToCondoUserCase,
        private val fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
        private val pipzRepository: PipzRepository
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        // Only an exact match with LoginViewModel is accepted, and that check is what makes the
        // unchecked cast to T hold. Any other class, subclasses included, throws.
        if (modelClass == LoginViewModel::class.java) {
            return LoginViewModel(
                    doLoginUserCase,
                    goToCondoUserCase,
                    fetchFinancialPermissionsUserCase,
                    pipzRepository
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }

}
