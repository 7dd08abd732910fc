/*
 * Sets the viewModel field of a CustomizeNavigationActivity from a Provider. The create method
 * wraps the provider, and injectMembers asks it for a value on each call. The static
 * injectViewModel does the actual field write, so a caller that already holds a view model can
 * skip the provider.
 */
package br.welvora.app.workspace.navigation.customization;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CustomizeNavigationActivity_MembersInjector implements MembersInjector<CustomizeNavigationActivity> {
  private final Provider<CustomizeNavigationViewModel> viewModelProvider;

  public CustomizeNavigationActivity_MembersInjector(
      Provider<CustomizeNavigationViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<CustomizeNavigationActivity> create(
      Provider<CustomizeNavigationViewModel> viewModelProvider) {
    return new CustomizeNavigationActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(CustomizeNavigationActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(CustomizeNavigationActivity instance,
      CustomizeNavigationViewModel viewModel) {
    // The field is written directly, so it must be visible in this package.
    instance.viewModel = viewModel;
  }
}
