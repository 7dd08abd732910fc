/*
 * Supplies the condo id string from ResidentSelectorModule.provideCondoId, and fails if the module
 * returns null.
 */
package br.welvora.app.widget.residentselector.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResidentSelectorModule_ProvideCondoIdFactory implements Factory<String> {
  private final ResidentSelectorModule module;

  public ResidentSelectorModule_ProvideCondoIdFactory(ResidentSelectorModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideInstance(module);
  }

  public static String provideInstance(ResidentSelectorModule module) {
    return proxyProvideCondoId(module);
  }

  public static ResidentSelectorModule_ProvideCondoIdFactory create(
      ResidentSelectorModule module) {
    return new ResidentSelectorModule_ProvideCondoIdFactory(module);
  }

  /**
   * Preconditions.checkNotNull throws a NullPointerException with this message when provideCondoId
   * returns null, so callers always receive a non-null id.
   */
  public static String proxyProvideCondoId(ResidentSelectorModule instance) {
    return Preconditions.checkNotNull(instance.provideCondoId(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
