/*
 * Obtains the ShortcutService from ShortcutsModule.provideShortcutsService. It needs no input
 * besides the module, so it starts the shortcuts chain.
 */
package br.welvora.app.workspace.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.solmetia.core.data.api.ShortcutService;

public final class ShortcutsModule_ProvideShortcutsServiceFactory implements Factory<ShortcutService> {
  private final ShortcutsModule module;

  public ShortcutsModule_ProvideShortcutsServiceFactory(ShortcutsModule module) {
    this.module = module;
  }

  @Override
  public ShortcutService get() {
    return provideInstance(module);
  }

  public static ShortcutService provideInstance(ShortcutsModule module) {
    return proxyProvideShortcutsService(module);
  }

  public static ShortcutsModule_ProvideShortcutsServiceFactory create(ShortcutsModule module) {
    return new ShortcutsModule_ProvideShortcutsServiceFactory(module);
  }

  public static ShortcutService proxyProvideShortcutsService(ShortcutsModule instance) {
    // Throws NullPointerException with this message when the module returns null, so the data
    // source never gets a null service.
    return Preconditions.checkNotNull(instance.provideShortcutsService(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
