/*
 * Supplies GetRemoteCondosUserCase through SelectCondoModule.provideGetRemoteCondosUserCase, given
 * an AuthenticationRepository. The factory form waits until each get to obtain the repository. The
 * static proxy takes a repository directly, which is how the component calls it, and a null from
 * the module is never returned.
 */
package br.welvora.app.authentication.selectcondo.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SelectCondoModule_ProvideGetRemoteCondosUserCaseFactory implements Factory<GetRemoteCondosUserCase> {
  private final SelectCondoModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SelectCondoModule_ProvideGetRemoteCondosUserCaseFactory(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  /**
   * Each call asks the module again, so no use case is cached at this level.
   */
  @Override
  public GetRemoteCondosUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static GetRemoteCondosUserCase provideInstance(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return proxyProvideGetRemoteCondosUserCase(module, authenticationRepositoryProvider.get());
  }

  /**
   * Stores both arguments without calling the provider.
   */
  public static SelectCondoModule_ProvideGetRemoteCondosUserCaseFactory create(
      SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SelectCondoModule_ProvideGetRemoteCondosUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static GetRemoteCondosUserCase proxyProvideGetRemoteCondosUserCase(
      SelectCondoModule instance, AuthenticationRepository authenticationRepository) {
    // A null module result raises a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideGetRemoteCondosUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
