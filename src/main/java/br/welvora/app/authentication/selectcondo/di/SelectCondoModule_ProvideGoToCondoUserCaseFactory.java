/*
 * Builds GoToCondoUserCase by handing an AuthenticationRepository to
 * SelectCondoModule.provideGoToCondoUserCase and checking that the result is not null. The factory
 * instance resolves the repository provider on every get. The static proxy serves callers that
 * already hold the module and the repository, as the component does.
 */
package br.welvora.app.authentication.selectcondo.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SelectCondoModule_ProvideGoToCondoUserCaseFactory implements Factory<GoToCondoUserCase> {
  private final SelectCondoModule module;

  /**
   * Read only inside provideInstance, once per use case produced.
   */
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SelectCondoModule_ProvideGoToCondoUserCaseFactory(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public GoToCondoUserCase get() {
    // Nothing is cached here, so two calls run the module method twice.
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static GoToCondoUserCase provideInstance(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return proxyProvideGoToCondoUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SelectCondoModule_ProvideGoToCondoUserCaseFactory create(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SelectCondoModule_ProvideGoToCondoUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static GoToCondoUserCase proxyProvideGoToCondoUserCase(SelectCondoModule instance,
      AuthenticationRepository authenticationRepository) {
    // A null from the module becomes a NullPointerException with this message rather than a null
    // use case.
    return Preconditions.checkNotNull(instance.provideGoToCondoUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
