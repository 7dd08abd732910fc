/*
 * Supplies GetUserContextUserCase to Dagger by passing an AuthenticationRepository to
 * SplashModule.provideGetUserContextUserCase. The instance path stores the module and provider,
 * then resolves the provider on each get() through provideInstance. The static
 * proxyProvideGetUserContextUserCase takes a repository that is already resolved, which is how
 * DaggerSplashComponent calls it. Both paths reject a null use case from the module.
 */
package br.welvora.app.authentication.splash.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.GetUserContextUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SplashModule_ProvideGetUserContextUserCaseFactory implements Factory<GetUserContextUserCase> {
  private final SplashModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SplashModule_ProvideGetUserContextUserCaseFactory(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public GetUserContextUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static GetUserContextUserCase provideInstance(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // The repository is resolved before the module is called, so a provider that throws means the
    // module method never runs.
    return proxyProvideGetUserContextUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SplashModule_ProvideGetUserContextUserCaseFactory create(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SplashModule_ProvideGetUserContextUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static GetUserContextUserCase proxyProvideGetUserContextUserCase(SplashModule instance,
      AuthenticationRepository authenticationRepository) {
    // Preconditions.checkNotNull returns the module's result unchanged unless it is null, in which
    // case it throws with the given message.
    return Preconditions.checkNotNull(instance.provideGetUserContextUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
