/*
 * Supplies a LoginLocalDataSource to Dagger through
 * AuthenticationModule.provideSplashLocalDataSource, passing it a ComplexPreferences. The class
 * and methods use the splash name, but the type produced is LoginLocalDataSource, as declared in
 * Factory<LoginLocalDataSource>. That is the type both AuthenticationRepository factories take in
 * their third slot. Each get() resolves the preferences provider, calls the module and null-checks
 * the result.
 */
package br.welvora.app.authentication;

import br.welvora.app.authentication.splash.LoginLocalDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.util.preferences.ComplexPreferences;

import javax.inject.Provider;

public final class AuthenticationModule_ProvideSplashLocalDataSourceFactory implements Factory<LoginLocalDataSource> {
  private final AuthenticationModule module;

  private final Provider<ComplexPreferences> complexPreferencesProvider;

  public AuthenticationModule_ProvideSplashLocalDataSourceFactory(AuthenticationModule module,
      Provider<ComplexPreferences> complexPreferencesProvider) {
    this.module = module;
    this.complexPreferencesProvider = complexPreferencesProvider;
  }

  @Override
  public LoginLocalDataSource get() {
    return
        provideInstance(
            module, complexPreferencesProvider);
  }

  public static LoginLocalDataSource provideInstance(AuthenticationModule module,
      Provider<ComplexPreferences> complexPreferencesProvider) {
    // The preferences provider is resolved on each call, and its value is handed to the proxy.
    return
        proxyProvideSplashLocalDataSource(
            module, complexPreferencesProvider.get());
  }

  public static AuthenticationModule_ProvideSplashLocalDataSourceFactory create(AuthenticationModule module,
      Provider<ComplexPreferences> complexPreferencesProvider) {
    return new AuthenticationModule_ProvideSplashLocalDataSourceFactory(module, complexPreferencesProvider);
  }

  /** Proxies {@link AuthenticationModule#provideSplashLocalDataSource(ComplexPreferences)}. */
  public static LoginLocalDataSource proxyProvideSplashLocalDataSource(
      AuthenticationModule instance,
      ComplexPreferences complexPreferences) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideSplashLocalDataSource(complexPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
