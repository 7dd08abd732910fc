/*
 * Builds CustomizeNavigationViewModel instances from a UserContext provider and a
 * NavigationRepository provider. The get method delegates to provideInstance, which resolves both
 * providers only when it is called. The create method wraps the two providers for later lookups.
 * newCustomizeNavigationViewModel skips the providers when the caller already holds both
 * dependencies.
 */
package br.welvora.app.workspace.navigation.customization;

import dagger.internal.Factory;

import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.navigation.NavigationRepository;

import javax.inject.Provider;

public final class CustomizeNavigationViewModel_Factory implements Factory<CustomizeNavigationViewModel> {
  private final Provider<UserContext> userContextProvider;

  private final Provider<NavigationRepository> navigationRepositoryProvider;

  public CustomizeNavigationViewModel_Factory(Provider<UserContext> userContextProvider,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    this.userContextProvider = userContextProvider;
    this.navigationRepositoryProvider = navigationRepositoryProvider;
  }

  @Override
  public CustomizeNavigationViewModel get() {
    // Providers are resolved at each get, not when the factory is built, so each call may see
    // current bindings.
    return provideInstance(userContextProvider, navigationRepositoryProvider);
  }

  public static CustomizeNavigationViewModel provideInstance(
      Provider<UserContext> userContextProvider,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    // The user context is resolved before the repository because Java evaluates arguments from
    // left to right.
    return new CustomizeNavigationViewModel(userContextProvider.get(), navigationRepositoryProvider.get());
  }

  public static CustomizeNavigationViewModel_Factory create(
      Provider<UserContext> userContextProvider,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    return new CustomizeNavigationViewModel_Factory(userContextProvider, navigationRepositoryProvider);
  }

  /**
   * Takes already resolved dependencies and does no provider lookup.
   */
  public static CustomizeNavigationViewModel newCustomizeNavigationViewModel(
      UserContext userContext, NavigationRepository navigationRepository) {
    return new CustomizeNavigationViewModel(userContext, navigationRepository);
  }
}
