/*
 * Supplies FetchFinancialPermissionsUserCase by passing an AuthenticationRepository to
 * SelectCondoModule.provideFetchFinancialUserCase and rejecting a null result. The instance path
 * stores both inputs and resolves the repository on every get. The static proxy is what the
 * component calls, using a repository it already holds.
 */
package br.welvora.app.authentication.selectcondo.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SelectCondoModule_ProvideFetchFinancialUserCaseFactory implements Factory<FetchFinancialPermissionsUserCase> {
  private final SelectCondoModule module;

  /**
   * Resolved only inside get, once on each call.
   */
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SelectCondoModule_ProvideFetchFinancialUserCaseFactory(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public FetchFinancialPermissionsUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static FetchFinancialPermissionsUserCase provideInstance(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // Calls get once per use case, so a memoizing provider yields the same repository for every
    // use case built.
    return proxyProvideFetchFinancialUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SelectCondoModule_ProvideFetchFinancialUserCaseFactory create(
      SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SelectCondoModule_ProvideFetchFinancialUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static FetchFinancialPermissionsUserCase proxyProvideFetchFinancialUserCase(
      SelectCondoModule instance, AuthenticationRepository authenticationRepository) {
    // A null from the module method fails here with a NullPointerException carrying this message,
    // instead of reaching the view model.
    return Preconditions.checkNotNull(instance.provideFetchFinancialUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
