/*
 * Supplies a FinancialService to Dagger by calling AuthenticationModule.provideFinancialService
 * with no inputs. get(), provideInstance and the proxy form a straight chain, and the proxy turns
 * a null from the module into a NullPointerException. Because nothing is stored, every get()
 * invokes the module method anew.
 */
package br.welvora.app.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.FinancialService;

public final class AuthenticationModule_ProvideFinancialServiceFactory implements Factory<FinancialService> {
  private final AuthenticationModule module;

  public AuthenticationModule_ProvideFinancialServiceFactory(AuthenticationModule module) {
    this.module = module;
  }

  @Override
  public FinancialService get() {
    return
        provideInstance(
            module);
  }

  public static FinancialService provideInstance(AuthenticationModule module) {
    return
        proxyProvideFinancialService(
            module);
  }

  /**
   * Only wraps the module; the module method is not called until get().
   */
  public static AuthenticationModule_ProvideFinancialServiceFactory create(AuthenticationModule module) {
    return new AuthenticationModule_ProvideFinancialServiceFactory(module);
  }

  /** Proxies {@link AuthenticationModule#provideFinancialService()}. */
  public static FinancialService proxyProvideFinancialService(
      AuthenticationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFinancialService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
