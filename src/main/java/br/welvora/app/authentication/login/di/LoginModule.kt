/*
 * Provides the login use cases and the LoginViewModelFactory to the Dagger graph.
 * AuthenticationRepository and PipzRepository are not provided here and come from the included
 * modules. Each use case wraps the same repository type, and the factory receives all three use
 * cases plus PipzRepository. None of these providers is scoped, so Dagger calls them again for
 * every request.
 */
package br.welvora.app.authentication.login.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.AuthenticationRepository
import br.welvora.app.authentication.usercases.DoLoginUserCase
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import dagger.Module
import dagger.Provides

import io.solmetia.core.util.pipz.PipzModule
import io.solmetia.core.util.pipz.PipzRepository

@Module(includes = [(AuthenticationModule::class), (PipzModule::class)])
class LoginModule {

    @Provides
    fun provideDoLoginUserCase(repository: AuthenticationRepository): DoLoginUserCase {
        return DoLoginUserCase(repository)
    }

    @Provides
    fun provideGoToCondoUserCase(repository: AuthenticationRepository): GoToCondoUserCase {
        return GoToCondoUserCase(repository)
    }

    @Provides
    fun provideFetchFinancialPermissionsUserCase(
            repository: AuthenticationRepository
    ): FetchFinancialPermissionsUserCase {
        return FetchFinancialPermissionsUserCase(repository)
    }

    /**
     * The use cases passed in are built by the three providers above, so a change to a use-case
     * constructor only needs its own provider updated.
     */
    @Provides
    fun provideLoginViewModelFactory(doLoginUserCase: DoLoginUserCase,
                                     goToCondoUserCase: GoToCondoUserCase,
                                     fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
                                     pipzRepository: PipzRepository
    ): LoginViewModelFactory {
        return LoginViewModelFactory(doLoginUserCase,
                goToCondoUserCase,
                fetchFinancialPermissionsUserCase,
                pipzRepository)
    }

}
