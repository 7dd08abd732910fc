/*
 * Supplies ResidentsService by calling ResidentSelectorModule.provideResidentsService each time
 * get() runs, throwing if the module returns null.
 */
package br.welvora.app.widget.residentselector.di;

import br.welvora.app.rest.api.ResidentsService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ResidentSelectorModule_ProvideResidentsServiceFactory implements Factory<ResidentsService> {
  private final ResidentSelectorModule module;

  public ResidentSelectorModule_ProvideResidentsServiceFactory(ResidentSelectorModule module) {
    this.module = module;
  }

  @Override
  public ResidentsService get() {
    return provideInstance(module);
  }

  public static ResidentsService provideInstance(ResidentSelectorModule module) {
    return proxyProvideResidentsService(module);
  }

  public static ResidentSelectorModule_ProvideResidentsServiceFactory create(
      ResidentSelectorModule module) {
    return new ResidentSelectorModule_ProvideResidentsServiceFactory(module);
  }

  /**
   * Public and static so DaggerResidentSelectorComponent can call it directly on its module; a
   * null result becomes a NullPointerException with the message below.
   */
  public static ResidentsService proxyProvideResidentsService(ResidentSelectorModule instance) {
    return Preconditions.checkNotNull(instance.provideResidentsService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
