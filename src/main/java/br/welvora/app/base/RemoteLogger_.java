/*
 * Creates the single RemoteLogger_ on the first request, binds it to the application context and
 * runs init() on it.
 */
package br.welvora.app.base;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemoteLogger_
    extends RemoteLogger
{

    private static RemoteLogger_ instance_;
    private Context context_;

    private RemoteLogger_(Context context) {
        context_ = context;
    }

    public static RemoteLogger_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RemoteLogger_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The context is copied into the injected field before init() runs, because init() passes
        // that field to Fabric.with.
        context = context_;
        init();
    }

}
