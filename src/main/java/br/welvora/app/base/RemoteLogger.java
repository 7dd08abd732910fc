/*
 * Wraps Crashlytics in one singleton bean. init() starts Fabric with Crashlytics once the context
 * is injected. signUserIn tags reports with the user and the current condo. The remaining methods
 * forward exceptions, log lines and custom keys unchanged, and they rely on init() having set
 * Crashlytics up first.
 */
package br.welvora.app.base;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;
import io.solmetia.core.data.LoginDataJson;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class RemoteLogger {
    @RootContext
    Context context;

    @AfterInject
    public void init() {
        try {
            // Fabric.with runs only when no Crashlytics instance exists; an IllegalStateException
            // from getInstance is treated as not yet initialised, and Fabric is started in the
            // catch instead.
            if (Crashlytics.getInstance() == null) {
                Fabric.with(context, new Crashlytics());
            }
        } catch (IllegalStateException e) {
            Fabric.with(context, new Crashlytics());
        }
    }

    public void signUserIn(LoginDataJson loginDataJson) {
        Crashlytics.setUserEmail(loginDataJson.user.email);
        Crashlytics.setUserIdentifier(loginDataJson.user.id);
        // The name sent is whatever the user object's toString returns.
        Crashlytics.setUserName(loginDataJson.user.toString());
        Crashlytics.setString("condoId", loginDataJson.currentCondoId);
    }

    public void logException(Throwable t) {
        Crashlytics.logException(t);
    }

    public void log(int level, String tag, String msg) {
        Crashlytics.log(level, tag, msg);
    }

    public void log(String msg) {
        Crashlytics.log(msg);
    }

    public void setKey(String key, String value) {
        Crashlytics.setString(key, value);
    }
}
