/*
 * Produces a WorkspaceViewModelFactory from a navigation repository through
 * NavigationDataModule.provideWorkspaceViewModelFactory. get() resolves the repository from its
 * provider, then the static proxy calls the module and null-checks the result.
 */
package br.welvora.app.workspace.di;

import br.welvora.app.workspace.WorkspaceViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.navigation.NavigationRepository;

import javax.inject.Provider;

public final class NavigationDataModule_ProvideWorkspaceViewModelFactoryFactory implements Factory<WorkspaceViewModelFactory> {
  private final NavigationDataModule module;

  private final Provider<NavigationRepository> navigationRepositoryProvider;

  public NavigationDataModule_ProvideWorkspaceViewModelFactoryFactory(NavigationDataModule module,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    this.module = module;
    this.navigationRepositoryProvider = navigationRepositoryProvider;
  }

  @Override
  public WorkspaceViewModelFactory get() {
    return provideInstance(module, navigationRepositoryProvider);
  }

  public static WorkspaceViewModelFactory provideInstance(NavigationDataModule module,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    // The repository provider is queried once for every factory produced.
    return proxyProvideWorkspaceViewModelFactory(module, navigationRepositoryProvider.get());
  }

  public static NavigationDataModule_ProvideWorkspaceViewModelFactoryFactory create(
      NavigationDataModule module,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    return new NavigationDataModule_ProvideWorkspaceViewModelFactoryFactory(module, navigationRepositoryProvider);
  }

  public static WorkspaceViewModelFactory proxyProvideWorkspaceViewModelFactory(
      NavigationDataModule instance, NavigationRepository navigationRepository) {
    // A null result raises NullPointerException here instead of reaching the caller.
    return Preconditions.checkNotNull(instance.provideWorkspaceViewModelFactory(navigationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
