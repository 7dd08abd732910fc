/*
 * Supplies PipzService to the Dagger graph: get forwards through provideInstance to
 * proxyProvidePipzService, which calls PipzModule.providePipzService and throws
 * NullPointerException on null. The repository factory takes a PipzService through a Provider of
 * this type.
 */
package io.solmetia.core.util.pipz;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PipzModule_ProvidePipzServiceFactory implements Factory<PipzService> {
  private final PipzModule module;

  public PipzModule_ProvidePipzServiceFactory(PipzModule module) {
    this.module = module;
  }

  @Override
  public PipzService get() {
    return provideInstance(module);
  }

  public static PipzService provideInstance(PipzModule module) {
    return proxyProvidePipzService(module);
  }

  public static PipzModule_ProvidePipzServiceFactory create(PipzModule module) {
    return new PipzModule_ProvidePipzServiceFactory(module);
  }

  public static PipzService proxyProvidePipzService(PipzModule instance) {
    return Preconditions.checkNotNull(instance.providePipzService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
