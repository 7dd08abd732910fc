/*
 * Builds an AuthenticationRepository directly through its constructor, without going through
 * AuthenticationModule. The factory stores five providers. On each get() it resolves them in
 * constructor order and passes the results to new AuthenticationRepository. A constructor cannot
 * return null, so there is no null check like the one in the module-based factory.
 * newAuthenticationRepository offers the same construction for callers that already hold the five
 * data sources rather than providers.
 */
package br.welvora.app.authentication;

import br.welvora.app.authentication.login.LoginRemoteDataSource;
import br.welvora.app.authentication.selectcondo.SelectCondoLocalDataSource;
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource;
import br.welvora.app.authentication.splash.LoginLocalDataSource;

import dagger.internal.Factory;

import io.solmetia.core.data.financial.FinancialRemoteDataSource;

import javax.inject.Provider;

public final class AuthenticationRepository_Factory implements Factory<AuthenticationRepository> {
  private final Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider;

  private final Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider;

  /**
   * Provides the LoginLocalDataSource for the constructor's third parameter, kept under the splash
   * name.
   */
  private final Provider<LoginLocalDataSource> splashLocalDataSourceProvider;

  private final Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider;

  private final Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider;

  public AuthenticationRepository_Factory(
      Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider,
      Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider,
      Provider<LoginLocalDataSource> splashLocalDataSourceProvider,
      Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider,
      Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider) {
    this.financialRemoteDataSourceProvider = financialRemoteDataSourceProvider;
    this.loginRemoteDataSourceProvider = loginRemoteDataSourceProvider;
    this.splashLocalDataSourceProvider = splashLocalDataSourceProvider;
    this.selectCondoRemoteDataSourceProvider = selectCondoRemoteDataSourceProvider;
    this.selectCondoLocalDataSourceProvider = selectCondoLocalDataSourceProvider;
  }

  /**
   * Forwards the stored providers to provideInstance, so instance and static callers share one
   * construction path.
   */
  @Override
  public AuthenticationRepository get() {
    return provideInstance(
        financialRemoteDataSourceProvider,
        loginRemoteDataSourceProvider,
        splashLocalDataSourceProvider,
        selectCondoRemoteDataSourceProvider,
        selectCondoLocalDataSourceProvider);
  }

  public static AuthenticationRepository provideInstance(
      Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider,
      Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider,
      Provider<LoginLocalDataSource> splashLocalDataSourceProvider,
      Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider,
      Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider) {
    // Each provider is resolved in argument order, left to right, before the constructor runs. If
    // one throws, no repository is created and the later providers are not called. A fresh
    // repository object is created on every call, since nothing is cached here.
    return new AuthenticationRepository(
        financialRemoteDataSourceProvider.get(),
        loginRemoteDataSourceProvider.get(),
        splashLocalDataSourceProvider.get(),
        selectCondoRemoteDataSourceProvider.get(),
        selectCondoLocalDataSourceProvider.get());
  }

  public static AuthenticationRepository_Factory create(
      Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider,
      Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider,
      Provider<LoginLocalDataSource> splashLocalDataSourceProvider,
      Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider,
      Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider) {
    // Stores the providers only; none is resolved until get().
    return new AuthenticationRepository_Factory(
        financialRemoteDataSourceProvider,
        loginRemoteDataSourceProvider,
        splashLocalDataSourceProvider,
        selectCondoRemoteDataSourceProvider,
        selectCondoLocalDataSourceProvider);
  }

  public static AuthenticationRepository newAuthenticationRepository(
      FinancialRemoteDataSource financialRemoteDataSource,
      LoginRemoteDataSource loginRemoteDataSource,
      LoginLocalDataSource splashLocalDataSource,
      SelectCondoRemoteDataSource selectCondoRemoteDataSource,
      SelectCondoLocalDataSource selectCondoLocalDataSource) {
    // Unlike provideInstance, this takes data sources that are already resolved, so no provider is
    // involved and the arguments go straight to the constructor as given.
    return new AuthenticationRepository(
        financialRemoteDataSource,
        loginRemoteDataSource,
        splashLocalDataSource,
        selectCondoRemoteDataSource,
        selectCondoLocalDataSource);
  }
}
