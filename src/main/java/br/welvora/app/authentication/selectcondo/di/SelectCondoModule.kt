/*
 * Supplies the condo-selection use cases, each built around the AuthenticationRepository that the
 * included AuthenticationModule provides. It then combines them with the PipzRepository from
 * PipzModule into the view-model factory for the activity.
 */
package br.welvora.app.authentication.selectcondo.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.AuthenticationRepository
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import dagger.Module
import dagger.Provides

import io.solmetia.core.util.pipz.PipzModule
import io.solmetia.core.util.pipz.PipzRepository

/**
 * Including these modules lets Dagger resolve AuthenticationRepository and PipzRepository. Their
 * instances come from the builder calls in Injector, because both modules need constructor
 * arguments.
 */
@Module(includes = [(AuthenticationModule::class), (PipzModule::class)])
class SelectCondoModule {
    /**
     * These provider methods carry no scope, so each request for a use case builds a new instance
     * around the same repository binding.
     */
    @Provides
    fun provideGetLocalCondosUserCase(authenticationRepository: AuthenticationRepository) = GetLocalCondosUserCase(authenticationRepository)

    @Provides
    fun provideGetRemoteCondosUserCase(authenticationRepository: AuthenticationRepository) = GetRemoteCondosUserCase(authenticationRepository)

    @Provides
    fun provideGoToCondoUserCase(authenticationRepository: AuthenticationRepository) = GoToCondoUserCase(authenticationRepository)

    @Provides
    fun provideFetchFinancialUserCase(authenticationRepository: AuthenticationRepository) = FetchFinancialPermissionsUserCase(authenticationRepository)

    /**
     * Returns the SelectCondoViewModelFactory. Dagger fills its parameters from the four use-case
     * providers above and from PipzModule's PipzRepository.
     */
    @Provides
    fun provideSplashViewModelFactory(
        getLocalCondosUserCase: GetLocalCondosUserCase,
        getRemoteCondosUserCase: GetRemoteCondosUserCase,
        goToCondoUserCase: GoToCondoUserCase,
        fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
        pipzRepository: PipzRepository
    ) = SelectCondoViewModelFactory(getLocalCondosUserCase, getRemoteCondosUserCase, goToCondoUserCase, fetchFinancialPermissionsUserCase, pipzRepository)

}
