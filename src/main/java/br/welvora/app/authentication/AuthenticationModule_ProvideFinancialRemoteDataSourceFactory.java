/*
 * Supplies a FinancialRemoteDataSource to Dagger by handing a FinancialService to
 * AuthenticationModule.provideFinancialRemoteDataSource. The FinancialService comes from a
 * provider that is resolved on every get() rather than at construction, so the factory can be
 * created before that dependency is obtained. The module's result is null-checked and not cached.
 */
package br.welvora.app.authentication;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.FinancialService;
import io.solmetia.core.data.financial.FinancialRemoteDataSource;

import javax.inject.Provider;

public final class AuthenticationModule_ProvideFinancialRemoteDataSourceFactory implements Factory<FinancialRemoteDataSource> {
  private final AuthenticationModule module;

  private final Provider<FinancialService> financialServiceProvider;

  public AuthenticationModule_ProvideFinancialRemoteDataSourceFactory(AuthenticationModule module,
      Provider<FinancialService> financialServiceProvider) {
    this.module = module;
    this.financialServiceProvider = financialServiceProvider;
  }

  @Override
  public FinancialRemoteDataSource get() {
    return
        provideInstance(
            module, financialServiceProvider);
  }

  public static FinancialRemoteDataSource provideInstance(AuthenticationModule module,
      Provider<FinancialService> financialServiceProvider) {
    // The service provider is called here, once per request, and the resolved service is then
    // handed to the proxy.
    return
        proxyProvideFinancialRemoteDataSource(
            module, financialServiceProvider.get());
  }

  /**
   * Stores the module and the provider without resolving anything.
   */
  public static AuthenticationModule_ProvideFinancialRemoteDataSourceFactory create(AuthenticationModule module,
      Provider<FinancialService> financialServiceProvider) {
    return new AuthenticationModule_ProvideFinancialRemoteDataSourceFactory(module, financialServiceProvider);
  }

  /** Proxies {@link AuthenticationModule#provideFinancialRemoteDataSource(FinancialService)}. */
  public static FinancialRemoteDataSource proxyProvideFinancialRemoteDataSource(
      AuthenticationModule instance,
      FinancialService service) {
    // Throws a NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideFinancialRemoteDataSource(service), "Cannot return null from a non-@Nullable @Provides method");
  }
}
