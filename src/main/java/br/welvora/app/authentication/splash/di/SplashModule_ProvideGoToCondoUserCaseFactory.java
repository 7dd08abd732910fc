/*
 * Supplies GoToCondoUserCase instances to Dagger by asking SplashModule to build one from an
 * AuthenticationRepository. get() passes the stored module and repository provider to
 * provideInstance, which resolves the repository and hands it to proxyProvideGoToCondoUserCase,
 * where a null result from the module is rejected. The static methods let callers build a use case
 * without holding a factory instance.
 */
package br.welvora.app.authentication.splash.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SplashModule_ProvideGoToCondoUserCaseFactory
    implements Factory<GoToCondoUserCase> {
  private final SplashModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SplashModule_ProvideGoToCondoUserCaseFactory(
      SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public GoToCondoUserCase get() {
    // Each call resolves the repository provider anew, so whether repositories are shared depends
    // on that provider, not on this factory.
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static GoToCondoUserCase provideInstance(
      SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return proxyProvideGoToCondoUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SplashModule_ProvideGoToCondoUserCaseFactory create(
      SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SplashModule_ProvideGoToCondoUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static GoToCondoUserCase proxyProvideGoToCondoUserCase(
      SplashModule instance, AuthenticationRepository authenticationRepository) {
    // If provideGoToCondoUserCase returns null, checkNotNull throws a NullPointerException
    // carrying this message.
    return Preconditions.checkNotNull(
        instance.provideGoToCondoUserCase(authenticationRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
