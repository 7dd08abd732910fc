/*
 * Supplies a CondoService to Dagger by calling AuthenticationModule.provideCondoService, which
 * takes no dependencies. get() routes through provideInstance to the proxy, which rejects a null
 * result. Nothing is cached, so each get() calls the module again.
 */
package br.welvora.app.authentication;

import br.welvora.app.rest.api.CondoService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthenticationModule_ProvideCondoServiceFactory implements Factory<CondoService> {
  private final AuthenticationModule module;

  public AuthenticationModule_ProvideCondoServiceFactory(AuthenticationModule module) {
    this.module = module;
  }

  @Override
  public CondoService get() {
    return
        provideInstance(
            module);
  }

  public static CondoService provideInstance(AuthenticationModule module) {
    return
        proxyProvideCondoService(
            module);
  }

  public static AuthenticationModule_ProvideCondoServiceFactory create(AuthenticationModule module) {
    return new AuthenticationModule_ProvideCondoServiceFactory(module);
  }

  /** Proxies {@link AuthenticationModule#provideCondoService()}. */
  public static CondoService proxyProvideCondoService(
      AuthenticationModule instance) {
    // A null from the module becomes a NullPointerException with this message instead of reaching
    // the caller.
    return Preconditions.checkNotNull(
        instance.provideCondoService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
