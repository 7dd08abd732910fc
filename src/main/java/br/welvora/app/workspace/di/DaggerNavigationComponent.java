/*
 * Wires the navigation screens. A Builder collects two modules, the component stores them, and
 * each inject call builds a new view model and assigns it to the given activity. Dependencies form
 * a chain: preferences from SharedPreferencesModule feed a local data source, which feeds a
 * repository. That repository, together with a user context from NavigationDataModule, feeds
 * either WorkspaceViewModel or CustomizeNavigationViewModel. Nothing is cached, so every injection
 * rebuilds the whole chain, including the data source and the repository.
 */
package br.welvora.app.workspace.di;

import br.welvora.app.workspace.WorkspaceActivity;
import br.welvora.app.workspace.WorkspaceActivity_MembersInjector;
import br.welvora.app.workspace.WorkspaceViewModel;
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationActivity;
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationActivity_MembersInjector;
import br.welvora.app.workspace.navigation.customization.CustomizeNavigationViewModel;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.Preconditions;

import io.solmetia.core.data.navigation.NavigationLocalDataSource;
import io.solmetia.core.data.navigation.NavigationRepository;
import io.solmetia.core.di.SharedPreferencesModule;
import io.solmetia.core.di.SharedPreferencesModule_ProvideNavigationPreferencesFactory;

public final class DaggerNavigationComponent implements NavigationComponent {
  private NavigationDataModule navigationDataModule;

  private SharedPreferencesModule sharedPreferencesModule;

  private DaggerNavigationComponent(Builder builder) {
    initialize(builder);
  }

  public static NavigationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Reads the navigation preferences from sharedPreferencesModule and hands them to the data
   * module. Both fields must already be set by initialize.
   */
  private NavigationLocalDataSource getNavigationLocalDataSource() {
    return NavigationDataModule_ProvideNavigationLocalDataSourceFactory.proxyProvideNavigationLocalDataSource(navigationDataModule, SharedPreferencesModule_ProvideNavigationPreferencesFactory.proxyProvideNavigationPreferences(sharedPreferencesModule));
  }

  private NavigationRepository getNavigationRepository() {
    return NavigationDataModule_ProvideNavigationRepositoryFactory.proxyProvideNavigationRepository(navigationDataModule, getNavigationLocalDataSource());
  }

  /**
   * Builds a new view model on each call. The user context and the repository come from module
   * provide methods, each checked for null, so a null from a module raises NullPointerException
   * here.
   */
  private WorkspaceViewModel getWorkspaceViewModel() {
    return new WorkspaceViewModel(NavigationDataModule_ProvideUserContextFactory.proxyProvideUserContext(navigationDataModule), getNavigationRepository());
  }

  /**
   * Built the same way as the workspace view model, but each call still creates its own repository
   * and user-context lookup.
   */
  private CustomizeNavigationViewModel getCustomizeNavigationViewModel() {
    return new CustomizeNavigationViewModel(NavigationDataModule_ProvideUserContextFactory.proxyProvideUserContext(navigationDataModule), getNavigationRepository());
  }

  /**
   * Copies the modules from the builder. Construction only happens through build, which rejects
   * missing modules, so these fields are non-null afterwards.
   */
  private void initialize(final Builder builder) {
    this.navigationDataModule = builder.navigationDataModule;
    this.sharedPreferencesModule = builder.sharedPreferencesModule;
  }

  @Override
  public void inject(WorkspaceActivity workspaceActivity) {
    injectWorkspaceActivity(workspaceActivity);
  }

  @Override
  public void inject(CustomizeNavigationActivity customizeNavigationActivity) {
    injectCustomizeNavigationActivity(customizeNavigationActivity);
  }

  @CanIgnoreReturnValue
  private WorkspaceActivity injectWorkspaceActivity(WorkspaceActivity instance) {
    // The activity receives a view model built at this moment; injecting the same activity twice
    // replaces the earlier one.
    WorkspaceActivity_MembersInjector.injectViewModel(instance, getWorkspaceViewModel());
    return instance;
  }

  @CanIgnoreReturnValue
  private CustomizeNavigationActivity injectCustomizeNavigationActivity(
      CustomizeNavigationActivity instance) {
    CustomizeNavigationActivity_MembersInjector.injectViewModel(instance, getCustomizeNavigationViewModel());
    return instance;
  }

  private static final class Builder implements NavigationComponent.Builder {
    private NavigationDataModule navigationDataModule;

    private SharedPreferencesModule sharedPreferencesModule;

    @Override
    public NavigationComponent build() {
      // Both modules are required. A missing one fails here with IllegalStateException naming the
      // module class, rather than with a NullPointerException during a later injection.
      if (navigationDataModule == null) {
        throw new IllegalStateException(NavigationDataModule.class.getCanonicalName() + " must be set");
      }
      if (sharedPreferencesModule == null) {
        throw new IllegalStateException(SharedPreferencesModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNavigationComponent(this);
    }

    @Override
    public Builder navigationModule(NavigationDataModule navigationModule) {
      // Rejects null at the setter with NullPointerException, so the build checks only catch
      // modules that were never set.
      this.navigationDataModule = Preconditions.checkNotNull(navigationModule);
      return this;
    }

    @Override
    public Builder sharedPreferenceModule(SharedPreferencesModule sharedPreferenceModule) {
      this.sharedPreferencesModule = Preconditions.checkNotNull(sharedPreferenceModule);
      return this;
    }
  }
}
