/*
 * Wraps a ShortcutsRemoteDataSource in a ShortcutsRepository through
 * ShortcutsModule.provideShortcutsRepository. The factory holds the module and a data-source
 * provider and resolves the data source on each get(). The static proxy takes a data source that
 * is already resolved; DaggerShortcutsComponent uses it when building the search result view
 * model.
 */
package br.welvora.app.workspace.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.omni.ShortcutsRemoteDataSource;
import io.solmetia.core.data.omni.ShortcutsRepository;

import javax.inject.Provider;

public final class ShortcutsModule_ProvideShortcutsRepositoryFactory implements Factory<ShortcutsRepository> {
  private final ShortcutsModule module;

  private final Provider<ShortcutsRemoteDataSource> shortcutsRemoteDataSourceProvider;

  public ShortcutsModule_ProvideShortcutsRepositoryFactory(ShortcutsModule module,
      Provider<ShortcutsRemoteDataSource> shortcutsRemoteDataSourceProvider) {
    this.module = module;
    this.shortcutsRemoteDataSourceProvider = shortcutsRemoteDataSourceProvider;
  }

  @Override
  public ShortcutsRepository get() {
    return provideInstance(module, shortcutsRemoteDataSourceProvider);
  }

  public static ShortcutsRepository provideInstance(ShortcutsModule module,
      Provider<ShortcutsRemoteDataSource> shortcutsRemoteDataSourceProvider) {
    // Resolving the data source first means any failure in that provider occurs before the
    // repository is made.
    return proxyProvideShortcutsRepository(module, shortcutsRemoteDataSourceProvider.get());
  }

  public static ShortcutsModule_ProvideShortcutsRepositoryFactory create(
      ShortcutsModule module,
      Provider<ShortcutsRemoteDataSource> shortcutsRemoteDataSourceProvider) {
    return new ShortcutsModule_ProvideShortcutsRepositoryFactory(module, shortcutsRemoteDataSourceProvider);
  }

  public static ShortcutsRepository proxyProvideShortcutsRepository(ShortcutsModule instance,
      ShortcutsRemoteDataSource shortcutsRemoteDataSource) {
    // A null repository from the module is reported as NullPointerException here rather than later
    // in the view model.
    return Preconditions.checkNotNull(instance.provideShortcutsRepository(shortcutsRemoteDataSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
