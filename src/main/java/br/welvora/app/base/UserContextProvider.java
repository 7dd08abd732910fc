package br.welvora.app.base;

import android.content.Context;

import io.solmetia.core.data.UserContext;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Singleton bean that gives access to the current {@link UserContext}
 * through {@link UserContext#get(android.content.Context)}.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserContextProvider {

  @RootContext
  Context context;

  public UserContext getUserContext() {
    // The UserContext is looked up again on every call and is not cached here.
    return UserContext.get(context);
  }
}
