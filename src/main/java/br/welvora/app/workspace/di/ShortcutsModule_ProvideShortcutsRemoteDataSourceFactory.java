/*
 * Builds the shortcuts remote data source around a ShortcutService through
 * ShortcutsModule.provideShortcutsRemoteDataSource. get() resolves the service from its provider
 * before calling the static proxy. DaggerShortcutsComponent skips the provider and passes a
 * service it has just obtained from the module.
 */
package br.welvora.app.workspace.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.ShortcutService;
import io.solmetia.core.data.omni.ShortcutsRemoteDataSource;

import javax.inject.Provider;

public final class ShortcutsModule_ProvideShortcutsRemoteDataSourceFactory implements Factory<ShortcutsRemoteDataSource> {
  private final ShortcutsModule module;

  private final Provider<ShortcutService> shortcutServiceProvider;

  public ShortcutsModule_ProvideShortcutsRemoteDataSourceFactory(ShortcutsModule module,
      Provider<ShortcutService> shortcutServiceProvider) {
    this.module = module;
    this.shortcutServiceProvider = shortcutServiceProvider;
  }

  @Override
  public ShortcutsRemoteDataSource get() {
    return provideInstance(module, shortcutServiceProvider);
  }

  public static ShortcutsRemoteDataSource provideInstance(ShortcutsModule module,
      Provider<ShortcutService> shortcutServiceProvider) {
    // The service is fetched anew on each call before the module method runs.
    return proxyProvideShortcutsRemoteDataSource(module, shortcutServiceProvider.get());
  }

  public static ShortcutsModule_ProvideShortcutsRemoteDataSourceFactory create(
      ShortcutsModule module, Provider<ShortcutService> shortcutServiceProvider) {
    return new ShortcutsModule_ProvideShortcutsRemoteDataSourceFactory(module, shortcutServiceProvider);
  }

  public static ShortcutsRemoteDataSource proxyProvideShortcutsRemoteDataSource(
      ShortcutsModule instance, ShortcutService service) {
    // Throws NullPointerException with this message if the module yields null.
    return Preconditions.checkNotNull(instance.provideShortcutsRemoteDataSource(service), "Cannot return null from a non-@Nullable @Provides method");
  }
}
