/*
 * Creates WorkspaceViewModel instances from a user context and a navigation repository. The get()
 * method and the static provideInstance pull one value from each provider and pass both to the
 * constructor. newWorkspaceViewModel takes values that are already resolved, for callers that hold
 * them directly.
 */
package br.welvora.app.workspace;

import dagger.internal.Factory;

import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.navigation.NavigationRepository;

import javax.inject.Provider;

public final class WorkspaceViewModel_Factory implements Factory<WorkspaceViewModel> {
  private final Provider<UserContext> userContextProvider;

  private final Provider<NavigationRepository> navigationRepositoryProvider;

  public WorkspaceViewModel_Factory(Provider<UserContext> userContextProvider,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    this.userContextProvider = userContextProvider;
    this.navigationRepositoryProvider = navigationRepositoryProvider;
  }

  @Override
  public WorkspaceViewModel get() {
    // Delegates to the static form so that instance and static callers build the view model the
    // same way.
    return provideInstance(userContextProvider, navigationRepositoryProvider);
  }

  public static WorkspaceViewModel provideInstance(Provider<UserContext> userContextProvider,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    // Both providers are queried on each call, user context first. Successive view models get new
    // or shared dependencies depending on what those providers return.
    return new WorkspaceViewModel(userContextProvider.get(), navigationRepositoryProvider.get());
  }

  public static WorkspaceViewModel_Factory create(Provider<UserContext> userContextProvider,
      Provider<NavigationRepository> navigationRepositoryProvider) {
    return new WorkspaceViewModel_Factory(userContextProvider, navigationRepositoryProvider);
  }

  public static WorkspaceViewModel newWorkspaceViewModel(UserContext userContext,
      NavigationRepository navigationRepository) {
    return new WorkspaceViewModel(userContext, navigationRepository);
  }
}
