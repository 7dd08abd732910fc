/*
 * Keeps one process-wide IntentUtils instance bound to the application context. It is created on
 * the first getInstance_ call, with the current view-change notifier suspended during
 * construction, and init_ then copies that context into the parent's context field.
 */
package br.welvora.app.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IntentUtils_
    extends IntentUtils
{

    private static IntentUtils_ instance_;
    private Context context_;

    private IntentUtils_(Context context) {
        context_ = context;
    }

    public static IntentUtils_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new IntentUtils_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        context = context_;
    }

}
