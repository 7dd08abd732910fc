/*
 * Builds SplashViewModel instances for Dagger from five providers: GetUserContextUserCase,
 * DoReloginUserCase, GoToCondoUserCase, FetchFinancialPermissionsUserCase and PipzRepository.
 * get() goes through the static provideInstance, which resolves every provider and calls the
 * SplashViewModel constructor. newSplashViewModel takes values that are already resolved and calls
 * the same constructor. Nothing here caches a result, so each get() or static call returns a new
 * SplashViewModel.
 */
package br.welvora.app.authentication.splash;

import br.welvora.app.authentication.usercases.DoReloginUserCase;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GetUserContextUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;

import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<GetUserContextUserCase> getUserContextUserCaseProvider;

  private final Provider<DoReloginUserCase> doReloginUserCaseProvider;

  private final Provider<GoToCondoUserCase> goToCondoUserCaseProvider;

  private final Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider;

  private final Provider<PipzRepository> pipzRepositoryProvider;

  public SplashViewModel_Factory(Provider<GetUserContextUserCase> getUserContextUserCaseProvider,
      Provider<DoReloginUserCase> doReloginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    this.getUserContextUserCaseProvider = getUserContextUserCaseProvider;
    this.doReloginUserCaseProvider = doReloginUserCaseProvider;
    this.goToCondoUserCaseProvider = goToCondoUserCaseProvider;
    this.fetchFinancialPermissionsUserCaseProvider = fetchFinancialPermissionsUserCaseProvider;
    this.pipzRepositoryProvider = pipzRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // Passes the stored providers to the static path, so both routes share one way of building the
    // view model.
    return provideInstance(getUserContextUserCaseProvider, doReloginUserCaseProvider, goToCondoUserCaseProvider, fetchFinancialPermissionsUserCaseProvider, pipzRepositoryProvider);
  }

  public static SplashViewModel provideInstance(
      Provider<GetUserContextUserCase> getUserContextUserCaseProvider,
      Provider<DoReloginUserCase> doReloginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // The providers are resolved left to right, in constructor parameter order. A provider that
    // throws stops construction before the constructor runs, and no partial view model is left
    // behind.
    return new SplashViewModel(getUserContextUserCaseProvider.get(), doReloginUserCaseProvider.get(), goToCondoUserCaseProvider.get(), fetchFinancialPermissionsUserCaseProvider.get(), pipzRepositoryProvider.get());
  }

  public static SplashViewModel_Factory create(
      Provider<GetUserContextUserCase> getUserContextUserCaseProvider,
      Provider<DoReloginUserCase> doReloginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // Only stores the providers; none of them is resolved until get() runs.
    return new SplashViewModel_Factory(getUserContextUserCaseProvider, doReloginUserCaseProvider, goToCondoUserCaseProvider, fetchFinancialPermissionsUserCaseProvider, pipzRepositoryProvider);
  }

  public static SplashViewModel newSplashViewModel(GetUserContextUserCase getUserContextUserCase,
      DoReloginUserCase doReloginUserCase, GoToCondoUserCase goToCondoUserCase,
      FetchFinancialPermissionsUserCase fetchFinancialPermissionsUserCase,
      PipzRepository pipzRepository) {
    // Uses no providers at all. The caller supplies every dependency, and any null handling is
    // left to the SplashViewModel constructor.
    return new SplashViewModel(getUserContextUserCase, doReloginUserCase, goToCondoUserCase, fetchFinancialPermissionsUserCase, pipzRepository);
  }
}
