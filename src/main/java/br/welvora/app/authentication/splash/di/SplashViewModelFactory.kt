/*
 * Holds the dependencies passed in by the splash module and hands them to the SplashViewModel
 * constructor when a ViewModelProvider asks for exactly that class, rejecting every other class.
 */
package br.welvora.app.authentication.splash.di

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

import br.welvora.app.authentication.splash.SplashViewModel
import br.welvora.app.authentication.usercases.DoReloginUserCase
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GetUserContextUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import io.solmetia.core.util.pipz.PipzRepository

/**
 * Creates SplashViewModel with the UserCases it uses
 */
class SplashViewModelFactory(
    private val getUserContextUserCase: GetUserContextUserCase,
    private val doReloginUserCase: DoReloginUserCase,
    private val goToCondoUserCase: GoToCondoUserCase,
    private val fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
    private val pipzRepository: PipzRepository
) : ViewModelProvider.Factory {
    /**
     * The cast to T is unchecked, but on that branch the equality check means T is
     * SplashViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return if (modelClass == SplashViewModel::class.java) {
            SplashViewModel(
                getUserContextUserCase,
                doReloginUserCase,
                goToCondoUserCase,
                fetchFinancialPermissionsUserCase,
                pipzRepository
            ) as T
        } else {
            // Requests for any other class end here, including subclasses of SplashViewModel,
            // because the check is exact equality.
            throw IllegalArgumentException("Unknown ViewModel class")
        }
    }
}
