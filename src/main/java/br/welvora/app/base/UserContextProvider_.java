/*
 * Keeps one lazily created provider built on the application context, so it does not hold on to
 * the activity that first asked for it.
 */
package br.welvora.app.base;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserContextProvider_ extends UserContextProvider {

    private Context appContext;
    private static UserContextProvider_ instance;

    private UserContextProvider_(android.content.Context context) {
        appContext = context;
    }

    public static UserContextProvider_ getInstance_(android.content.Context context) {
        if (instance == null) {
            // Detaches the current notifier during construction and restores it afterwards,
            // leaving any fragment's notifier untouched.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new UserContextProvider_(context.getApplicationContext());
            instance.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }

    private void init_() {
        context = appContext;
    }

}
