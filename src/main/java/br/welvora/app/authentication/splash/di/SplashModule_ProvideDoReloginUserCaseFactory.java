/*
 * Supplies DoReloginUserCase to Dagger by passing one AuthenticationRepository to
 * SplashModule.provideDoReloginUserCase. Each get() resolves the repository provider through
 * provideInstance. proxyProvideDoReloginUserCase then calls the module and throws if it returns
 * null. DaggerSplashComponent does not use a factory object; it calls that proxy method directly
 * with its cached repository.
 */
package br.welvora.app.authentication.splash.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.DoReloginUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SplashModule_ProvideDoReloginUserCaseFactory implements Factory<DoReloginUserCase> {
  private final SplashModule module;

  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SplashModule_ProvideDoReloginUserCaseFactory(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public DoReloginUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static DoReloginUserCase provideInstance(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return proxyProvideDoReloginUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SplashModule_ProvideDoReloginUserCaseFactory create(SplashModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SplashModule_ProvideDoReloginUserCaseFactory(module, authenticationRepositoryProvider);
  }

  /**
   * The method is static, so a caller that already holds a repository can skip the provider
   * lookup. A null module throws NullPointerException before the null check on the result runs.
   */
  public static DoReloginUserCase proxyProvideDoReloginUserCase(SplashModule instance,
      AuthenticationRepository authenticationRepository) {
    return Preconditions.checkNotNull(instance.provideDoReloginUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
