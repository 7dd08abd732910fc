/*
 * Builds SelectCondoViewModel instances from five dependencies: four authentication use cases and
 * a PipzRepository. get and provideInstance pull one value from each stored provider per call,
 * while newSelectCondoViewModel takes ready-made objects and create only wraps the providers. The
 * component in the di package calls the view model constructor itself rather than going through
 * this factory.
 */
package br.welvora.app.authentication.selectcondo;

import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase;
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;

import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

/**
 * Holds providers rather than instances, so each get resolves every dependency again before
 * building a view model.
 */
public final class SelectCondoViewModel_Factory implements Factory<SelectCondoViewModel> {
  private final Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider;

  private final Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider;

  private final Provider<GoToCondoUserCase> goToCondoUserCaseProvider;

  private final Provider<FetchFinancialPermissionsUserCase>
      fetchFinancialPermissionsUserCaseProvider;

  private final Provider<PipzRepository> pipzRepositoryProvider;

  public SelectCondoViewModel_Factory(
      Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider,
      Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    this.getLocalCondosUserCaseProvider = getLocalCondosUserCaseProvider;
    this.getRemoteCondosUserCaseProvider = getRemoteCondosUserCaseProvider;
    this.goToCondoUserCaseProvider = goToCondoUserCaseProvider;
    this.fetchFinancialPermissionsUserCaseProvider = fetchFinancialPermissionsUserCaseProvider;
    this.pipzRepositoryProvider = pipzRepositoryProvider;
  }

  @Override
  public SelectCondoViewModel get() {
    // Delegates to the static form so that callers holding providers but no factory object share
    // the same construction path.
    return provideInstance(
        getLocalCondosUserCaseProvider,
        getRemoteCondosUserCaseProvider,
        goToCondoUserCaseProvider,
        fetchFinancialPermissionsUserCaseProvider,
        pipzRepositoryProvider);
  }

  /**
   * Calls get on each provider once per view model, in the constructor's argument order. A
   * provider that creates objects on demand therefore yields new dependencies for every view model
   * built.
   */
  public static SelectCondoViewModel provideInstance(
      Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider,
      Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // Argument order must match the SelectCondoViewModel constructor: local condos, remote condos,
    // go to condo, financial permissions, then the Pipz repository.
    return new SelectCondoViewModel(
        getLocalCondosUserCaseProvider.get(),
        getRemoteCondosUserCaseProvider.get(),
        goToCondoUserCaseProvider.get(),
        fetchFinancialPermissionsUserCaseProvider.get(),
        pipzRepositoryProvider.get());
  }

  /**
   * Stores the providers without calling them, so no dependency is resolved until get.
   */
  public static SelectCondoViewModel_Factory create(
      Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider,
      Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    return new SelectCondoViewModel_Factory(
        getLocalCondosUserCaseProvider,
        getRemoteCondosUserCaseProvider,
        goToCondoUserCaseProvider,
        fetchFinancialPermissionsUserCaseProvider,
        pipzRepositoryProvider);
  }

  /**
   * Uses the given objects as they are, with no provider involved.
   */
  public static SelectCondoViewModel newSelectCondoViewModel(
      GetLocalCondosUserCase getLocalCondosUserCase,
      GetRemoteCondosUserCase getRemoteCondosUserCase,
      GoToCondoUserCase goToCondoUserCase,
      FetchFinancialPermissionsUserCase fetchFinancialPermissionsUserCase,
      PipzRepository pipzRepository) {
    return new SelectCondoViewModel(getLocalCondosUserCase, getRemoteCondosUserCase, goToCondoUserCase, fetchFinancialPermissionsUserCase, pipzRepository);
  }
}
