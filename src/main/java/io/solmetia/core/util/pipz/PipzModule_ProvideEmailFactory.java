/*
 * Supplies a String to the Dagger graph by calling PipzModule.provideEmail on every get. The
 * static proxy throws NullPointerException if the module returns null, so this binding never
 * yields null.
 */
package io.solmetia.core.util.pipz;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PipzModule_ProvideEmailFactory implements Factory<String> {
  private final PipzModule module;

  public PipzModule_ProvideEmailFactory(PipzModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideInstance(module);
  }

  public static String provideInstance(PipzModule module) {
    return proxyProvideEmail(module);
  }

  public static PipzModule_ProvideEmailFactory create(PipzModule module) {
    return new PipzModule_ProvideEmailFactory(module);
  }

  public static String proxyProvideEmail(PipzModule instance) {
    return Preconditions.checkNotNull(instance.provideEmail(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
