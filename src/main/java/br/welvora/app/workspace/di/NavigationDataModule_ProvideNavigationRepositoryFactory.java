/*
 * Turns a NavigationLocalDataSource into a NavigationRepository by calling
 * NavigationDataModule.provideNavigationRepository. The factory form keeps the module and a
 * data-source provider and resolves the data source on each get(). The static proxy takes a data
 * source that is already resolved; DaggerNavigationComponent uses it after building its own data
 * source.
 */
package br.welvora.app.workspace.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.navigation.NavigationLocalDataSource;
import io.solmetia.core.data.navigation.NavigationRepository;

import javax.inject.Provider;

public final class NavigationDataModule_ProvideNavigationRepositoryFactory implements Factory<NavigationRepository> {
  private final NavigationDataModule module;

  private final Provider<NavigationLocalDataSource> navigationLocalDataSourceProvider;

  public NavigationDataModule_ProvideNavigationRepositoryFactory(NavigationDataModule module,
      Provider<NavigationLocalDataSource> navigationLocalDataSourceProvider) {
    this.module = module;
    this.navigationLocalDataSourceProvider = navigationLocalDataSourceProvider;
  }

  @Override
  public NavigationRepository get() {
    return provideInstance(module, navigationLocalDataSourceProvider);
  }

  public static NavigationRepository provideInstance(NavigationDataModule module,
      Provider<NavigationLocalDataSource> navigationLocalDataSourceProvider) {
    // Each call resolves the data source first, so an error from that provider surfaces before the
    // module method runs.
    return proxyProvideNavigationRepository(module, navigationLocalDataSourceProvider.get());
  }

  public static NavigationDataModule_ProvideNavigationRepositoryFactory create(
      NavigationDataModule module,
      Provider<NavigationLocalDataSource> navigationLocalDataSourceProvider) {
    return new NavigationDataModule_ProvideNavigationRepositoryFactory(module, navigationLocalDataSourceProvider);
  }

  public static NavigationRepository proxyProvideNavigationRepository(NavigationDataModule instance,
      NavigationLocalDataSource navigationLocalDataSource) {
    // The null check keeps a missing repository from reaching the view models; it fails here with
    // NullPointerException instead.
    return Preconditions.checkNotNull(instance.provideNavigationRepository(navigationLocalDataSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
