/*
 * Wires the select condo screen. A builder collects four modules, and initialize turns the
 * authentication and shared preferences modules into a chain of providers that ends in one
 * AuthenticationRepository. inject then hands the activity a new SelectCondoViewModel. Each view
 * model gets four use cases, built by SelectCondoModule from that shared repository, plus a
 * PipzRepository built directly from PipzModule. All providers are created once at construction,
 * so later changes to the builder have no effect on a built component.
 */
package br.welvora.app.authentication.selectcondo.di;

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
import br.welvora.app.authentication.selectcondo.SelectCondoActivity;
import br.welvora.app.authentication.selectcondo.SelectCondoActivity_MembersInjector;
import br.welvora.app.authentication.selectcondo.SelectCondoRemoteDataSource;
import br.welvora.app.authentication.selectcondo.SelectCondoViewModel;
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase;
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase;
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase;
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

/**
 * Instances come only from builder, since the constructor is private and build checks the required
 * modules first.
 */
public final class DaggerSelectCondoComponent implements SelectCondoComponent {
  /**
   * Kept from the builder because the use case helpers below call its methods directly instead of
   * through stored providers.
   */
  private SelectCondoModule selectCondoModule;

  private AuthenticationModule_ProvideFinancialServiceFactory provideFinancialServiceProvider;

  private AuthenticationModule_ProvideFinancialRemoteDataSourceFactory provideFinancialRemoteDataSourceProvider;

  private Provider<LoginService> provideLoginServiceProvider;

  private Provider<LoginRemoteDataSource> provideLoginRemoteDataSourceProvider;

  private SharedPreferencesModule_ProvideComplexPreferencesFactory provideComplexPreferencesProvider;

  private AuthenticationModule_ProvideSplashLocalDataSourceFactory provideSplashLocalDataSourceProvider;

  private Provider<CondoService> provideCondoServiceProvider;

  private Provider<SelectCondoRemoteDataSource> provideSelectCondoRemoteDataSourceProvider;

  private AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory provideSelectCondoLocalDataSourceProvider;

  /**
   * Memoized through DoubleCheck, so every use case created by this component receives the same
   * repository instance.
   */
  private Provider<AuthenticationRepository> provideAuthenticationRepositoryProvider;

  /**
   * Stored for getPipzRepository, which asks the module for the email and the Pipz service on
   * every call and caches neither.
   */
  private PipzModule pipzModule;

  private DaggerSelectCondoComponent(Builder builder) {
    initialize(builder);
  }

  public static SelectCondoComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Reads the shared repository and passes it to the module, requesting a use case again on each
   * call.
   */
  private GetLocalCondosUserCase getGetLocalCondosUserCase() {
    return SelectCondoModule_ProvideGetLocalCondosUserCaseFactory.proxyProvideGetLocalCondosUserCase(selectCondoModule, provideAuthenticationRepositoryProvider.get());
  }

  private GetRemoteCondosUserCase getGetRemoteCondosUserCase() {
    return SelectCondoModule_ProvideGetRemoteCondosUserCaseFactory.proxyProvideGetRemoteCondosUserCase(selectCondoModule, provideAuthenticationRepositoryProvider.get());
  }

  private GoToCondoUserCase getGoToCondoUserCase() {
    return SelectCondoModule_ProvideGoToCondoUserCaseFactory.proxyProvideGoToCondoUserCase(selectCondoModule, provideAuthenticationRepositoryProvider.get());
  }

  private FetchFinancialPermissionsUserCase getFetchFinancialPermissionsUserCase() {
    return SelectCondoModule_ProvideFetchFinancialUserCaseFactory.proxyProvideFetchFinancialUserCase(selectCondoModule, provideAuthenticationRepositoryProvider.get());
  }

  /**
   * Obtains the email and the service first, then passes both along with the module to the
   * repository method. Nothing is cached here, so all three module methods run again for each view
   * model.
   */
  private PipzRepository getPipzRepository() {
    return PipzModule_ProvidePipzRepositoryFactory.proxyProvidePipzRepository(pipzModule, PipzModule_ProvideEmailFactory.proxyProvideEmail(pipzModule), PipzModule_ProvidePipzServiceFactory.proxyProvidePipzService(pipzModule));
  }

  /**
   * Requests four use cases and a Pipz repository afresh on every call, in constructor order.
   */
  private SelectCondoViewModel getSelectCondoViewModel() {
    return new SelectCondoViewModel(getGetLocalCondosUserCase(), getGetRemoteCondosUserCase(), getGoToCondoUserCase(), getFetchFinancialPermissionsUserCase(), getPipzRepository());
  }

