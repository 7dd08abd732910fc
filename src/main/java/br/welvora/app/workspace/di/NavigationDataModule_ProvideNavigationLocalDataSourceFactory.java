/*
 * Creates the navigation local data source from SharedPreferences via
 * NavigationDataModule.provideNavigationLocalDataSource. get() pulls preferences from the held
 * provider and delegates to the static proxy. The navigation component calls that proxy directly
 * with preferences it resolved itself.
 */
package br.welvora.app.workspace.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.navigation.NavigationLocalDataSource;

import javax.inject.Provider;

public final class NavigationDataModule_ProvideNavigationLocalDataSourceFactory implements Factory<NavigationLocalDataSource> {
  private final NavigationDataModule module;

  private final Provider<SharedPreferences> sharedPreferencesProvider;

  public NavigationDataModule_ProvideNavigationLocalDataSourceFactory(NavigationDataModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    this.module = module;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
  }

  @Override
  public NavigationLocalDataSource get() {
    return provideInstance(module, sharedPreferencesProvider);
  }

  public static NavigationLocalDataSource provideInstance(NavigationDataModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    // The preferences are fetched before the module is called, so a failure in that provider stops
    // the call before any data source is made.
    return proxyProvideNavigationLocalDataSource(module, sharedPreferencesProvider.get());
  }

  public static NavigationDataModule_ProvideNavigationLocalDataSourceFactory create(
      NavigationDataModule module,
      Provider<SharedPreferences> sharedPreferencesProvider) {
    return new NavigationDataModule_ProvideNavigationLocalDataSourceFactory(module, sharedPreferencesProvider);
  }

  public static NavigationLocalDataSource proxyProvideNavigationLocalDataSource(
      NavigationDataModule instance, SharedPreferences preferences) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideNavigationLocalDataSource(preferences), "Cannot return null from a non-@Nullable @Provides method");
  }
}
