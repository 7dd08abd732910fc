/*
 * Builds SearchResultViewModel instances that depend only on a ShortcutsRepository. The get method
 * resolves the stored provider through provideInstance each time it is called. The create method
 * wraps a provider for later use.
 */
package br.welvora.app.workspace.toolbar.searchresult;

import dagger.internal.Factory;

import io.solmetia.core.data.omni.ShortcutsRepository;

import javax.inject.Provider;

public final class SearchResultViewModel_Factory implements Factory<SearchResultViewModel> {
  private final Provider<ShortcutsRepository> shortcutsRepositoryProvider;

  public SearchResultViewModel_Factory(Provider<ShortcutsRepository> shortcutsRepositoryProvider) {
    this.shortcutsRepositoryProvider = shortcutsRepositoryProvider;
  }

  @Override
  public SearchResultViewModel get() {
    return provideInstance(shortcutsRepositoryProvider);
  }

  public static SearchResultViewModel provideInstance(
      Provider<ShortcutsRepository> shortcutsRepositoryProvider) {
    // The repository is fetched from the provider at this point, not when the factory is built.
    return new SearchResultViewModel(shortcutsRepositoryProvider.get());
  }

  public static SearchResultViewModel_Factory create(
      Provider<ShortcutsRepository> shortcutsRepositoryProvider) {
    return new SearchResultViewModel_Factory(shortcutsRepositoryProvider);
  }

  /**
   * Builds the view model from a repository the caller already has, without any provider lookup.
   */
  public static SearchResultViewModel newSearchResultViewModel(
      ShortcutsRepository shortcutsRepository) {
    return new SearchResultViewModel(shortcutsRepository);
  }
}
