/*
 * Supplies a SelectCondoRemoteDataSource to Dagger by giving a CondoService to
 * AuthenticationModule.provideSelectCondoRemoteDataSource. The CondoService provider is stored at
 * construction and resolved on each get(), and the service it returns is passed straight to the
 * module method. The module's result is null-checked and never cached, so each call yields
 * whatever the module returns at that moment.
 */
package br.welvora.app.authentication;

import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource;
import br.welvora.app.rest.api.CondoService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory implements Factory<SelectCondoRemoteDataSource> {
  private final AuthenticationModule module;

  private final Provider<CondoService> condoServiceProvider;

  public AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory(AuthenticationModule module,
      Provider<CondoService> condoServiceProvider) {
    this.module = module;
    this.condoServiceProvider = condoServiceProvider;
  }

  @Override
  public SelectCondoRemoteDataSource get() {
    return
        provideInstance(
            module, condoServiceProvider);
  }

  public static SelectCondoRemoteDataSource provideInstance(AuthenticationModule module,
      Provider<CondoService> condoServiceProvider) {
    // condoServiceProvider.get() is evaluated before the module call, so a failing provider stops
    // the request before any data source is built.
    return
        proxyProvideSelectCondoRemoteDataSource(
            module, condoServiceProvider.get());
  }

  public static AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory create(AuthenticationModule module,
      Provider<CondoService> condoServiceProvider) {
    return new AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory(module, condoServiceProvider);
  }

  /** Proxies {@link AuthenticationModule#provideSelectCondoRemoteDataSource(CondoService)}. */
  public static SelectCondoRemoteDataSource proxyProvideSelectCondoRemoteDataSource(
      AuthenticationModule instance,
      CondoService condoService) {
    // Rejects a null return with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        instance.provideSelectCondoRemoteDataSource(condoService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
