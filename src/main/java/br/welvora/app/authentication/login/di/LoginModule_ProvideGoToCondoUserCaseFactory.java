/*
 * Supplies GoToCondoUserCase objects by handing an AuthenticationRepository from the stored
 * provider to LoginModule.provideGoToCondoUserCase. get() calls provideInstance, which calls the
 * proxy; the component calls the proxy directly with its cached repository.
 */
package br.welvora.app.authentication.login.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModule_ProvideGoToCondoUserCaseFactory implements Factory<GoToCondoUserCase> {
  private final LoginModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public LoginModule_ProvideGoToCondoUserCaseFactory(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public GoToCondoUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static GoToCondoUserCase provideInstance(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // The provider is queried on every call; for example, a DoubleCheck-wrapped provider returns
    // the same repository each time, while a bare one may not.
    return proxyProvideGoToCondoUserCase(module, authenticationRepositoryProvider.get());
  }

  public static LoginModule_ProvideGoToCondoUserCaseFactory create(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new LoginModule_ProvideGoToCondoUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static GoToCondoUserCase proxyProvideGoToCondoUserCase(LoginModule instance,
      AuthenticationRepository authenticationRepository) {
    // A null from the module triggers a NullPointerException with this message, so no null use
    // case leaves this method.
    return Preconditions.checkNotNull(instance.provideGoToCondoUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
