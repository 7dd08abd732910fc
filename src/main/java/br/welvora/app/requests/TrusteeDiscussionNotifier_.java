/*
 * Concrete TrusteeDiscussionNotifier that fills its dependencies. getInstance_ creates a new
 * instance each time, keeps the context and resolves remoteLogger and serviceCatalog through their
 * getInstance_ factories. rebind replaces the context and resolves both again.
 */
package br.welvora.app.requests;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;

public final class TrusteeDiscussionNotifier_
    extends TrusteeDiscussionNotifier
{

    private Context context_;

    private TrusteeDiscussionNotifier_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static TrusteeDiscussionNotifier_ getInstance_(Context context) {
        return new TrusteeDiscussionNotifier_(context);
    }

    private void init_() {
        remoteLogger = RemoteLogger_.getInstance_(context_);
        serviceCatalog = RestCatalog_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
