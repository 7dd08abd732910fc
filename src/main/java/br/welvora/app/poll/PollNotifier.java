/*
 * Builds and posts a system notification for one poll, either new or ending. Each public entry
 * point resolves a title from resources and passes it to notifyPoll. notifyPoll calls
 * init(context), checks canDoRelogin, fetches the poll by id through the REST catalog and, if one
 * comes back, builds the notification. Tapping it opens the splash screen with the target condo,
 * the name of the vote activity and the poll as intent extras. Any exception along this path is
 * logged remotely and never reaches the caller.
 */
package br.welvora.app.poll;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.welvora.app.R;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.notification.Notifier;
import br.welvora.app.poll.vote.CastVoteActivity;
import br.welvora.app.rest.RestCatalog;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.poll.PollJson;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class PollNotifier extends Notifier {

    /**
     * Extra key under which the whole poll object is put into the launch intent.
     */
    public static final String ARG_POLL = "poll";
    public static final String POLL_ID = "pollId";

    public static final String ENDING_POLL = "endingPoll";

    @Bean
    RestCatalog serviceCatalog;
    @Bean RemoteLogger remoteLogger;

    public void notifyNewPoll(Context context, String pollId, String condoId) {
        String title = context.getString(R.string.notification_new_poll_title);
        notifyPoll(context, pollId, condoId, title);
    }

    public void notifyEndingPoll(Context context, String pollId, String condoId) {
        String title = context.getString(R.string.notification_ending_poll_title);
        notifyPoll(context, pollId, condoId, title);
    }

    protected void notifyPoll(Context context, String pollId, String condoId, String notificationTitle) {
        init(context);
        try {
            // When canDoRelogin returns false, nothing is fetched, posted or logged.
            if (canDoRelogin()) {
                PollJson poll = serviceCatalog.getPollService().getPoll(pollId);
                if (poll != null) {
                    createNotificationForPoll(poll, condoId, notificationTitle);
                }
            }
        } catch (Exception e) {
            // Network, parsing and notification failures all end here, so no notification is shown
            // for that poll.
            remoteLogger.logException(e);
        }
    }

    private void createNotificationForPoll(PollJson poll, String condoId, String notificationTitle) {
        String notificationBody = poll.question;
        PendingIntent intent = createPollVotingIntent(poll, condoId);
        // The poll id is passed as the identifier for createNotification, and the question is the
        // body text.
        createNotification(poll.id, intent, notificationTitle, notificationBody);
    }

    private PendingIntent createPollVotingIntent(PollJson poll, String condoId) {
        Intent intent = new Intent(context, SplashActivity.class);
        // If the splash screen is already in the task, the activities above it are cleared instead
        // of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        CondoJson condo = new CondoJson();
        condo.setId(condoId);

        intent.putExtra("targetCondo", condo);
        intent.putExtra("EXTRA_TARGET_ACTIVITY", CastVoteActivity.class.getName());
        intent.putExtra(ARG_POLL, poll);

        // The request code comes from the poll id's hash, so each poll keeps its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one for the same poll so that its
        // extras are fresh.
        return  PendingIntent.getActivity(context, poll.id.hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
