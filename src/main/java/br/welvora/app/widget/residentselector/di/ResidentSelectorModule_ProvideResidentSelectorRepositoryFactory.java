/*
 * Supplies a ResidentSelectorRepository by resolving the remote data source from its provider and
 * handing it to ResidentSelectorModule.provideResidentSelectorRepository. get() delegates to
 * provideInstance, which resolves its input and then calls the static proxy; the proxy stands
 * alone so a component that already holds a data source, as DaggerResidentSelectorComponent does,
 * can skip the provider.
 */
package br.welvora.app.widget.residentselector.di;

import br.welvora.app.widget.residentselector.ResidentSelectorRemoteDataSource;
import br.welvora.app.widget.residentselector.ResidentSelectorRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResidentSelectorModule_ProvideResidentSelectorRepositoryFactory implements Factory<ResidentSelectorRepository> {
  private final ResidentSelectorModule module;

  private final Provider<ResidentSelectorRemoteDataSource> residentSelectorRemoteDataSourceProvider;

  public ResidentSelectorModule_ProvideResidentSelectorRepositoryFactory(
      ResidentSelectorModule module,
      Provider<ResidentSelectorRemoteDataSource> residentSelectorRemoteDataSourceProvider) {
    this.module = module;
    this.residentSelectorRemoteDataSourceProvider = residentSelectorRemoteDataSourceProvider;
  }

  @Override
  public ResidentSelectorRepository get() {
    return provideInstance(module, residentSelectorRemoteDataSourceProvider);
  }

  public static ResidentSelectorRepository provideInstance(ResidentSelectorModule module,
      Provider<ResidentSelectorRemoteDataSource> residentSelectorRemoteDataSourceProvider) {
    // The data source provider is called once per repository, so any reuse of data sources depends
    // on that provider.
    return proxyProvideResidentSelectorRepository(module, residentSelectorRemoteDataSourceProvider.get());
  }

  public static ResidentSelectorModule_ProvideResidentSelectorRepositoryFactory create(
      ResidentSelectorModule module,
      Provider<ResidentSelectorRemoteDataSource> residentSelectorRemoteDataSourceProvider) {
    return new ResidentSelectorModule_ProvideResidentSelectorRepositoryFactory(module, residentSelectorRemoteDataSourceProvider);
  }

  /**
   * Preconditions.checkNotNull throws a NullPointerException with the given message when the
   * module returns null for the repository.
   */
  public static ResidentSelectorRepository proxyProvideResidentSelectorRepository(
      ResidentSelectorModule instance,
      ResidentSelectorRemoteDataSource residentSelectorRemoteDataSource) {
    return Preconditions.checkNotNull(instance.provideResidentSelectorRepository(residentSelectorRemoteDataSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
