/*
 * Builds an AlertNotifier whose service catalog and remote logger come from a context;
 * getInstance_ makes a new object on each call, and rebind swaps the context and fetches both
 * again.
 */
package br.welvora.app.notification.notifiers;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;

public final class AlertNotifier_
    extends AlertNotifier
{

    private Context context_;

    private AlertNotifier_(Context context) {
        context_ = context;
        init_();
    }

    public static AlertNotifier_ getInstance_(Context context) {
        return new AlertNotifier_(context);
    }

    private void init_() {
        serviceCatalog = RestCatalog_.getInstance_(context_);
        remoteLogger = RemoteLogger_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
