/*
 * Wires the object graph for SplashActivity. The Builder collects four modules and build() checks
 * them. initialize then turns the authentication and shared-preferences modules into a chain of
 * providers that ends in a single AuthenticationRepository provider for the component. On each
 * inject(SplashActivity), a new SplashViewModel is built from four use cases, each made by the
 * splash module over that one repository, plus a PipzRepository taken from the pipz module.
 * DoubleCheck wraps the login service, the condo service, their remote data sources and the
 * repository, so each of those is created at most once per component. The other factories call
 * their module method every time they are asked.
 */
package br.welvora.app.authentication.splash.di;

import br.welvora.app.authentication.AuthenticationModule;
import br.welvora.app.authentication.AuthenticationModule_ProvideAuthenticationRepositoryFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideCondoServiceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideFinancialRemoteDataSourceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideFinancialServiceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideLoginRemoteDataSourceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideLoginServiceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory;
import br.welvora.app.authentication.AuthenticationModule_ProvideSplashLocalDataSourceFactory;
import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.login.LoginRemoteDataSource;
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.authentication.splash.SplashActivity_MembersInjector;
import br.welvora.app.authentication.splash.SplashViewModel;
import br.welvora.app.authentication.usercases.DoReloginUserCase;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GetUserContextUserCase;
import br.welvora.app.authentication.usercases.GoToCondoUserCase;
import br.welvora.app.rest.api.CondoService;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.LoginService;
import io.solmetia.core.di.SharedPreferencesModule;
import io.solmetia.core.di.SharedPreferencesModule_ProvideComplexPreferencesFactory;
import io.solmetia.core.util.pipz.PipzModule;
import io.solmetia.core.util.pipz.PipzModule_ProvideEmailFactory;
import io.solmetia.core.util.pipz.PipzModule_ProvidePipzRepositoryFactory;
import io.solmetia.core.util.pipz.PipzModule_ProvidePipzServiceFactory;
import io.solmetia.core.util.pipz.PipzRepository;

import javax.inject.Provider;

public final class DaggerSplashComponent implements SplashComponent {
  /**
   * Copied from the builder in initialize. It is used at inject time, when the four use-case
   * getters call SplashModule methods on it.
   */
  private SplashModule splashModule;

  private Provider<LoginService> provideLoginServiceProvider;

  private Provider<LoginRemoteDataSource> provideLoginRemoteDataSourceProvider;

  private Provider<CondoService> provideCondoServiceProvider;

  private Provider<SelectCondoRemoteDataSource> provideSelectCondoRemoteDataSourceProvider;

  /**
   * Unwrapped factory: each get() calls the AuthenticationModule method again rather than
   * returning a cached service.
   */
  private AuthenticationModule_ProvideFinancialServiceFactory provideFinancialServiceProvider;

  private AuthenticationModule_ProvideFinancialRemoteDataSourceFactory provideFinancialRemoteDataSourceProvider;

  private SharedPreferencesModule_ProvideComplexPreferencesFactory provideComplexPreferencesProvider;

  private AuthenticationModule_ProvideSplashLocalDataSourceFactory provideSplashLocalDataSourceProvider;

  private AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory provideSelectCondoLocalDataSourceProvider;

  /**
   * One instance per component, wrapped by DoubleCheck and shared by all four use cases built for
   * each view model.
   */
  private Provider<AuthenticationRepository> provideAuthenticationRepositoryProvider;

  /**
   * Read directly by getPipzRepository. No provider is kept for the Pipz objects, so every
   * injection asks the pipz module again for the email, the service and the repository.
   */
  private PipzModule pipzModule;

  /**
   * The constructor is private, so only Builder.build() can create a component, and only after it
   * has checked the required modules.
   */
  private DaggerSplashComponent(Builder builder) {
    initialize(builder);
  }

  public static SplashComponent.Builder builder() {
    return new Builder();
  }

  /**
   * The four use-case getters follow one pattern: each asks the splash module for a new use case
   * on every injection, and all of them receive the same cached repository.
   */
  private GetUserContextUserCase getGetUserContextUserCase() {
    return SplashModule_ProvideGetUserContextUserCaseFactory.proxyProvideGetUserContextUserCase(splashModule, provideAuthenticationRepositoryProvider.get());
  }

  private DoReloginUserCase getDoReloginUserCase() {
    return SplashModule_ProvideDoReloginUserCaseFactory.proxyProvideDoReloginUserCase(splashModule, provideAuthenticationRepositoryProvider.get());
  }

  private GoToCondoUserCase getGoToCondoUserCase() {
    return SplashModule_ProvideGoToCondoUserCaseFactory.proxyProvideGoToCondoUserCase(splashModule, provideAuthenticationRepositoryProvider.get());
  }

  private FetchFinancialPermissionsUserCase getFetchFinancialPermissionsUserCase() {
    return SplashModule_ProvideFetchFinancialUserCaseFactory.proxyProvideFetchFinancialUserCase(splashModule, provideAuthenticationRepositoryProvider.get());
  }

