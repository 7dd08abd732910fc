/*
 * Supplies DoLoginUserCase objects by passing an AuthenticationRepository, taken from the stored
 * provider, to LoginModule.provideDoLoginUserCase. get() runs through provideInstance into
 * proxyProvideDoLoginUserCase. The component calls that last method directly with a repository it
 * already holds, and create only wraps the module and provider.
 */
package br.welvora.app.authentication.login.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.DoLoginUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoginModule_ProvideDoLoginUserCaseFactory implements Factory<DoLoginUserCase> {
  private final LoginModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public LoginModule_ProvideDoLoginUserCaseFactory(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public DoLoginUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static DoLoginUserCase provideInstance(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // The repository is requested on every call, so whether use cases share one depends on the
    // provider passed to create.
    return proxyProvideDoLoginUserCase(module, authenticationRepositoryProvider.get());
  }

  public static LoginModule_ProvideDoLoginUserCaseFactory create(LoginModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new LoginModule_ProvideDoLoginUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static DoLoginUserCase proxyProvideDoLoginUserCase(LoginModule instance,
      AuthenticationRepository authenticationRepository) {
    // A null from the module method fails here with a NullPointerException that carries this
    // message, instead of reaching the view model.
    return Preconditions.checkNotNull(instance.provideDoLoginUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
