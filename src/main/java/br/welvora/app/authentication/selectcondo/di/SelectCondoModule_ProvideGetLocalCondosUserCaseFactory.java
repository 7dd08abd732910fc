/*
 * Produces GetLocalCondosUserCase from SelectCondoModule and an AuthenticationRepository. get
 * hands off to provideInstance, which pulls the repository and calls the static proxy. The proxy
 * invokes provideGetLocalCondosUserCase and turns a null return into a failure, while create only
 * stores the module and the provider.
 */
package br.welvora.app.authentication.selectcondo.di;

import br.welvora.app.authentication.AuthenticationRepository;
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SelectCondoModule_ProvideGetLocalCondosUserCaseFactory implements Factory<GetLocalCondosUserCase> {
  private final SelectCondoModule module;

  /**
   * Left unresolved at construction and resolved once per get.
   */
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public SelectCondoModule_ProvideGetLocalCondosUserCaseFactory(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.module = module;
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public GetLocalCondosUserCase get() {
    return provideInstance(module, authenticationRepositoryProvider);
  }

  public static GetLocalCondosUserCase provideInstance(SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    // Whether use cases share a repository depends on this provider. The component skips this path
    // and passes its memoized repository straight to the proxy.
    return proxyProvideGetLocalCondosUserCase(module, authenticationRepositoryProvider.get());
  }

  public static SelectCondoModule_ProvideGetLocalCondosUserCaseFactory create(
      SelectCondoModule module,
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new SelectCondoModule_ProvideGetLocalCondosUserCaseFactory(module, authenticationRepositoryProvider);
  }

  public static GetLocalCondosUserCase proxyProvideGetLocalCondosUserCase(SelectCondoModule instance,
      AuthenticationRepository authenticationRepository) {
    // Fails with a NullPointerException carrying this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideGetLocalCondosUserCase(authenticationRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
