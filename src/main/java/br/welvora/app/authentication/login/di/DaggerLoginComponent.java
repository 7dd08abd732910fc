/*
 * Wires the login screen's object graph by chaining Dagger factories. The Builder collects
 * modules, build() checks the required ones and hands itself to the constructor, and initialize
 * links each factory to the providers it needs. Each inject call builds a new LoginViewModel from
 * three use cases and a newly built PipzRepository, then stores it into the activity; the three
 * use cases share one cached AuthenticationRepository. Providers wrapped in DoubleCheck compute
 * once per component and reuse the result, while the bare factories compute again on every get().
 * initialize must run before any getter, because the getters read fields it sets.
 */
package br.welvora.app.authentication.login.di;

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
import br.welvora.app.authentication.login.LoginActivity;
import br.welvora.app.authentication.login.LoginActivity_MembersInjector;
import br.welvora.app.authentication.login.LoginRemoteDataSource;
import br.welvora.app.authentication.login.LoginViewModel;
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource;
import br.welvora.app.authentication.usercases.DoLoginUserCase;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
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

public final class DaggerLoginComponent implements LoginComponent {
  /**
   * Wrapped in DoubleCheck, so every login remote data source in this component gets the same
   * LoginService.
   */
  private Provider<LoginService> provideLoginServiceProvider;

  private Provider<LoginRemoteDataSource> provideLoginRemoteDataSourceProvider;

  /**
   * A bare factory: each get() asks the module again, and no value is kept between calls.
   */
  private AuthenticationModule_ProvideSplashLocalDataSourceFactory provideSplashLocalDataSourceProvider;

  private SharedPreferencesModule_ProvideComplexPreferencesFactory provideComplexPreferencesProvider;

  private AuthenticationModule_ProvideFinancialServiceFactory provideFinancialServiceProvider;

  private AuthenticationModule_ProvideFinancialRemoteDataSourceFactory provideFinancialRemoteDataSourceProvider;

  private AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory provideSelectCondoLocalDataSourceProvider;

  private Provider<CondoService> provideCondoServiceProvider;

  private Provider<SelectCondoRemoteDataSource> provideSelectCondoRemoteDataSourceProvider;

  /**
   * The root of the three use cases; because it is wrapped in DoubleCheck, they all work over one
   * repository object within this component.
   */
  private Provider<AuthenticationRepository> provideAuthenticationRepositoryProvider;

  /**
   * Copied from the builder in initialize and read by the use-case getters, so it stays null until
   * initialize has run.
   */
  private LoginModule loginModule;

  private PipzModule pipzModule;

  /**
   * All wiring happens here, so a component is ready to use as soon as build() returns it.
   */
  private DaggerLoginComponent(Builder builder) {
    initialize(builder);
  }

  public static LoginComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Each call creates a new use case; only the repository beneath it is shared, through the
   * DoubleCheck provider.
   */
  private DoLoginUserCase getDoLoginUserCase() {
    return LoginModule_ProvideDoLoginUserCaseFactory.proxyProvideDoLoginUserCase(loginModule, provideAuthenticationRepositoryProvider.get());
  }

  private GoToCondoUserCase getGoToCondoUserCase() {
    return LoginModule_ProvideGoToCondoUserCaseFactory.proxyProvideGoToCondoUserCase(loginModule, provideAuthenticationRepositoryProvider.get());
  }

  private FetchFinancialPermissionsUserCase getFetchFinancialPermissionsUserCase() {
    return LoginModule_ProvideFetchFinancialPermissionsUserCaseFactory.proxyProvideFetchFinancialPermissionsUserCase(loginModule, provideAuthenticationRepositoryProvider.get());
  }

  private PipzRepository getPipzRepository() {
    // Email and service are computed straight from the module on each call, with no caching, and
    // then passed in to build the repository.
    PipzModule pipzModule = this.pipzModule;
    return PipzModule_ProvidePipzRepositoryFactory.proxyProvidePipzRepository(pipzModule, PipzModule_ProvideEmailFactory.proxyProvideEmail(pipzModule), PipzModule_ProvidePipzServiceFactory.proxyProvidePipzService(this.pipzModule));
  }

  /**
   * The argument order must match the LoginViewModel constructor: login, go-to-condo, financial
   * permissions, then the Pipz repository.
   */
  private LoginViewModel getLoginViewModel() {
    return new LoginViewModel(getDoLoginUserCase(), getGoToCondoUserCase(), getFetchFinancialPermissionsUserCase(), getPipzRepository());
  }

