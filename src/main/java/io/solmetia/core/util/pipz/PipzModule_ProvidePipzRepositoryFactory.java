/*
 * Builds a PipzRepository for the Dagger graph from an email String and a PipzService, each
 * fetched from its Provider when get runs. The values go to PipzModule.providePipzRepository
 * through the static proxy method, which rejects a null repository with a NullPointerException.
 * Because the providers are read on every get, each call may see fresh values.
 */
package io.solmetia.core.util.pipz;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PipzModule_ProvidePipzRepositoryFactory implements Factory<PipzRepository> {
  private final PipzModule module;

  private final Provider<String> emailProvider;

  private final Provider<PipzService> serviceProvider;

  public PipzModule_ProvidePipzRepositoryFactory(PipzModule module,
      Provider<String> emailProvider, Provider<PipzService> serviceProvider) {
    this.module = module;
    this.emailProvider = emailProvider;
    this.serviceProvider = serviceProvider;
  }

  @Override
  public PipzRepository get() {
    return provideInstance(module, emailProvider, serviceProvider);
  }

  public static PipzRepository provideInstance(PipzModule module, Provider<String> emailProvider,
      Provider<PipzService> serviceProvider) {
    // Both providers are resolved before the module call, email first and service second, so a
    // failure in either stops the repository from being built.
    return proxyProvidePipzRepository(module, emailProvider.get(), serviceProvider.get());
  }

  public static PipzModule_ProvidePipzRepositoryFactory create(PipzModule module,
      Provider<String> emailProvider, Provider<PipzService> serviceProvider) {
    return new PipzModule_ProvidePipzRepositoryFactory(module, emailProvider, serviceProvider);
  }

  public static PipzRepository proxyProvidePipzRepository(PipzModule instance, String email,
      PipzService pipzService) {
    return Preconditions.checkNotNull(instance.providePipzRepository(email, pipzService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
