/*
 * Supplies a ResidentSelectorRemoteDataSource by passing a ResidentsService, taken from its
 * provider, to ResidentSelectorModule.provideResidentSelectorRemoteDataSource. get() goes through
 * provideInstance, which resolves the service first and then calls the static proxy, so each call
 * asks the provider again and asks the module for another data source. The proxy stays public so a
 * component can pass a service it built itself.
 */
package br.welvora.app.widget.residentselector.di;

import br.welvora.app.rest.api.ResidentsService;
import br.welvora.app.widget.residentselector.ResidentSelectorRemoteDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResidentSelectorModule_ProvideResidentSelectorRemoteDataSourceFactory implements Factory<ResidentSelectorRemoteDataSource> {
  private final ResidentSelectorModule module;

  private final Provider<ResidentsService> residentsServiceProvider;

  public ResidentSelectorModule_ProvideResidentSelectorRemoteDataSourceFactory(
      ResidentSelectorModule module,
      Provider<ResidentsService> residentsServiceProvider) {
    this.module = module;
    this.residentsServiceProvider = residentsServiceProvider;
  }

  @Override
  public ResidentSelectorRemoteDataSource get() {
    return provideInstance(module, residentsServiceProvider);
  }

  public static ResidentSelectorRemoteDataSource provideInstance(ResidentSelectorModule module,
      Provider<ResidentsService> residentsServiceProvider) {
    // The service is requested on every call; whether it is shared depends on the provider passed
    // to create.
    return proxyProvideResidentSelectorRemoteDataSource(module, residentsServiceProvider.get());
  }

  public static ResidentSelectorModule_ProvideResidentSelectorRemoteDataSourceFactory create(
      ResidentSelectorModule module, Provider<ResidentsService> residentsServiceProvider) {
    return new ResidentSelectorModule_ProvideResidentSelectorRemoteDataSourceFactory(module, residentsServiceProvider);
  }

  /**
   * A null result from the module is turned into a NullPointerException with the message below, so
   * callers never receive null.
   */
  public static ResidentSelectorRemoteDataSource proxyProvideResidentSelectorRemoteDataSource(
      ResidentSelectorModule instance, ResidentsService residentsService) {
    return Preconditions.checkNotNull(instance.provideResidentSelectorRemoteDataSource(residentsService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
