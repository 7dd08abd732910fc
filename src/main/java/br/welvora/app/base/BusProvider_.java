/*
 * Keeps a single process-wide BusProvider_ bound to the application context and creates it on the
 * first request.
 */
package br.welvora.app.base;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BusProvider_
    extends BusProvider
{

    private static BusProvider_ instance_;
    private Context context_;

    private BusProvider_(Context context) {
        context_ = context;
    }

    public static BusProvider_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view-change notifier is cleared while the instance is built and restored
            // afterwards, so construction runs outside any notifier an activity has installed.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new BusProvider_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
    }

}
