/*
 * Provides the splash screen's use-case objects, each built around an AuthenticationRepository
 * from the component's bindings, and the view-model factory that receives them. Dagger resolves
 * the use-case providers first and then passes their results, together with a PipzRepository, into
 * the factory provider. None of these providers is scoped, so every request builds a new instance.
 */
package br.welvora.app.authentication.splash.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.AuthenticationRepository
import br.welvora.app.authentication.usercases.DoReloginUserCase
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GetUserContextUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import dagger.Module
import dagger.Provides

import io.solmetia.core.util.pipz.PipzModule
import io.solmetia.core.util.pipz.PipzRepository

/**
 * The repository parameters below come from bindings in the component's module graph, which these
 * includes add to.
 */
@Module(includes = [AuthenticationModule::class, PipzModule::class])
class SplashModule {

    @Provides
    fun provideGetUserContextUserCase(authenticationRepository: AuthenticationRepository) =
        GetUserContextUserCase(authenticationRepository)

    @Provides
    fun provideDoReloginUserCase(authenticationRepository: AuthenticationRepository) =
        DoReloginUserCase(authenticationRepository)

    @Provides
    fun provideGoToCondoUserCase(authenticationRepository: AuthenticationRepository) =
        GoToCondoUserCase(authenticationRepository)

    @Provides
    fun provideFetchFinancialUserCase(authenticationRepository: AuthenticationRepository) =
        FetchFinancialPermissionsUserCase(authenticationRepository)

    /**
     * Binding the factory rather than SplashViewModel lets a ViewModelProvider create the view
     * model; the argument order here must match the factory constructor.
     */
    @Provides
    fun provideSplashViewModelFactory(
        getUserContextUserCase: GetUserContextUserCase,
        doReloginUserCase: DoReloginUserCase,
        goToCondoUserCase: GoToCondoUserCase,
        fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
        pipzRepository: PipzRepository
    ) =
        SplashViewModelFactory(
            getUserContextUserCase,
            doReloginUserCase,
            goToCondoUserCase,
            fetchFinancialPermissionsUserCase,
            pipzRepository
        )
}
