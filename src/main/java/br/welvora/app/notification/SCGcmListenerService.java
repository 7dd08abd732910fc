/*
 * Receives push messages and resolves the "type" field to a NotificationType. It reads the entity
 * id from the key that the type names and the condo id from "condoId", then hands them to the
 * matching notifier. Unknown types are logged to Crashlytics and dropped. Most notifiers are
 * injected beans; the package-delivery notifier is created for each message.
 */
package br.welvora.app.notification;

import android.os.Bundle;

import br.welvora.app.discussion.DiscussionNotifier;
import br.welvora.app.discussion.resident.ResidentDiscussionNotifier;
import br.welvora.app.document.DocumentNotifier;
import br.welvora.app.notification.notifiers.AlertNotifier;
import br.welvora.app.packagedelivery.notification.PackageDeliveryNotifier;
import br.welvora.app.poll.PollNotifier;
import br.welvora.app.requests.TrusteeDiscussionNotifier;
import br.welvora.app.rest.RestCatalog;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.gcm.GcmListenerService;

import io.solmetia.core.util.NetworkPreferences;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;

@EService
public class SCGcmListenerService extends GcmListenerService {
    private static final String TYPE = "type";
    private static final String CONDO_ID = "condoId";
    private static String TRUSTEE_DISC_ACTION = "open-trustee-discussion";
    private static String TRUSTEE_DISC_LABEL = "Open Trustee Discussion From Notification";
    private static String RESIDENT_DISC_ACTION = "open-resident-discussion";
    private static String RESIDENT_DISC_LABEL = "Open Resident Discussion From Notification";
    private static String POLL_ACTION = "open-poll";
    private static String POLL_LABEL = "Open Poll From Notification";
    private static String DISCUSSION_ACTION = "open-discussion";
    private static String DISCUSSION_LABEL = "Open Discussion From Notification";
    private static String DOCUMENT_ACTION = "open-document";
    private static String DOCUMENT_LABEL = "Open Document From Notification";
    private static String CATEGORY = "Notification";
    private static String ALERT_ACTION = "open-alert";
    private static String ALERT_LABEL = "Open Alert From Notification";
    private static String PACKAGE_ACTION = "open-package";
    private static String PACKAGE_LABEL = "Open Package From Notification";

    /**
     * Not injected; a new instance is assigned each time a NEW_PACKAGE message arrives.
     */
    PackageDeliveryNotifier packageDeliveryNotifier;

    @Bean
    RestCatalog serviceCatalog;

    @Bean
    AlertNotifier alertNotifier;

    @Bean
    TrusteeDiscussionNotifier trusteeDiscussionNotifier;

    @Bean
    ResidentDiscussionNotifier residentDiscussionNotifier;

    @Bean
    PollNotifier pollNotifier;

    @Bean
    DiscussionNotifier discussionNotifier;

    @Bean
    DocumentNotifier documentNotifier;

    @Override
    public void onMessageReceived(String from, Bundle data) {

        // A missing type gives null, which matches no constant, so the message ends up in the
        // catch below.
        String type = data.getString(TYPE);
        String condoId = data.getString(CONDO_ID);

        NotificationType notificationType;

        try {
            notificationType = NotificationType.getNotificationType(type);
        } catch (NotificationNotFoundException nnfe) {
            Crashlytics.logException(nnfe);
            return;
        }

        // The key comes from the type: "poll" gives NEW_POLL, whose entityId is "pollId", so
        // data.getString("pollId") supplies the id.
        String entityId = data.getString(notificationType.entityId);

        // Called before dispatch, so it applies to every notifier call below.
        NetworkPreferences.INSTANCE.setRestUrl(this);

        // Each of the ten constants has its own case, so there is no default branch.
        switch (notificationType) {

            case NEW_ALERT:
                alertNotifier.notifyAlert(this, entityId);
                break;

            // Comments and new discussions share one notifier; the type string is passed along
            // with the ids.
            case NEW_COMMENT_TRUSTEE_DISCUSSION:
            case NEW_TRUTEE_DISCUSSION:
                trusteeDiscussionNotifier.notifyTrusteeDiscussion(this, entityId, condoId, notificationType.type);
                break;

            case NEW_RESIDENT_DISCUSSION:
            case NEW_RESIDENT_COMMENT :
                residentDiscussionNotifier.notifyResidentDiscussion(this, entityId, condoId, notificationType.type);
                break;

            case NEW_POLL:
                pollNotifier.notifyNewPoll(this, entityId, condoId);
                break;

            case ENDING_POLL:
                pollNotifier.notifyEndingPoll(this, entityId, condoId);
                break;

            case NEW_DISCUSSION:
                discussionNotifier.notifyNewDiscussion(this, entityId, condoId, notificationType.type);
                break;

            // Takes no entity id, matching the constant that has no entity key.
            case NEW_DOCUMENT:
                documentNotifier.notifyNewDocument(this, condoId, notificationType.type);
                break;
            case NEW_PACKAGE:
                packageDeliveryNotifier = new PackageDeliveryNotifier();
                packageDeliveryNotifier.notifyPackageDelivery(
                        this,
                        entityId,
                        condoId,
                        notificationType.type
                );
                break;
        }
    }
}
