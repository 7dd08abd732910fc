/*
 * Assigns the view model field of a WorkspaceActivity. injectMembers pulls a value from the held
 * provider. The static injectViewModel takes a view model the caller already built, which is how
 * the navigation component uses it.
 */
package br.welvora.app.workspace;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkspaceActivity_MembersInjector implements MembersInjector<WorkspaceActivity> {
  private final Provider<WorkspaceViewModel> viewModelProvider;

  public WorkspaceActivity_MembersInjector(Provider<WorkspaceViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<WorkspaceActivity> create(
      Provider<WorkspaceViewModel> viewModelProvider) {
    return new WorkspaceActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(WorkspaceActivity instance) {
    // The provider is asked again on every injection. Two activities share a view model only if
    // the provider returns the same object.
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(WorkspaceActivity instance, WorkspaceViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
