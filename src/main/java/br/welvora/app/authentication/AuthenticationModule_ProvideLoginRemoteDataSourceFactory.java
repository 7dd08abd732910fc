/*
 * Supplies a LoginRemoteDataSource to Dagger by passing a LoginService to
 * AuthenticationModule.provideLoginRemoteDataSource. The LoginService provider is stored and
 * resolved only inside provideInstance. Each get() therefore first obtains a service and then asks
 * the module for a data source built from it. A null result from the module is rejected rather
 * than returned.
 */
package br.welvora.app.authentication;

import br.welvora.app.authentication.login.LoginRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.LoginService;

import javax.inject.Provider;

public final class AuthenticationModule_ProvideLoginRemoteDataSourceFactory implements Factory<LoginRemoteDataSource> {
  private final AuthenticationModule module;

  private final Provider<LoginService> loginServiceProvider;

  public AuthenticationModule_ProvideLoginRemoteDataSourceFactory(AuthenticationModule module,
      Provider<LoginService> loginServiceProvider) {
    this.module = module;
    this.loginServiceProvider = loginServiceProvider;
  }

  @Override
  public LoginRemoteDataSource get() {
    return
        provideInstance(
            module, loginServiceProvider);
  }

  public static LoginRemoteDataSource provideInstance(AuthenticationModule module,
      Provider<LoginService> loginServiceProvider) {
    // loginServiceProvider.get() runs before the module method, so if it throws, the module is
    // never reached.
    return
        proxyProvideLoginRemoteDataSource(
            module, loginServiceProvider.get());
  }

  public static AuthenticationModule_ProvideLoginRemoteDataSourceFactory create(AuthenticationModule module,
      Provider<LoginService> loginServiceProvider) {
    return new AuthenticationModule_ProvideLoginRemoteDataSourceFactory(module, loginServiceProvider);
  }

  /** Proxies {@link AuthenticationModule#provideLoginRemoteDataSource(LoginService)}. */
  public static LoginRemoteDataSource proxyProvideLoginRemoteDataSource(
      AuthenticationModule instance,
      LoginService service) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideLoginRemoteDataSource(service), "Cannot return null from a non-@Nullable @Provides method");
  }
}
