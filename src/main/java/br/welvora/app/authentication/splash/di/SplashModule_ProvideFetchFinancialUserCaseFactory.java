/*
 * Supplies FetchFinancialPermissionsUserCase to Dagger through
 * SplashModule.provideFetchFinancialUserCase, a method whose name is shorter than the type it
 * returns. get() and provideInstance take one repository from the provider per call.
 * proxyProvideFetchFinancialUserCase makes the module call and turns a null result into an
 * exception. The same proxy is what DaggerSplashComponent calls when it builds the view model.
 */
package br.welvora.app.authentication.splash.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SplashModule_ProvideFetchFinancialUserCaseFactory implements Factory<FetchFinancialPermissionsUserCase> {
  private final SplashModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SplashModule_ProvideFetchFinancialUserCaseFactory(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public FetchFinancialPermissionsUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static FetchFinancialPermissionsUserCase provideInstance(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // Each call resolves the repository provider again, so whether the repository is shared
    // depends on how that provider is scoped. In DaggerSplashComponent it is DoubleCheck-wrapped
    // and therefore shared.
    return proxyProvideFetchFinancialUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SplashModule_ProvideFetchFinancialUserCaseFactory create(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SplashModule_ProvideFetchFinancialUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static FetchFinancialPermissionsUserCase proxyProvideFetchFinancialUserCase(
      SplashModule instance, AuthenticationRepository authenticationRepository) {
    // A null result from the module fails here with a NullPointerException that carries the
    // message, rather than reaching SplashViewModel.
    return Preconditions.checkNotNull(instance.provideFetchFinancialUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
