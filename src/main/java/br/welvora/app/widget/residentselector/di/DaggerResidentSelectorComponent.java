/*
 * Builds the resident selector object graph from a single ResidentSelectorModule and injects view
 * models into the activity and the dialog fragment. The builder refuses to build without a module,
 * and the component keeps only that module. Each inject call rebuilds the whole chain, from
 * ResidentsService through the remote data source and the repository to a new view model with the
 * module's condo id, so nothing is shared between injections.
 */
package br.welvora.app.widget.residentselector.di;

import br.welvora.app.widget.residentselector.ResidentSelectorActivity;
import br.welvora.app.widget.residentselector.ResidentSelectorActivity_MembersInjector;
import br.welvora.app.widget.residentselector.ResidentSelectorDialogFragment;
import br.welvora.app.widget.residentselector.ResidentSelectorDialogFragment_MembersInjector;
import br.welvora.app.widget.residentselector.ResidentSelectorRemoteDataSource;
import br.welvora.app.widget.residentselector.ResidentSelectorRepository;
import br.welvora.app.widget.residentselector.ResidentSelectorViewModel;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import dagger.internal.Preconditions;

public final class DaggerResidentSelectorComponent implements ResidentSelectorComponent {
  /**
   * The only state; every provide method called below runs on this module instance.
   */
  private ResidentSelectorModule residentSelectorModule;

  private DaggerResidentSelectorComponent(DaggerResidentSelectorComponent.Builder builder) {
    initialize(builder);
  }

  public static ResidentSelectorComponent.Builder builder() {
    return new DaggerResidentSelectorComponent.Builder();
  }

  /**
   * Asks the module for a ResidentsService and hands it straight to the data source method; both
   * results are null-checked.
   */
  private ResidentSelectorRemoteDataSource getResidentSelectorRemoteDataSource() {
    return ResidentSelectorModule_ProvideResidentSelectorRemoteDataSourceFactory.proxyProvideResidentSelectorRemoteDataSource(residentSelectorModule, ResidentSelectorModule_ProvideResidentsServiceFactory.proxyProvideResidentsService(residentSelectorModule));
  }

  private ResidentSelectorRepository getResidentSelectorRepository() {
    return ResidentSelectorModule_ProvideResidentSelectorRepositoryFactory.proxyProvideResidentSelectorRepository(residentSelectorModule, getResidentSelectorRemoteDataSource());
  }

  /**
   * The constructor is called directly; the module's condo id and a freshly built repository are
   * its inputs.
   */
  private ResidentSelectorViewModel getResidentSelectorViewModel() {
    return new ResidentSelectorViewModel(getResidentSelectorRepository(), ResidentSelectorModule_ProvideCondoIdFactory.proxyProvideCondoId(residentSelectorModule));
  }

  /**
   * Copies the module from the builder; build() has already checked it is non-null.
   */
  private void initialize(final DaggerResidentSelectorComponent.Builder builder) {
    this.residentSelectorModule = builder.residentSelectorModule;
  }

  @Override
  public void inject(ResidentSelectorActivity activity) {
    injectResidentSelectorActivity(activity);
  }

  @Override
  public void inject(ResidentSelectorDialogFragment fragment) {
    injectResidentSelectorDialogFragment(fragment);
  }

  /**
   * Builds a new view model for this activity; two inject calls yield two separate view models.
   */
  @CanIgnoreReturnValue
  private ResidentSelectorActivity injectResidentSelectorActivity(
      ResidentSelectorActivity instance) {
    ResidentSelectorActivity_MembersInjector.injectViewModel(instance, getResidentSelectorViewModel());
    return instance;
  }

  /**
   * Same as for the activity, with its own new view model each time.
   */
  @CanIgnoreReturnValue
  private ResidentSelectorDialogFragment injectResidentSelectorDialogFragment(
      ResidentSelectorDialogFragment instance) {
    ResidentSelectorDialogFragment_MembersInjector.injectViewModel(instance, getResidentSelectorViewModel());
    return instance;
  }

  /**
   * Collects the module; the component can only be made through builder(), since its constructor
   * is private.
   */
  private static final class Builder implements ResidentSelectorComponent.Builder {
    private ResidentSelectorModule residentSelectorModule;

    @Override
    public ResidentSelectorComponent build() {
      // Failing here, at build time, keeps a missing module from surfacing later as a null
      // dereference during injection.
      if (residentSelectorModule == null) {
        throw new IllegalStateException(ResidentSelectorModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerResidentSelectorComponent(this);
    }

    @Override
    public Builder residentSelectorModule(ResidentSelectorModule residentSelectorModule) {
      // Rejects null immediately with a NullPointerException, so the module field is either unset
      // or non-null.
      this.residentSelectorModule = Preconditions.checkNotNull(residentSelectorModule);
      return this;
    }
  }
}
