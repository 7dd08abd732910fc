/*
 * Obtains the UserContext from NavigationDataModule.provideUserContext, which takes no inputs.
 * get(), provideInstance and the proxy all end in that same module call.
 */
package br.welvora.app.workspace.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.UserContext;

public final class NavigationDataModule_ProvideUserContextFactory implements Factory<UserContext> {
  private final NavigationDataModule module;

  public NavigationDataModule_ProvideUserContextFactory(NavigationDataModule module) {
    this.module = module;
  }

  @Override
  public UserContext get() {
    return provideInstance(module);
  }

  public static UserContext provideInstance(NavigationDataModule module) {
    return proxyProvideUserContext(module);
  }

  public static NavigationDataModule_ProvideUserContextFactory create(NavigationDataModule module) {
    return new NavigationDataModule_ProvideUserContextFactory(module);
  }

  public static UserContext proxyProvideUserContext(NavigationDataModule instance) {
    // Throws NullPointerException with this message when the module returns null, so the
    // navigation view models always receive a context.
    return Preconditions.checkNotNull(instance.provideUserContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
