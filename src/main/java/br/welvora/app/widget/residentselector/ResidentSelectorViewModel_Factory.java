/*
 * Builds ResidentSelectorViewModel from a repository provider and a condo id provider, calling
 * both providers on every get(), so each call yields a new view model.
 */
package br.welvora.app.widget.residentselector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResidentSelectorViewModel_Factory implements Factory<ResidentSelectorViewModel> {
  private final Provider<ResidentSelectorRepository> repositoryProvider;

  private final Provider<String> condoIdProvider;

  public ResidentSelectorViewModel_Factory(Provider<ResidentSelectorRepository> repositoryProvider,
      Provider<String> condoIdProvider) {
    this.repositoryProvider = repositoryProvider;
    this.condoIdProvider = condoIdProvider;
  }

  @Override
  public ResidentSelectorViewModel get() {
    return provideInstance(repositoryProvider, condoIdProvider);
  }

  /**
   * Resolves the repository before the condo id, then passes both to the constructor.
   */
  public static ResidentSelectorViewModel provideInstance(
      Provider<ResidentSelectorRepository> repositoryProvider, Provider<String> condoIdProvider) {
    return new ResidentSelectorViewModel(repositoryProvider.get(), condoIdProvider.get());
  }

  /**
   * Wraps the providers without calling them; nothing is resolved until get().
   */
  public static ResidentSelectorViewModel_Factory create(
      Provider<ResidentSelectorRepository> repositoryProvider, Provider<String> condoIdProvider) {
    return new ResidentSelectorViewModel_Factory(repositoryProvider, condoIdProvider);
  }

  /**
   * Builds a view model from values already in hand, skipping the providers.
   */
  public static ResidentSelectorViewModel newResidentSelectorViewModel(
      ResidentSelectorRepository repository, String condoId) {
    return new ResidentSelectorViewModel(repository, condoId);
  }
}
