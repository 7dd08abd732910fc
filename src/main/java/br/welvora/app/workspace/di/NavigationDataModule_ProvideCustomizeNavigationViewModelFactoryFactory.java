/*
 * Produces a CustomizeNavigationViewModelFactory by passing a navigation repository to
 * NavigationDataModule.provideCustomizeNavigationViewModelFactory. get() and the static
 * provideInstance resolve the repository from its provider first.
 * proxyProvideCustomizeNavigationViewModelFactory accepts a repository that is already resolved
 * and is the one place the module method is called.
 */
package br.welvora.app.workspace.di;

import br.welvora.app.workspace.navigation.customization.CustomizeNavigationViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.navigation.NavigationRepository;

import javax.inject.Provider;

public final class NavigationDataModule_ProvideCustomizeNavigationViewModelFactoryFactory implements Factory<CustomizeNavigationViewModelFactory> {
  private final NavigationDataModule module;

  private final Provider<NavigationRepository> navigationRepositoryProvider;

  public NavigationDataModule_ProvideCustomizeNavigationViewModelFactoryFactory(
      NavigationDataModule module,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    this.module = module;
    this.navigationRepositoryProvider = navigationRepositoryProvider;
  }

  @Override
  public CustomizeNavigationViewModelFactory get() {
    return provideInstance(module, navigationRepositoryProvider);
  }

  public static CustomizeNavigationViewModelFactory provideInstance(NavigationDataModule module,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    // The repository is resolved on every call, so each factory produced may wrap a different
    // repository unless the provider returns the same one.
    return proxyProvideCustomizeNavigationViewModelFactory(module, navigationRepositoryProvider.get());
  }

  public static NavigationDataModule_ProvideCustomizeNavigationViewModelFactoryFactory create(
      NavigationDataModule module,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    return new NavigationDataModule_ProvideCustomizeNavigationViewModelFactoryFactory(module, navigationRepositoryProvider);
  }

  public static CustomizeNavigationViewModelFactory proxyProvideCustomizeNavigationViewModelFactory(
      NavigationDataModule instance, NavigationRepository navigationRepository) {
    // A null from the module method becomes a NullPointerException carrying this message, so
    // callers never receive null.
    return Preconditions.checkNotNull(instance.provideCustomizeNavigationViewModelFactory(navigationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
