/*
 * Supplies a ResidentSelectorViewModelFactory from
 * ResidentSelectorModule.provideResidentSelectorViewModel, given a repository and a condo id.
 * get() resolves the repository provider before the condo id provider and then calls the static
 * proxy, which rejects a null result. create only stores the module and the two providers; nothing
 * is resolved until get().
 */
package br.welvora.app.widget.residentselector.di;

import br.welvora.app.widget.residentselector.ResidentSelectorRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ResidentSelectorModule_ProvideResidentSelectorViewModelFactory implements Factory<ResidentSelectorViewModelFactory> {
  private final ResidentSelectorModule module;

  private final Provider<ResidentSelectorRepository> residentSelectorRepositoryProvider;

  private final Provider<String> condoIdProvider;

  public ResidentSelectorModule_ProvideResidentSelectorViewModelFactory(
      ResidentSelectorModule module,
      Provider<ResidentSelectorRepository> residentSelectorRepositoryProvider,
      Provider<String> condoIdProvider) {
    this.module = module;
    this.residentSelectorRepositoryProvider = residentSelectorRepositoryProvider;
    this.condoIdProvider = condoIdProvider;
  }

  @Override
  public ResidentSelectorViewModelFactory get() {
    return provideInstance(module, residentSelectorRepositoryProvider, condoIdProvider);
  }

  public static ResidentSelectorViewModelFactory provideInstance(ResidentSelectorModule module,
      Provider<ResidentSelectorRepository> residentSelectorRepositoryProvider,
      Provider<String> condoIdProvider) {
    // Argument order matters: the repository comes from the first provider and the condo id from
    // the second, both passed in that order to the module.
    return proxyProvideResidentSelectorViewModel(module, residentSelectorRepositoryProvider.get(), condoIdProvider.get());
  }

  public static ResidentSelectorModule_ProvideResidentSelectorViewModelFactory create(
      ResidentSelectorModule module,
      Provider<ResidentSelectorRepository> residentSelectorRepositoryProvider,
      Provider<String> condoIdProvider) {
    return new ResidentSelectorModule_ProvideResidentSelectorViewModelFactory(module, residentSelectorRepositoryProvider, condoIdProvider);
  }

  /**
   * The module's result is checked for null, and a NullPointerException carrying the message below
   * is thrown instead of returning null.
   */
  public static ResidentSelectorViewModelFactory proxyProvideResidentSelectorViewModel(
      ResidentSelectorModule instance, ResidentSelectorRepository residentSelectorRepository,
      String condoId) {
    return Preconditions.checkNotNull(instance.provideResidentSelectorViewModel(residentSelectorRepository, condoId), "Cannot return null from a non-@Nullable @Provides method");
  }
}
