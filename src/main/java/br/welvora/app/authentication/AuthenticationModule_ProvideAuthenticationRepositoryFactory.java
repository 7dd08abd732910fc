/*
 * Supplies an AuthenticationRepository to Dagger by delegating to
 * AuthenticationModule.provideAuthenticationRepository. The factory holds the module plus five
 * providers. Each get() resolves all five providers in a fixed order, passes the results to the
 * module method, and checks the result for null before returning it. Nothing is cached here, so
 * every get() asks the providers and the module again. The static create, provideInstance and
 * proxy methods let callers take the same path with or without a factory object.
 */
package br.welvora.app.authentication;

import br.welvora.app.authentication.login.LoginRemoteDataSource;
import br.welvora.app.authentication.selectcondo.SelectCondoLocalDataSource;
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource;
import br.welvora.app.authentication.splash.LoginLocalDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.financial.FinancialRemoteDataSource;

import javax.inject.Provider;

public final class AuthenticationModule_ProvideAuthenticationRepositoryFactory implements Factory<AuthenticationRepository> {
  /**
   * The module instance whose provide method does the actual construction. It is not checked for
   * null here, so a null module fails only when get() is first called.
   */
  private final AuthenticationModule module;

  private final Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider;

  private final Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider;

  /**
   * Supplies a LoginLocalDataSource despite the splash name. Its value goes into the third
   * position of the module call.
   */
  private final Provider<LoginLocalDataSource> splashLocalDataSourceProvider;

  private final Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider;

  private final Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider;

  public AuthenticationModule_ProvideAuthenticationRepositoryFactory(AuthenticationModule module,
      Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider,
      Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider,
      Provider<LoginLocalDataSource> splashLocalDataSourceProvider,
      Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider,
      Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider) {
    this.module = module;
    this.financialRemoteDataSourceProvider = financialRemoteDataSourceProvider;
    this.loginRemoteDataSourceProvider = loginRemoteDataSourceProvider;
    this.splashLocalDataSourceProvider = splashLocalDataSourceProvider;
    this.selectCondoRemoteDataSourceProvider = selectCondoRemoteDataSourceProvider;
    this.selectCondoLocalDataSourceProvider = selectCondoLocalDataSourceProvider;
  }

  /**
   * Delegates to the static provideInstance with the stored fields, so the instance and static
   * paths share one implementation.
   */
  @Override
  public AuthenticationRepository get() {
    return
        provideInstance(
            module, financialRemoteDataSourceProvider, loginRemoteDataSourceProvider, splashLocalDataSourceProvider, selectCondoRemoteDataSourceProvider, selectCondoLocalDataSourceProvider);
  }

  public static AuthenticationRepository provideInstance(AuthenticationModule module,
      Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider,
      Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider,
      Provider<LoginLocalDataSource> splashLocalDataSourceProvider,
      Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider,
      Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider) {
    // Providers are resolved left to right in parameter order: financial, login remote, login
    // local, select condo remote, select condo local. An exception from any provider stops the
    // call before the module method runs.
    return
        proxyProvideAuthenticationRepository(
            module, financialRemoteDataSourceProvider.get(), loginRemoteDataSourceProvider.get(), splashLocalDataSourceProvider.get(), selectCondoRemoteDataSourceProvider.get(), selectCondoLocalDataSourceProvider.get());
  }

  /**
   * Only stores its arguments; no provider is called until get().
   */
  public static AuthenticationModule_ProvideAuthenticationRepositoryFactory create(AuthenticationModule module,
      Provider<FinancialRemoteDataSource> financialRemoteDataSourceProvider,
      Provider<LoginRemoteDataSource> loginRemoteDataSourceProvider,
      Provider<LoginLocalDataSource> splashLocalDataSourceProvider,
      Provider<SelectCondoRemoteDataSource> selectCondoRemoteDataSourceProvider,
      Provider<SelectCondoLocalDataSource> selectCondoLocalDataSourceProvider) {
    return new AuthenticationModule_ProvideAuthenticationRepositoryFactory(module, financialRemoteDataSourceProvider, loginRemoteDataSourceProvider, splashLocalDataSourceProvider, selectCondoRemoteDataSourceProvider, selectCondoLocalDataSourceProvider);
  }

  /** Proxies {@link AuthenticationModule#provideAuthenticationRepository(FinancialRemoteDataSource,LoginRemoteDataSource,LoginLocalDataSource,SelectCondoRemoteDataSource,SelectCondoLocalDataSource)}. */
  public static AuthenticationRepository proxyProvideAuthenticationRepository(
      AuthenticationModule instance,
      FinancialRemoteDataSource financialRemoteDataSource,
      LoginRemoteDataSource loginRemoteDataSource,
      LoginLocalDataSource splashLocalDataSource,
      SelectCondoRemoteDataSource selectCondoRemoteDataSource,
      SelectCondoLocalDataSource selectCondoLocalDataSource) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message if the module
    // returns null, so consumers never receive a null repository.
    return Preconditions.checkNotNull(
        instance.provideAuthenticationRepository(financialRemoteDataSource, loginRemoteDataSource, splashLocalDataSource, selectCondoRemoteDataSource, selectCondoLocalDataSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
