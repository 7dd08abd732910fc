/*
 * Supplies a LoginViewModelFactory built by LoginModule from the three login use cases and a
 * PipzRepository. The factory keeps one provider for each of the four inputs, and get() resolves
 * all four through provideInstance before calling proxyProvideLoginViewModelFactory. That proxy
 * passes them to the module's provide method and rejects a null result. create only wraps the
 * module and the providers, and no value is cached, so each get() yields whatever the module
 * returns for freshly resolved inputs.
 */
package br.welvora.app.authentication.login.di;

import br.welvora.app.authentication.usercases.DoLoginUserCase;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

public final class LoginModule_ProvideLoginViewModelFactoryFactory implements Factory<LoginViewModelFactory> {
  private final LoginModule module;

  /**
   * All four inputs are held as providers, so nothing is resolved until get() is called.
   */
  private final Provider<DoLoginUserCase> doLoginUserCaseProvider;

  private final Provider<GoToCondoUserCase> goToCondoUserCaseProvider;

  private final Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider;

  private final Provider<PipzRepository> pipzRepositoryProvider;

  public LoginModule_ProvideLoginViewModelFactoryFactory(LoginModule module,
      Provider<DoLoginUserCase> doLoginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    this.module = module;
    this.doLoginUserCaseProvider = doLoginUserCaseProvider;
    this.goToCondoUserCaseProvider = goToCondoUserCaseProvider;
    this.fetchFinancialPermissionsUserCaseProvider = fetchFinancialPermissionsUserCaseProvider;
    this.pipzRepositoryProvider = pipzRepositoryProvider;
  }

  @Override
  public LoginViewModelFactory get() {
    // Goes through the static path, so direct callers of provideInstance get the same construction
    // as callers of get().
    return provideInstance(module, doLoginUserCaseProvider, goToCondoUserCaseProvider, fetchFinancialPermissionsUserCaseProvider, pipzRepositoryProvider);
  }

  public static LoginViewModelFactory provideInstance(LoginModule module,
      Provider<DoLoginUserCase> doLoginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // Arguments are evaluated left to right, so the providers are asked in parameter order; if one
    // throws, the providers after it are not called and no factory is built.
    return proxyProvideLoginViewModelFactory(module, doLoginUserCaseProvider.get(), goToCondoUserCaseProvider.get(), fetchFinancialPermissionsUserCaseProvider.get(), pipzRepositoryProvider.get());
  }

  public static LoginModule_ProvideLoginViewModelFactoryFactory create(LoginModule module,
      Provider<DoLoginUserCase> doLoginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    return new LoginModule_ProvideLoginViewModelFactoryFactory(module, doLoginUserCaseProvider, goToCondoUserCaseProvider, fetchFinancialPermissionsUserCaseProvider, pipzRepositoryProvider);
  }

  public static LoginViewModelFactory proxyProvideLoginViewModelFactory(LoginModule instance,
      DoLoginUserCase doLoginUserCase, GoToCondoUserCase goToCondoUserCase,
      FetchFinancialPermissionsUserCase fetchFinancialPermissionsUserCase,
      PipzRepository pipzRepository) {
    // The four inputs are passed by position, so their order must match the module method; a null
    // result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideLoginViewModelFactory(doLoginUserCase, goToCondoUserCase, fetchFinancialPermissionsUserCase, pipzRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
