/*
 * Produces a SearchResultViewModelFactory by giving a shortcuts repository to
 * ShortcutsModule.provideSearchResultViewModelFactory. The factory instance holds the module and a
 * repository provider. get() resolves the repository and hands it to the static proxy, which
 * callers that already hold a repository can also use.
 */
package br.welvora.app.workspace.di;

import br.welvora.app.workspace.toolbar.searchresult.SearchResultViewModelFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.omni.ShortcutsRepository;

import javax.inject.Provider;

public final class ShortcutsModule_ProvideSearchResultViewModelFactoryFactory implements Factory<SearchResultViewModelFactory> {
  private final ShortcutsModule module;

  private final Provider<ShortcutsRepository> shortcutsRepositoryProvider;

  public ShortcutsModule_ProvideSearchResultViewModelFactoryFactory(ShortcutsModule module,
      Provider<ShortcutsRepository> shortcutsRepositoryProvider) {
    this.module = module;
    this.shortcutsRepositoryProvider = shortcutsRepositoryProvider;
  }

  @Override
  public SearchResultViewModelFactory get() {
    return provideInstance(module, shortcutsRepositoryProvider);
  }

  public static SearchResultViewModelFactory provideInstance(ShortcutsModule module,
      Provider<ShortcutsRepository> shortcutsRepositoryProvider) {
    // The repository is resolved on every call, so successive factories share a repository only if
    // the provider returns the same one.
    return proxyProvideSearchResultViewModelFactory(module, shortcutsRepositoryProvider.get());
  }

  public static ShortcutsModule_ProvideSearchResultViewModelFactoryFactory create(
      ShortcutsModule module, Provider<ShortcutsRepository> shortcutsRepositoryProvider) {
    return new ShortcutsModule_ProvideSearchResultViewModelFactoryFactory(module, shortcutsRepositoryProvider);
  }

  public static SearchResultViewModelFactory proxyProvideSearchResultViewModelFactory(
      ShortcutsModule instance, ShortcutsRepository shortcutsRepository) {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideSearchResultViewModelFactory(shortcutsRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
