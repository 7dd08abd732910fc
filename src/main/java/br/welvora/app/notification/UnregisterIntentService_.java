/*
 * Service subclass that fills serviceCatalog and remoteLogger from their beans when created, and
 * offers an intent builder aimed at this subclass rather than the parent.
 */
package br.welvora.app.notification;

import android.content.Context;

import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.rest.RestCatalog_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class UnregisterIntentService_
    extends UnregisterIntentService
{


    public static UnregisterIntentService_.IntentBuilder_ intent(Context context) {
        return new UnregisterIntentService_.IntentBuilder_(context);
    }

    private void init_() {
        serviceCatalog = RestCatalog_.getInstance_(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // Both fields are set before super.onCreate, so the parent can use them from its own
        // onCreate onward.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<UnregisterIntentService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, UnregisterIntentService_.class);
        }

    }

}
