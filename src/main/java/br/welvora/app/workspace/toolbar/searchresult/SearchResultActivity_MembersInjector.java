/*
 * Sets the viewModel field of a SearchResultActivity. injectMembers asks the stored provider for a
 * value on each call and passes it to the static injectViewModel. That static method can also be
 * called directly with a view model the caller already has.
 */
package br.welvora.app.workspace.toolbar.searchresult;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchResultActivity_MembersInjector implements MembersInjector<SearchResultActivity> {
  private final Provider<SearchResultViewModel> viewModelProvider;

  public SearchResultActivity_MembersInjector(
      Provider<SearchResultViewModel> viewModelProvider) {
    this.viewModelProvider = viewModelProvider;
  }

  public static MembersInjector<SearchResultActivity> create(
      Provider<SearchResultViewModel> viewModelProvider) {
    return new SearchResultActivity_MembersInjector(viewModelProvider);
  }

  @Override
  public void injectMembers(SearchResultActivity instance) {
    injectViewModel(instance, viewModelProvider.get());
  }

  public static void injectViewModel(SearchResultActivity instance,
      SearchResultViewModel viewModel) {
    // The field is written directly, so it must be visible in this package.
    instance.viewModel = viewModel;
  }
}
