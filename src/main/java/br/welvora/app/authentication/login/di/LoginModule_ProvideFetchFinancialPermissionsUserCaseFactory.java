/*
 * Supplies FetchFinancialPermissionsUserCase objects. get() reads a repository from the stored
 * provider and passes it, through provideInstance, to
 * proxyProvideFetchFinancialPermissionsUserCase, which calls the module's provide method. The
 * component skips the provider and calls the proxy directly with its cached repository, so both
 * paths go through the same null check.
 */
package br.welvora.app.authentication.login.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModule_ProvideFetchFinancialPermissionsUserCaseFactory implements Factory<FetchFinancialPermissionsUserCase> {
  private final LoginModule module;

  /**
   * Holds the provider rather than a repository, so each get() may see a new or a shared
   * repository depending on how the provider was built.
   */
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public LoginModule_ProvideFetchFinancialPermissionsUserCaseFactory(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public FetchFinancialPermissionsUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static FetchFinancialPermissionsUserCase provideInstance(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // Each call yields a new use case object from the module, even when the repository behind it
    // is shared.
    return proxyProvideFetchFinancialPermissionsUserCase(module, authenticationRepositoryProvider.get());
  }

  public static LoginModule_ProvideFetchFinancialPermissionsUserCaseFactory create(
      LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new LoginModule_ProvideFetchFinancialPermissionsUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static FetchFinancialPermissionsUserCase proxyProvideFetchFinancialPermissionsUserCase(
      LoginModule instance, AuthenticationRepository authenticationRepository) {
    // Rejects a null result with a NullPointerException carrying this message, so a module that
    // returns null fails at this point instead of later inside the view model.
    return Preconditions.checkNotNull(instance.provideFetchFinancialPermissionsUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
