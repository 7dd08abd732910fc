/*
 * Sets the viewModel field on a ResidentSelectorDialogFragment. injectMembers takes a value from
 * the provider on every call, and the static injectViewModel lets a component supply a view model
 * it built itself.
 */
package br.welvora.app.widget.residentselector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResidentSelectorDialogFragment_MembersInjector implements MembersInjector<ResidentSelectorDialogFragment> {
  private final Provider<ResidentSelectorViewModel> viewModelProvider;

  public ResidentSelectorDialogFragment_MembersInjector(
      Provider<ResidentSelectorViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<ResidentSelectorDialogFragment> create(
      Provider<ResidentSelectorViewModel> viewModelProvider) {
    return new ResidentSelectorDialogFragment_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(ResidentSelectorDialogFragment instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  /**
   * Assigns the field directly, so viewModel must stay reachable from this package; an existing
   * value is overwritten.
   */
  public static void injectViewModel(ResidentSelectorDialogFragment instance,
      ResidentSelectorViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