  /**
   * Order matters, because each create call receives the provider fields as they stand at that
   * moment. The financial service must exist before its data source, the login service before the
   * login data source, the preferences provider before both local data sources, and all five data
   * sources before the repository. Moving a line above its inputs would pass null into a factory.
   */
  private void initialize(final Builder builder) {
    this.loginModule = builder.loginModule;
    this.provideFinancialServiceProvider = AuthenticationModule_ProvideFinancialServiceFactory.create(builder.authenticationModule);
    this.provideFinancialRemoteDataSourceProvider = AuthenticationModule_ProvideFinancialRemoteDataSourceFactory.create(builder.authenticationModule, provideFinancialServiceProvider);
    // DoubleCheck makes the first get() compute and store the service; later calls return the
    // stored object.
    this.provideLoginServiceProvider = DoubleCheck.provider(AuthenticationModule_ProvideLoginServiceFactory.create(builder.authenticationModule));
    this.provideLoginRemoteDataSourceProvider = DoubleCheck.provider(AuthenticationModule_ProvideLoginRemoteDataSourceFactory.create(builder.authenticationModule, provideLoginServiceProvider));
    this.provideComplexPreferencesProvider = SharedPreferencesModule_ProvideComplexPreferencesFactory.create(builder.sharedPreferencesModule);
    this.provideSplashLocalDataSourceProvider = AuthenticationModule_ProvideSplashLocalDataSourceFactory.create(builder.authenticationModule, provideComplexPreferencesProvider);
    this.provideCondoServiceProvider = DoubleCheck.provider(AuthenticationModule_ProvideCondoServiceFactory.create(builder.authenticationModule));
    this.provideSelectCondoRemoteDataSourceProvider = DoubleCheck.provider(AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory.create(builder.authenticationModule, provideCondoServiceProvider));
    this.provideSelectCondoLocalDataSourceProvider = AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory.create(builder.authenticationModule, provideComplexPreferencesProvider);
    // The first get() builds the repository from the five data-source providers, and every later
    // use case in this component reuses that object.
    this.provideAuthenticationRepositoryProvider = DoubleCheck.provider(AuthenticationModule_ProvideAuthenticationRepositoryFactory.create(builder.authenticationModule, provideFinancialRemoteDataSourceProvider, provideLoginRemoteDataSourceProvider, provideSplashLocalDataSourceProvider, provideSelectCondoRemoteDataSourceProvider, provideSelectCondoLocalDataSourceProvider));
    // Assigned last, but read only by getPipzRepository, so its position has no effect on the
    // provider chains above.
    this.pipzModule = builder.pipzModule;
  }

  @Override
  public void inject(LoginActivity activity) {
    injectLoginActivity(activity);
  }

  @CanIgnoreReturnValue
  private LoginActivity injectLoginActivity(LoginActivity instance) {
    // Each injection builds a new view model, so separate injections get separate view models over
    // the same shared repository.
    LoginActivity_MembersInjector.injectViewModel(instance, getLoginViewModel());
    return instance;
  }

  /**
   * Collects modules through chained setters; each setter rejects null at once, so a module that
   * was never set can only show up in build().
   */
  private static final class Builder implements LoginComponent.Builder {
    private AuthenticationModule authenticationModule;

    private SharedPreferencesModule sharedPreferencesModule;

    private PipzModule pipzModule;

    private LoginModule loginModule;

    @Override
    public LoginComponent build() {
      // LoginModule is the only optional module: if none was set, a default instance is created
      // here.
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      // The other three modules are required; a missing one makes build() throw
      // IllegalStateException naming that module's class.
      if (authenticationModule == null) {
        throw new IllegalStateException(AuthenticationModule.class.getCanonicalName() + " must be set");
      }
      if (sharedPreferencesModule == null) {
        throw new IllegalStateException(SharedPreferencesModule.class.getCanonicalName() + " must be set");
      }
      if (pipzModule == null) {
        throw new IllegalStateException(PipzModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoginComponent(this);
    }

    @Override
    public Builder authenticationModule(AuthenticationModule module) {
      this.authenticationModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder pipzModule(PipzModule module) {
      this.pipzModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder sharedPreferencesModule(SharedPreferencesModule module) {
      this.sharedPreferencesModule = Preconditions.checkNotNull(module);
      return this;
    }

    @Override
    public Builder loginModule(LoginModule module) {
      // Replaces the default LoginModule that build() would otherwise create.
      this.loginModule = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
