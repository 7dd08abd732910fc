/*
 * Supplies a SelectCondoLocalDataSource to Dagger by passing a ComplexPreferences to
 * AuthenticationModule.provideSelectCondoLocalDataSource. The ComplexPreferences provider is held
 * as a field and resolved on each get(), and the module then builds the data source from it. The
 * splash local data source factory takes the same ComplexPreferences type. Whether the two receive
 * one shared instance depends on the provider passed in, not on this code.
 */
package br.welvora.app.authentication;

import br.welvora.app.authentication.selectcondo.SelectCondoLocalDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.util.preferences.ComplexPreferences;

import javax.inject.Provider;

public final class AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory implements Factory<SelectCondoLocalDataSource> {
  private final AuthenticationModule module;

  private final Provider<ComplexPreferences> complexPreferencesProvider;

  public AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory(AuthenticationModule module,
      Provider<ComplexPreferences> complexPreferencesProvider) {
    this.module = module;
    this.complexPreferencesProvider = complexPreferencesProvider;
  }

  @Override
  public SelectCondoLocalDataSource get() {
    return
        provideInstance(
            module, complexPreferencesProvider);
  }

  public static SelectCondoLocalDataSource provideInstance(AuthenticationModule module,
      Provider<ComplexPreferences> complexPreferencesProvider) {
    // The preferences provider is resolved here on every request, never in the constructor.
    return
        proxyProvideSelectCondoLocalDataSource(
            module, complexPreferencesProvider.get());
  }

  public static AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory create(AuthenticationModule module,
      Provider<ComplexPreferences> complexPreferencesProvider) {
    return new AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory(module, complexPreferencesProvider);
  }

  /** Proxies {@link AuthenticationModule#provideSelectCondoLocalDataSource(ComplexPreferences)}. */
  public static SelectCondoLocalDataSource proxyProvideSelectCondoLocalDataSource(
      AuthenticationModule instance,
      ComplexPreferences complexPreferences) {
    // A null from the module throws a NullPointerException with this message.
    return Preconditions.checkNotNull(
        instance.provideSelectCondoLocalDataSource(complexPreferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
