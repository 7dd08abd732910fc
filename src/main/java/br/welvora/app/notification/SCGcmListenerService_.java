/*
 * Subclass that fills the listener's bean fields from the getInstance_ factories before the
 * superclass's onCreate runs, and offers an intent builder aimed at this class.
 * packageDeliveryNotifier is not set here.
 */
package br.welvora.app.notification;

import android.content.Context;

import br.welvora.app.discussion.DiscussionNotifier_;
import br.welvora.app.discussion.resident.ResidentDiscussionNotifier_;
import br.welvora.app.document.DocumentNotifier_;
import br.welvora.app.notification.notifiers.AlertNotifier_;
import br.welvora.app.poll.PollNotifier_;
import br.welvora.app.requests.TrusteeDiscussionNotifier_;
import br.welvora.app.rest.RestCatalog_;

import org.androidannotations.api.builder.ServiceIntentBuilder;

public final class SCGcmListenerService_
    extends SCGcmListenerService
{


    /**
     * Intents built this way target SCGcmListenerService_ rather than its parent.
     */
    public static SCGcmListenerService_.IntentBuilder_ intent(Context context) {
        return new SCGcmListenerService_.IntentBuilder_(context);
    }

    private void init_() {
        serviceCatalog = RestCatalog_.getInstance_(this);
        alertNotifier = AlertNotifier_.getInstance_(this);
        trusteeDiscussionNotifier = TrusteeDiscussionNotifier_.getInstance_(this);
        residentDiscussionNotifier = ResidentDiscussionNotifier_.getInstance_(this);
        pollNotifier = PollNotifier_.getInstance_(this);
        discussionNotifier = DiscussionNotifier_.getInstance_(this);
        documentNotifier = DocumentNotifier_.getInstance_(this);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so the notifier beans exist before any message callback.
        init_();
        super.onCreate();
    }

    public static class IntentBuilder_
        extends ServiceIntentBuilder<SCGcmListenerService_.IntentBuilder_>
    {


        public IntentBuilder_(Context context) {
            super(context, SCGcmListenerService_.class);
        }

    }

}
