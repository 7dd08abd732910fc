/*
 * Dagger module that supplies the services, data sources and repository used by authentication.
 * Services come from factories, except the financial service, which is built from the UserContext
 * passed to the module's constructor. Each data source wraps either one service or the
 * ComplexPreferences. provideAuthenticationRepository then combines five of these data sources
 * into one repository. Singleton providers give one instance per component, while the four
 * unscoped ones build a new instance on every injection.
 */
package br.welvora.app.authentication

import br.welvora.app.authentication.login.LoginRemoteDataSource
import br.welvora.app.authentication.selectcondo.SelectCondoLocalDataSource
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource
import br.welvora.app.authentication.splash.LoginLocalDataSource
import br.welvora.app.rest.api.CondoService

import dagger.Module
import dagger.Provides

import io.solmetia.core.data.FinancialApi
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.api.FinancialService
import io.solmetia.core.data.api.LoginService
import io.solmetia.core.data.financial.FinancialRemoteDataSource
import io.solmetia.core.di.SharedPreferencesModule
import io.solmetia.core.util.preferences.ComplexPreferences

import javax.inject.Singleton

/**
 * ComplexPreferences, needed by both local data sources, has no provider here, so it must come
 * from the included SharedPreferencesModule or elsewhere in the component.
 */
@Module(includes = [SharedPreferencesModule::class])
open class AuthenticationModule constructor(private val userContext: UserContext) {

    @Provides
    @Singleton
    fun provideLoginService(): LoginService {
        return LoginService.Factory.create()
    }

    @Provides
    fun provideFinancialService(): FinancialService {
        // Unscoped, so each injection builds a new FinancialApi from the UserContext held since
        // module construction.
        return FinancialApi(userContext).create(FinancialService::class.java)
    }

    @Provides
    @Singleton
    fun provideCondoService(): CondoService {
        return CondoService.Factory.create()
    }

    @Provides
    @Singleton
    fun provideLoginRemoteDataSource(loginService: LoginService): LoginRemoteDataSource {
        return LoginRemoteDataSource(loginService)
    }

    @Provides
    fun provideFinancialRemoteDataSource(financialService: FinancialService): FinancialRemoteDataSource {
        return FinancialRemoteDataSource(financialService)
    }

    @Provides
    @Singleton
    fun provideSelectCondoRemoteDataSource(condoService: CondoService): SelectCondoRemoteDataSource {
        return SelectCondoRemoteDataSource(condoService)
    }

    @Provides
    fun provideSplashLocalDataSource(complexPreferences: ComplexPreferences): LoginLocalDataSource {
        return LoginLocalDataSource(complexPreferences)
    }

    @Provides
    fun provideSelectCondoLocalDataSource(complexPreferences: ComplexPreferences): SelectCondoLocalDataSource {
        return SelectCondoLocalDataSource(complexPreferences)
    }

    /**
     * Being a singleton, the repository keeps the first financial data source and local data
     * sources it receives, even though their providers are unscoped.
     */
    @Provides
    @Singleton
    fun provideAuthenticationRepository(financialRemoteDataSource: FinancialRemoteDataSource,
                                        loginRemoteDataSource: LoginRemoteDataSource,
                                        splashLocalDataSource: LoginLocalDataSource,
                                        selectCondoRemoteDataSource: SelectCondoRemoteDataSource,
                                        selectCondoLocalDataSource: SelectCondoLocalDataSource): AuthenticationRepository {
        return AuthenticationRepository(
            financialRemoteDataSource,
            loginRemoteDataSource,
            splashLocalDataSource,
            selectCondoRemoteDataSource,
            selectCondoLocalDataSource
        )
    }
}
