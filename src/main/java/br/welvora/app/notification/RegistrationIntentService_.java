/*
 * Service subclass that fills serviceCatalog with the RestCatalog bean when the service is
 * created, and offers an intent builder that starts this subclass.
 */
package br.welvora.app.notification;

import android.content.Context;

import br.welvora.app.rest.RestCatalog_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class RegistrationIntentService_
    extends RegistrationIntentService
{


    public static RegistrationIntentService_.IntentBuilder_ intent(Context context) {
        return new RegistrationIntentService_.IntentBuilder_(context);
    }

    private void init_() {
        serviceCatalog = RestCatalog_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // Injected before super.onCreate, so the parent already has serviceCatalog in its own
        // onCreate.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<RegistrationIntentService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, RegistrationIntentService_.class);
        }

    }

}
