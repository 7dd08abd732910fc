/*
 * Sets the viewModel field on a ResidentSelectorActivity. injectMembers takes a value from the
 * provider on each call, while the static injectViewModel lets a component pass in a view model it
 * has already built.
 */
package br.welvora.app.widget.residentselector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResidentSelectorActivity_MembersInjector implements MembersInjector<ResidentSelectorActivity> {
  private final Provider<ResidentSelectorViewModel> viewModelProvider;

  public ResidentSelectorActivity_MembersInjector(
      Provider<ResidentSelectorViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<ResidentSelectorActivity> create(
      Provider<ResidentSelectorViewModel> viewModelProvider) {
    return new ResidentSelectorActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(ResidentSelectorActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  /**
   * Writes the field directly, so viewModel must stay visible to this package.
   */
  public static void injectViewModel(ResidentSelectorActivity instance,
      ResidentSelectorViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
