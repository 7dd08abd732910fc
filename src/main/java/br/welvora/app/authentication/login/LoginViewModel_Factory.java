/*
 * Builds LoginViewModel objects from four providers. Each get() call asks every provider for a
 * value and passes the four results, in a fixed order, to the LoginViewModel constructor. create
 * only wraps the providers in a factory, and provideInstance does the per-call construction that
 * get() hands off to. newLoginViewModel builds one from objects that already exist, with no
 * provider lookup.
 */
package br.welvora.app.authentication.login;

import br.welvora.app.authentication.usercases.DoLoginUserCase;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;

import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  /**
   * Providers are kept instead of values, so each get() resolves its dependencies again; whether
   * that gives shared or new objects depends on how each provider was built.
   */
  private final Provider<DoLoginUserCase> doLoginUserCaseProvider;

  private final Provider<GoToCondoUserCase> goToCondoUserCaseProvider;

  private final Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider;

  private final Provider<PipzRepository> pipzRepositoryProvider;

  public LoginViewModel_Factory(
      Provider<DoLoginUserCase> doLoginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    this.doLoginUserCaseProvider = doLoginUserCaseProvider;
    this.goToCondoUserCaseProvider = goToCondoUserCaseProvider;
    this.fetchFinancialPermissionsUserCaseProvider = fetchFinancialPermissionsUserCaseProvider;
    this.pipzRepositoryProvider = pipzRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    // Goes through the static form, so the instance path and the static path build the view model
    // the same way.
    return provideInstance(
        doLoginUserCaseProvider,
        goToCondoUserCaseProvider,
        fetchFinancialPermissionsUserCaseProvider,
        pipzRepositoryProvider);
  }

  public static LoginViewModel provideInstance(
      Provider<DoLoginUserCase> doLoginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // Java evaluates the arguments left to right, so the providers are queried in parameter order;
    // if any get() throws, no view model is created.
    return new LoginViewModel(
        doLoginUserCaseProvider.get(),
        goToCondoUserCaseProvider.get(),
        fetchFinancialPermissionsUserCaseProvider.get(),
        pipzRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(
      Provider<DoLoginUserCase> doLoginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    return new LoginViewModel_Factory(
        doLoginUserCaseProvider,
        goToCondoUserCaseProvider,
        fetchFinancialPermissionsUserCaseProvider,
        pipzRepositoryProvider);
  }

  /**
   * Takes ready objects instead of providers and passes them on by position; the caller must keep
   * the constructor's argument order, and this method adds no null check.
   */
  public static LoginViewModel newLoginViewModel(DoLoginUserCase dluc, GoToCondoUserCase gtcuc,
      FetchFinancialPermissionsUserCase ffpuc, PipzRepository repository) {
    return new LoginViewModel(dluc, gtcuc, ffpuc, repository);
  }
}
