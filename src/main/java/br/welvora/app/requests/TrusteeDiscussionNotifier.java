/*
 * Posts a notification about a trustee discussion or about a comment on one. The public method
 * calls init(context), then the private overload checks canDoRelogin and fetches the discussion
 * with its comments by id. It branches on discussionType: only the exact value "trusteeDiscussion"
 * gives a discussion notification with the title as its body. Every other value gives a comment
 * notification with formatted text. Both kinds open the splash screen with the condo, the detail
 * activity's name and the discussion as extras. Exceptions are logged remotely and never thrown.
 */
package br.welvora.app.requests;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.welvora.app.R;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.notification.Notifier;
import br.welvora.app.requests.detail.RequestDetailActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionWithCommentsJson;

import io.solmetia.core.data.CondoJson;

import java.text.MessageFormat;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class TrusteeDiscussionNotifier extends Notifier {

    private static final String TRUSTEE_COMMENT = "trusteeComment";
    /**
     * Only this value is compared against discussionType; any other string is handled as a
     * comment.
     */
    private static final String TRUSTEE_DISCUSSION = "trusteeDiscussion";

    @Bean
    RestCatalog serviceCatalog;

    @Bean
    RemoteLogger remoteLogger;

    public void notifyTrusteeDiscussion(Context context, String trusteeId, String condoId, String discussionType) {
        init(context);
        notifyTrusteeDiscussion(trusteeId, condoId, discussionType);
    }

    private void notifyTrusteeDiscussion(String trusteeId, String condoId, String discussionType) {
        try {
            if (canDoRelogin()) {
                TrusteeDiscussionWithCommentsJson discussion = serviceCatalog.getTrusteeDiscussionService().getTrusteeDiscussionWithComments(trusteeId);
                if (discussion != null) {
                    // A null discussionType throws here, and the catch below logs it.
                    if (discussionType.equals(TRUSTEE_DISCUSSION)) {
                        createNotificationForTrusteeDiscussion(discussion.trusteeDiscussion, condoId);
                    } else {
                        createNotificationForTrusteeComment(discussion, condoId);
                    }
                }
            }
        } catch (Exception e) {
            remoteLogger.logException(e);
        }
    }

    private void createNotificationForTrusteeComment(TrusteeDiscussionWithCommentsJson trusteeDiscussionWithCommentsJson, String condoId) {
        String notificationTitle = context.getString(R.string.notification_trustee_comment_title);
        // MessageFormat puts the discussion title into the pattern's {0}. Single quotes in the
        // resource pattern act as escapes and must be doubled to appear literally.
        String notificationBody = MessageFormat.format(context.getString(R.string.notification_trustee_comment_text), trusteeDiscussionWithCommentsJson.trusteeDiscussion.title);
        PendingIntent intent = createTrusteePendingIntent(trusteeDiscussionWithCommentsJson.trusteeDiscussion, condoId);
        // The discussion id, not a comment id, is passed as the identifier, the same as for a
        // discussion notification on that discussion.
        createNotification(trusteeDiscussionWithCommentsJson.trusteeDiscussion.id, intent, notificationTitle, notificationBody);
    }

    private void createNotificationForTrusteeDiscussion(TrusteeDiscussionJson trusteeDiscussionJson, String condoId) {
        String notificationTitle = context.getString(R.string.notification_trustee_discussion_title);
        String notificationBody = trusteeDiscussionJson.title;
        PendingIntent intent = createTrusteePendingIntent(trusteeDiscussionJson, condoId);
        createNotification(trusteeDiscussionJson.id, intent, notificationTitle, notificationBody);
    }

    private PendingIntent createTrusteePendingIntent(TrusteeDiscussionJson trusteeDiscussionJson, String condoId) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        CondoJson condo = new CondoJson();
        condo.setId(condoId);

        intent.putExtra("targetCondo", condo);
        intent.putExtra("EXTRA_TARGET_ACTIVITY", RequestDetailActivity.class.getName());
        // The discussion goes under the key "request" for the detail screen, which is reached
        // through the splash screen.
        intent.putExtra("request", trusteeDiscussionJson);

        // The request code from the discussion id's hash keeps one PendingIntent per discussion.
        // FLAG_CANCEL_CURRENT swaps in the newest extras.
        return PendingIntent.getActivity(context, trusteeDiscussionJson.id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