  private PipzRepository getPipzRepository() {
    // The email is resolved first and the service second, and both are then passed to the pipz
    // module's repository method.
    return PipzModule_ProvidePipzRepositoryFactory.proxyProvidePipzRepository(pipzModule, PipzModule_ProvideEmailFactory.proxyProvideEmail(pipzModule), PipzModule_ProvidePipzServiceFactory.proxyProvidePipzService(pipzModule));
  }

  private SplashViewModel getSplashViewModel() {
    // The argument order fixes the resolution order: user context, relogin, go-to-condo, financial
    // permissions, then pipz. The first of these getters triggers the one-time creation of the
    // repository.
    return new SplashViewModel(getGetUserContextUserCase(), getDoReloginUserCase(), getGoToCondoUserCase(), getFetchFinancialPermissionsUserCase(), getPipzRepository());
  }

  /**
   * Order matters because each factory is created only after the providers it takes. For example,
   * provideFinancialRemoteDataSourceProvider needs provideFinancialServiceProvider, and the
   * repository factory needs all five data-source providers. A line moved above its inputs would
   * capture a null provider.
   */
  private void initialize(final Builder builder) {
    this.splashModule = builder.splashModule;
    this.provideFinancialServiceProvider = AuthenticationModule_ProvideFinancialServiceFactory.create(builder.authenticationModule);
    this.provideFinancialRemoteDataSourceProvider = AuthenticationModule_ProvideFinancialRemoteDataSourceFactory.create(builder.authenticationModule, provideFinancialServiceProvider);
    // DoubleCheck makes the login service a single instance per component, and the login remote
    // data source wraps that cached provider.
    this.provideLoginServiceProvider = DoubleCheck.provider(AuthenticationModule_ProvideLoginServiceFactory.create(builder.authenticationModule));
    this.provideLoginRemoteDataSourceProvider = DoubleCheck.provider(AuthenticationModule_ProvideLoginRemoteDataSourceFactory.create(builder.authenticationModule, provideLoginServiceProvider));
    // Both local data sources share this unwrapped preferences factory, so each of them gets its
    // own call to the shared-preferences module whenever it is built.
    this.provideComplexPreferencesProvider = SharedPreferencesModule_ProvideComplexPreferencesFactory.create(builder.sharedPreferencesModule);
    this.provideSplashLocalDataSourceProvider = AuthenticationModule_ProvideSplashLocalDataSourceFactory.create(builder.authenticationModule, provideComplexPreferencesProvider);
    this.provideCondoServiceProvider = DoubleCheck.provider(AuthenticationModule_ProvideCondoServiceFactory.create(builder.authenticationModule));
    this.provideSelectCondoRemoteDataSourceProvider = DoubleCheck.provider(AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory.create(builder.authenticationModule, provideCondoServiceProvider));
    this.provideSelectCondoLocalDataSourceProvider = AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory.create(builder.authenticationModule, provideComplexPreferencesProvider);
    // Wrapping in DoubleCheck means the repository is created on the first get() from the five
    // data-source providers and is returned unchanged on every later get().
    this.provideAuthenticationRepositoryProvider = DoubleCheck.provider(AuthenticationModule_ProvideAuthenticationRepositoryFactory.create(builder.authenticationModule, provideFinancialRemoteDataSourceProvider, provideLoginRemoteDataSourceProvider, provideSplashLocalDataSourceProvider, provideSelectCondoRemoteDataSourceProvider, provideSelectCondoLocalDataSourceProvider));
    // Assigned last because initialize does not use it; only getPipzRepository reads it, at inject
    // time.
    this.pipzModule = builder.pipzModule;
  }

  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  @CanIgnoreReturnValue
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    // Each inject call overwrites the activity's viewModel field with a newly built
    // SplashViewModel. Injecting twice therefore gives the activity two different view models over
    // the same repository.
    SplashActivity_MembersInjector.injectViewModel(instance, getSplashViewModel());
    return instance;
  }

  /**
   * Every setter null-checks its module immediately. Calling a setter twice keeps the last module
   * passed.
   */
  private static final class Builder implements SplashComponent.Builder {
    private SplashModule splashModule;

    private AuthenticationModule authenticationModule;

    private SharedPreferencesModule sharedPreferencesModule;

    private PipzModule pipzModule;

    @Override
    public Builder splashModule(SplashModule module) {
      this.splashModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder authenticationModule(AuthenticationModule module) {
      this.authenticationModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder sharedPreferencesModule(SharedPreferencesModule module) {
      this.sharedPreferencesModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder pipzModule(PipzModule module) {
      this.pipzModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public SplashComponent build() {
      // The splash module is optional and defaults to a new SplashModule. The other three modules
      // have no default.
      if (splashModule == null) {
        this.splashModule = new SplashModule();
      }
      // A missing required module fails here with an IllegalStateException that names the module
      // class, rather than later during injection.
      if (authenticationModule == null) {
        throw new IllegalStateException(AuthenticationModule.class.getCanonicalName() + " must be set");
      }
      if (sharedPreferencesModule == null) {
        throw new IllegalStateException(SharedPreferencesModule.class.getCanonicalName() + " must be set");
      }
      if (pipzModule == null) {
        throw new IllegalStateException(PipzModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSplashComponent(this);
    }
  }
}
