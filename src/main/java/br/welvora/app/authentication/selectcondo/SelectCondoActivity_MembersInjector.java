/*
 * Sets the view model field of a SelectCondoActivity. injectMembers takes the value from a stored
 * provider, and the static injectViewModel takes a ready view model. The component in the di
 * package uses the static form with a view model it builds itself.
 */
package br.welvora.app.authentication.selectcondo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SelectCondoActivity_MembersInjector implements MembersInjector<SelectCondoActivity> {
  private final Provider<SelectCondoViewModel> viewModelProvider;

  public SelectCondoActivity_MembersInjector(Provider<SelectCondoViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<SelectCondoActivity> create(
      Provider<SelectCondoViewModel> viewModelProvider) {
    return new SelectCondoActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(SelectCondoActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(SelectCondoActivity instance,
      SelectCondoViewModel viewModel) {
    // The field is written directly from other classes in the package, so it must not be private.
    instance.viewModel = viewModel;
  }
}
