/*
 * Dagger member injection for LoginActivity. The component hands it a provider, and each
 * injectMembers call pulls one LoginViewModel from that provider and writes it into the activity's
 * field.
 */
package br.welvora.app.authentication.login;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Assigns LoginActivity.viewModel directly, as the component does for each injected activity.
 */
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<LoginViewModel> viewModelProvider;

  public LoginActivity_MembersInjector(Provider<LoginViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<LoginViewModel> viewModelProvider) {
    return new LoginActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  /**
   * Writes the field directly, so LoginActivity.viewModel must stay visible to this package. Being
   * static, it can also take a view model that did not come from a provider.
   */
  public static void injectViewModel(LoginActivity instance, LoginViewModel viewModel) {
    instance.viewModel = viewModel;
  }
}
