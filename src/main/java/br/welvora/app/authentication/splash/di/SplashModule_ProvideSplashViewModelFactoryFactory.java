/*
 * Builds a SplashViewModelFactory for Dagger from four use cases and a PipzRepository by
 * delegating to SplashModule.provideSplashViewModelFactory. The factory holds the module and one
 * Provider per dependency. get() forwards them to provideInstance, which resolves each provider
 * once and passes the plain values to proxyProvideSplashViewModelFactory. That last step turns a
 * null from the module into an exception. create() and the constructor only store references, so
 * no dependency is resolved until get() runs.
 */
package br.welvora.app.authentication.splash.di;

import br.welvora.app.authentication.usercases.DoReloginUserCase;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GetUserContextUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

public final class SplashModule_ProvideSplashViewModelFactoryFactory implements Factory<SplashViewModelFactory> {
  /**
   * Module whose provideSplashViewModelFactory method does the actual construction; it is only
   * used as the receiver and is never replaced.
   */
  private final SplashModule module;

  /**
   * Providers for the five dependencies are kept unresolved, so each get() call pulls fresh values
   * from them.
   */
  private final Provider<GetUserContextUserCase> getUserContextUserCaseProvider;

  private final Provider<DoReloginUserCase> doReloginUserCaseProvider;

  private final Provider<GoToCondoUserCase> goToCondoUserCaseProvider;

  private final Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider;

  private final Provider<PipzRepository> pipzRepositoryProvider;

  public SplashModule_ProvideSplashViewModelFactoryFactory(
      SplashModule module,
      Provider<GetUserContextUserCase> getUserContextUserCaseProvider,
      Provider<DoReloginUserCase> doReloginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    this.module = module;
    this.getUserContextUserCaseProvider = getUserContextUserCaseProvider;
    this.doReloginUserCaseProvider = doReloginUserCaseProvider;
    this.goToCondoUserCaseProvider = goToCondoUserCaseProvider;
    this.fetchFinancialPermissionsUserCaseProvider = fetchFinancialPermissionsUserCaseProvider;
    this.pipzRepositoryProvider = pipzRepositoryProvider;
  }

  @Override
  public SplashViewModelFactory get() {
    // The stored references pass through unchanged; all resolution happens in provideInstance.
    return provideInstance(
        module,
        getUserContextUserCaseProvider,
        doReloginUserCaseProvider,
        goToCondoUserCaseProvider,
        fetchFinancialPermissionsUserCaseProvider,
        pipzRepositoryProvider);
  }

  public static SplashViewModelFactory provideInstance(
      SplashModule module,
      Provider<GetUserContextUserCase> getUserContextUserCaseProvider,
      Provider<DoReloginUserCase> doReloginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    // Providers are called in parameter order, so if one throws, the later ones are never asked
    // for a value and no factory is built.
    return proxyProvideSplashViewModelFactory(
        module,
        getUserContextUserCaseProvider.get(),
        doReloginUserCaseProvider.get(),
        goToCondoUserCaseProvider.get(),
        fetchFinancialPermissionsUserCaseProvider.get(),
        pipzRepositoryProvider.get());
  }

  /**
   * Equivalent to calling the constructor, offered as a static entry point alongside
   * provideInstance.
   */
  public static SplashModule_ProvideSplashViewModelFactoryFactory create(
      SplashModule module,
      Provider<GetUserContextUserCase> getUserContextUserCaseProvider,
      Provider<DoReloginUserCase> doReloginUserCaseProvider,
      Provider<GoToCondoUserCase> goToCondoUserCaseProvider,
      Provider<FetchFinancialPermissionsUserCase> fetchFinancialPermissionsUserCaseProvider,
      Provider<PipzRepository> pipzRepositoryProvider) {
    return new SplashModule_ProvideSplashViewModelFactoryFactory(
        module,
        getUserContextUserCaseProvider,
        doReloginUserCaseProvider,
        goToCondoUserCaseProvider,
        fetchFinancialPermissionsUserCaseProvider,
        pipzRepositoryProvider);
  }

  public static SplashViewModelFactory proxyProvideSplashViewModelFactory(
      SplashModule instance,
      GetUserContextUserCase getUserContextUserCase,
      DoReloginUserCase doReloginUserCase,
      GoToCondoUserCase goToCondoUserCase,
      FetchFinancialPermissionsUserCase fetchFinancialPermissionsUserCase,
      PipzRepository pipzRepository) {
    // A null from the module method makes checkNotNull throw a NullPointerException with this
    // message instead of handing null to the graph.
    return Preconditions.checkNotNull(
        instance.provideSplashViewModelFactory(
            getUserContextUserCase,
            doReloginUserCase,
            goToCondoUserCase,
            fetchFinancialPermissionsUserCase,
            pipzRepository),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
