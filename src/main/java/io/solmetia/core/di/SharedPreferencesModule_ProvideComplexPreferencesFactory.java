/*
 * Supplies ComplexPreferences to the Dagger graph: get and the static provideInstance both route
 * through proxyProvideComplexPreferences, which calls the held SharedPreferencesModule and rejects
 * a null result. Each get calls the module method again, so any caching is left to the module.
 */
package io.solmetia.core.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.util.preferences.ComplexPreferences;

public final class SharedPreferencesModule_ProvideComplexPreferencesFactory implements Factory<ComplexPreferences> {
  private final SharedPreferencesModule module;

  public SharedPreferencesModule_ProvideComplexPreferencesFactory(SharedPreferencesModule module) {
    this.module = module;
  }

  @Override
  public ComplexPreferences get() {
    return provideInstance(module);
  }

  public static ComplexPreferences provideInstance(SharedPreferencesModule module) {
    return proxyProvideComplexPreferences(module);
  }

  public static SharedPreferencesModule_ProvideComplexPreferencesFactory create(
      SharedPreferencesModule module) {
    return new SharedPreferencesModule_ProvideComplexPreferencesFactory(module);
  }

  public static ComplexPreferences proxyProvideComplexPreferences(SharedPreferencesModule instance) {
    // checkNotNull throws NullPointerException with this message when the module returns null, so
    // no injected field receives null.
    return Preconditions.checkNotNull(instance.provideComplexPreferences(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
