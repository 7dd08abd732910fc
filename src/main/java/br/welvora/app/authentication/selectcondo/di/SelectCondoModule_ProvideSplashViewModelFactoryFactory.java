/*
 * Supplies a SelectCondoViewModelFactory to Dagger by taking one value from each of five providers
 * and passing them, with the held SelectCondoModule, to that module's
 * provideSplashViewModelFactory method. A get() call goes through provideInstance, which resolves
 * the providers, and then through proxyProvideSplashViewModelFactory, which makes the module call
 * and rejects a null result. The constructor and create only store the module and providers, so
 * nothing is resolved until get() runs. Every get() resolves all five providers again and calls
 * the module method again, so any reuse of the result depends on those providers and the module.
 */
package br.welvora.app.authentication.selectcondo.di;

import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase;
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

public final class SelectCondoModule_ProvideSplashViewModelFactoryFactory implements Factory<SelectCondoViewModelFactory> {
  /**
   * The module whose provideSplashViewModelFactory builds the result is stored as given, so a null
   * module only fails later, when the proxy call dereferences it and throws NullPointerException.
   */
  private final SelectCondoModule module;

  private final Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider;

  private final Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider;

  private final Provider<GoToCondoUserCase> goToCondoUserCaseProvider;

  private final Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider;

  private final Provider<PipzRepository> pipzRepositoryProvider;

  public SelectCondoModule_ProvideSplashViewModelFactoryFactory(SelectCondoModule module,
      Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider,
      Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    this.module = module;
    this.getLocalCondosUserCaseProvider = getLocalCondosUserCaseProvider;
    this.getRemoteCondosUserCaseProvider = getRemoteCondosUserCaseProvider;
    this.goToCondoUserCaseProvider = goToCondoUserCaseProvider;
    this.fetchFinancialPermissionsUserCaseProvider = fetchFinancialPermissionsUserCaseProvider;
    this.pipzRepositoryProvider = pipzRepositoryProvider;
  }

  @Override
  public SelectCondoViewModelFactory get() {
    return provideInstance(module, getLocalCondosUserCaseProvider, getRemoteCondosUserCaseProvider, goToCondoUserCaseProvider, fetchFinancialPermissionsUserCaseProvider, pipzRepositoryProvider);
  }

  public static SelectCondoViewModelFactory provideInstance(SelectCondoModule module,
      Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider,
      Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // The providers are resolved left to right: local condos, remote condos, go-to-condo,
    // financial permissions, then the PipzRepository. If any provider throws, the module method is
    // never called.
    return proxyProvideSplashViewModelFactory(module, getLocalCondosUserCaseProvider.get(), getRemoteCondosUserCaseProvider.get(), goToCondoUserCaseProvider.get(), fetchFinancialPermissionsUserCaseProvider.get(), pipzRepositoryProvider.get());
  }

  /**
   * This static entry point wraps the module and providers without resolving any of them, so
   * creating the factory touches no dependency.
   */
  public static SelectCondoModule_ProvideSplashViewModelFactoryFactory create(SelectCondoModule module,
      Provider<GetLocalCondosUserCase> getLocalCondosUserCaseProvider,
      Provider<GetRemoteCondosUserCase> getRemoteCondosUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    return new SelectCondoModule_ProvideSplashViewModelFactoryFactory(module, getLocalCondosUserCaseProvider, getRemoteCondosUserCaseProvider, goToCondoUserCaseProvider, fetchFinancialPermissionsUserCaseProvider, pipzRepositoryProvider);
  }

  public static SelectCondoViewModelFactory proxyProvideSplashViewModelFactory(
      SelectCondoModule instance, GetLocalCondosUserCase getLocalCondosUserCase,
      GetRemoteCondosUserCase getRemoteCondosUserCase, GoToCondoUserCase goToCondoUserCase,
      FetchFinancialPermissionsUserCase fetchFinancialPermissionsUserCase,
      PipzRepository pipzRepository) {
    // The caller passes values that are already resolved. Preconditions.checkNotNull throws with
    // the given message if the module method returns null, so callers never receive a null
    // factory.
    return Preconditions.checkNotNull(instance.provideSplashViewModelFactory(getLocalCondosUserCase, getRemoteCondosUserCase, goToCondoUserCase, fetchFinancialPermissionsUserCase, pipzRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