  /**
   * Providers must be created in dependency order, because each factory's create receives
   * providers assigned on earlier lines. Moving a line above one it uses would pass null.
   */
  private void initialize(final Builder builder) {
    this.selectCondoModule = builder.selectCondoModule;
    this.provideFinancialServiceProvider = AuthenticationModule_ProvideFinancialServiceFactory.create(builder.authenticationModule);
    this.provideFinancialRemoteDataSourceProvider = AuthenticationModule_ProvideFinancialRemoteDataSourceFactory.create(builder.authenticationModule, provideFinancialServiceProvider);
    // DoubleCheck caches the first login service it gets, so the login data source reuses that one
    // service for the component's life.
    this.provideLoginServiceProvider = DoubleCheck.provider(AuthenticationModule_ProvideLoginServiceFactory.create(builder.authenticationModule));
    this.provideLoginRemoteDataSourceProvider = DoubleCheck.provider(AuthenticationModule_ProvideLoginRemoteDataSourceFactory.create(builder.authenticationModule, provideLoginServiceProvider));
    this.provideComplexPreferencesProvider = SharedPreferencesModule_ProvideComplexPreferencesFactory.create(builder.sharedPreferencesModule);
    // The splash and select condo local data sources share this preferences provider, which is not
    // memoized.
    this.provideSplashLocalDataSourceProvider = AuthenticationModule_ProvideSplashLocalDataSourceFactory.create(builder.authenticationModule, provideComplexPreferencesProvider);
    // The condo service and its remote data source are memoized like the login pair.
    this.provideCondoServiceProvider = DoubleCheck.provider(AuthenticationModule_ProvideCondoServiceFactory.create(builder.authenticationModule));
    this.provideSelectCondoRemoteDataSourceProvider = DoubleCheck.provider(AuthenticationModule_ProvideSelectCondoRemoteDataSourceFactory.create(builder.authenticationModule, provideCondoServiceProvider));
    this.provideSelectCondoLocalDataSourceProvider = AuthenticationModule_ProvideSelectCondoLocalDataSourceFactory.create(builder.authenticationModule, provideComplexPreferencesProvider);
    // Takes the five data source providers in this order. Because it is memoized, the repository
    // is built on the first get and reused afterwards.
    this.provideAuthenticationRepositoryProvider = DoubleCheck.provider(AuthenticationModule_ProvideAuthenticationRepositoryFactory.create(builder.authenticationModule, provideFinancialRemoteDataSourceProvider, provideLoginRemoteDataSourceProvider, provideSplashLocalDataSourceProvider, provideSelectCondoRemoteDataSourceProvider, provideSelectCondoLocalDataSourceProvider));
    // Assigned last but read only by getPipzRepository, which never runs during initialize.
    this.pipzModule = builder.pipzModule;
  }

  @Override
  public void inject(SelectCondoActivity selectCondoActivity) {
    injectSelectCondoActivity(selectCondoActivity);
  }

  @CanIgnoreReturnValue
  private SelectCondoActivity injectSelectCondoActivity(SelectCondoActivity instance) {
    // The view model is built only at this point, so nothing in the chain calls get on the
    // authentication repository provider before the first injection.
    SelectCondoActivity_MembersInjector.injectViewModel(instance, getSelectCondoViewModel());
    return instance;
  }

  /**
   * Each setter rejects null immediately, while a module that was never set is reported only by
   * build.
   */
  private static final class Builder implements SelectCondoComponent.Builder {
    private SelectCondoModule selectCondoModule;

    private AuthenticationModule authenticationModule;

    private SharedPreferencesModule sharedPreferencesModule;

    private PipzModule pipzModule;

    @Override
    public SelectCondoComponent build() {
      // SelectCondoModule is the only optional module and gets a default instance when unset.
      if (selectCondoModule == null) {
        this.selectCondoModule = new SelectCondoModule();
      }
      // The other three modules have no default. build throws IllegalStateException naming the
      // first unset one, checked in this order.
      if (authenticationModule == null) {
        throw new IllegalStateException(AuthenticationModule.class.getCanonicalName() + " must be set");
      }
      if (sharedPreferencesModule == null) {
        throw new IllegalStateException(SharedPreferencesModule.class.getCanonicalName() + " must be set");
      }
      if (pipzModule == null) {
        throw new IllegalStateException(PipzModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerSelectCondoComponent(this);
    }

    @Override
    public Builder authenticationModule(AuthenticationModule authenticationModule) {
      // Setting the same module twice keeps the last value.
      this.authenticationModule = Preconditions.checkNotNull(authenticationModule);
      return this;
    }

    @Override
    public Builder pipzModule(PipzModule pipzModule) {
      this.pipzModule = Preconditions.checkNotNull(pipzModule);
      return this;
    }

    @Override
    public Builder sharedPreferencesModule(SharedPreferencesModule sharedPreferencesModule) {
      this.sharedPreferencesModule = Preconditions.checkNotNull(sharedPreferencesModule);
      return this;
    }

    @Override
    public Builder selectCondoModule(SelectCondoModule selectCondoModule) {
      this.selectCondoModule = Preconditions.checkNotNull(selectCondoModule);
      return this;
    }
  }
}
