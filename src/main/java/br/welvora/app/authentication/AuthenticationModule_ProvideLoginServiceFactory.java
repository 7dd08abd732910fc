/*
 * Supplies a LoginService to Dagger by calling AuthenticationModule.provideLoginService, which
 * needs no other dependency. get() forwards to provideInstance and then to the proxy, where a null
 * return is turned into a NullPointerException. No result is kept, so repeated get() calls reach
 * the module each time.
 */
package br.welvora.app.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.LoginService;

public final class AuthenticationModule_ProvideLoginServiceFactory implements Factory<LoginService> {
  private final AuthenticationModule module;

  public AuthenticationModule_ProvideLoginServiceFactory(AuthenticationModule module) {
    this.module = module;
  }

  @Override
  public LoginService get() {
    return
        provideInstance(
            module);
  }

  public static LoginService provideInstance(AuthenticationModule module) {
    return
        proxyProvideLoginService(
            module);
  }

  public static AuthenticationModule_ProvideLoginServiceFactory create(AuthenticationModule module) {
    // Creates the factory without touching the module method.
    return new AuthenticationModule_ProvideLoginServiceFactory(module);
  }

  /** Proxies {@link AuthenticationModule#provideLoginService()}. */
  public static LoginService proxyProvideLoginService(
      AuthenticationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLoginService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
