/*
 * Builds a CoreComponent that provides nothing. The builder ignores the SharedPreferencesModule it
 * is given, build and create each return a new component, and inject does nothing to the
 * application.
 */
package br.welvora.app.di;

import br.welvora.app.WelvoRaApplication;

import io.solmetia.core.di.SharedPreferencesModule;

public final class DaggerCoreComponent implements CoreComponent {
  private DaggerCoreComponent(Builder builder) {
  }

  public static CoreComponent.Builder builder() {
    return new Builder();
  }

  public static CoreComponent create() {
    return new Builder().build();
  }

  @Override
  public void inject(WelvoRaApplication application) {
  }

  private static final class Builder implements CoreComponent.Builder {
    private Builder() {}

    @Override
    public DaggerCoreComponent.Builder sharedPreferencesModule(SharedPreferencesModule module) {
      return this;
    }

    @Override
    public CoreComponent build() {
      return new DaggerCoreComponent(this);
    }
  }
}
