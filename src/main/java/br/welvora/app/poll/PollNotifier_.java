/*
 * Concrete PollNotifier that fills its dependencies. getInstance_ builds a new instance on each
 * call, stores the context and resolves remoteLogger and serviceCatalog from their own
 * getInstance_ factories. rebind swaps the context and resolves both again.
 */
package br.welvora.app.poll;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;

public final class PollNotifier_ extends PollNotifier {

    private Context context_;

    private PollNotifier_(Context context) {
        super();
        context_ = context;
        init_();
    }

    public static PollNotifier_ getInstance_(Context context) {
        return new PollNotifier_(context);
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
