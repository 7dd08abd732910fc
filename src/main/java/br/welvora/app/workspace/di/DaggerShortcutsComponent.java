/*
 * Supplies the search result screen with its view model through a chain of ShortcutsModule provide
 * methods: service, then remote data source, then repository, then SearchResultViewModel. The
 * module is the only state. Each inject call rebuilds the whole chain, so no repository or service
 * is shared between injections.
 */
package br.welvora.app.workspace.di;

import br.welvora.app.workspace.toolbar.searchresult.SearchResultActivity;
import br.welvora.app.workspace.toolbar.searchresult.SearchResultActivity_MembersInjector;
import br.welvora.app.workspace.toolbar.searchresult.SearchResultViewModel;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import io.solmetia.core.data.omni.ShortcutsRemoteDataSource;
import io.solmetia.core.data.omni.ShortcutsRepository;

public final class DaggerShortcutsComponent implements ShortcutsComponent {
  private ShortcutsModule shortcutsModule;

  private DaggerShortcutsComponent(Builder builder) {
    initialize(builder);
  }

  public static ShortcutsComponent.Builder builder() {
    return new Builder();
  }

  /**
   * No setter in this Builder assigns the module, so both create and builder().build() end with a
   * default ShortcutsModule.
   */
  public static ShortcutsComponent create() {
    return new Builder().build();
  }

  private ShortcutsRemoteDataSource getShortcutsRemoteDataSource() {
    // The service is obtained first and handed to the data-source method; this order mirrors the
    // dependency chain.
    return ShortcutsModule_ProvideShortcutsRemoteDataSourceFactory.proxyProvideShortcutsRemoteDataSource(shortcutsModule, ShortcutsModule_ProvideShortcutsServiceFactory.proxyProvideShortcutsService(shortcutsModule));
  }

  private ShortcutsRepository getShortcutsRepository() {
    return ShortcutsModule_ProvideShortcutsRepositoryFactory.proxyProvideShortcutsRepository(shortcutsModule, getShortcutsRemoteDataSource());
  }

  private SearchResultViewModel getSearchResultViewModel() {
    return new SearchResultViewModel(getShortcutsRepository());
  }

  private void initialize(final Builder builder) {
    this.shortcutsModule = builder.shortcutsModule;
  }

  @Override
  public void inject(SearchResultActivity searchResultActivity) {
    injectSearchResultActivity(searchResultActivity);
  }

  @CanIgnoreReturnValue
  private SearchResultActivity injectSearchResultActivity(SearchResultActivity instance) {
    SearchResultActivity_MembersInjector.injectViewModel(instance, getSearchResultViewModel());
    return instance;
  }

  private static final class Builder implements ShortcutsComponent.Builder {
    private ShortcutsModule shortcutsModule;

    @Override
    public ShortcutsComponent build() {
      // A missing module is created with its no-argument constructor here instead of failing,
      // unlike the navigation component.
      if (shortcutsModule == null) {
        this.shortcutsModule = new ShortcutsModule();
      }
      return new DaggerShortcutsComponent(this);
    }
  }
}
