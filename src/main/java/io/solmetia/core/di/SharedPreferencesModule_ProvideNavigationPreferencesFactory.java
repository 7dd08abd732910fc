/*
 * Supplies the navigation SharedPreferences to the Dagger graph by delegating to
 * SharedPreferencesModule.provideNavigationPreferences. The instance get, the static
 * provideInstance and the static proxy method form one chain, and create wraps a module for later
 * get calls. Each get calls the module anew.
 */
package io.solmetia.core.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SharedPreferencesModule_ProvideNavigationPreferencesFactory implements Factory<SharedPreferences> {
  private final SharedPreferencesModule module;

  public SharedPreferencesModule_ProvideNavigationPreferencesFactory(SharedPreferencesModule module) {
    this.module = module;
  }

  @Override
  public SharedPreferences get() {
    return provideInstance(module);
  }

  public static SharedPreferences provideInstance(SharedPreferencesModule module) {
    return proxyProvideNavigationPreferences(module);
  }

  public static SharedPreferencesModule_ProvideNavigationPreferencesFactory create(
      SharedPreferencesModule module) {
    return new SharedPreferencesModule_ProvideNavigationPreferencesFactory(module);
  }

  public static SharedPreferences proxyProvideNavigationPreferences(
      SharedPreferencesModule instance) {
    // A null from the module becomes a NullPointerException here, so consumers never receive a
    // null SharedPreferences.
    return Preconditions.checkNotNull(instance.provideNavigationPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
