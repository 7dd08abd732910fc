/*
 * Fetches a discussion by id and posts a notification that opens it through SplashActivity. The
 * public method first calls init(context) on Notifier and then the private overload, which acts
 * only if canDoRelogin() allows it. A null discussion produces no notification. Any Exception from
 * the fetch or from building the notification goes to remoteLogger instead of propagating.
 */
package br.welvora.app.discussion;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.welvora.app.R;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.notification.Notifier;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;

import io.solmetia.core.data.CondoJson;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class DiscussionNotifier extends Notifier {

  @Bean
  RemoteLogger remoteLogger;

  @Bean
  RestCatalog serviceCatalog;

  public void notifyNewDiscussion(Context context, String discussionId, String targetCondoId, String accountId) {
    init(context);
    notifyNewDiscussion(discussionId, targetCondoId, accountId);
  }

  private void notifyNewDiscussion(String discussionId, String targetCondoId, String accountId) {
    try {
      if (canDoRelogin()) {
        // This is a blocking REST call, so callers must run this method off the main thread.
        DiscussionWithCommentsJson discussion = serviceCatalog.getDiscussionService()
            .getDiscussionWithComments(discussionId);
        if (discussion != null) {
          createNotificationForDiscussion(discussion, targetCondoId);
        }
      }
    } catch (Exception e) {
      remoteLogger.logException(e);
    }
  }

  private void createNotificationForDiscussion(DiscussionWithCommentsJson data, String targetCondoId) {
    String title = context.getString(R.string.notification_new_discussion);
    String message = data.discussion.title;
    PendingIntent pendingIntent = createDiscussionPendingIntent(data, targetCondoId);
    // The discussion id is the identifier passed to createNotification, and its title is the
    // message text.
    createNotification(data.discussion.id, pendingIntent, title, message);
  }

  private PendingIntent createDiscussionPendingIntent(DiscussionWithCommentsJson data, String targetCondoId) {
    // Opens SplashActivity and carries the target activity's class name, the condo and the full
    // discussion as extras, so that screen can go on to the details activity.
    Intent detailIntent = new Intent(context, SplashActivity.class);
    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    CondoJson targetCondo = new CondoJson();
    targetCondo.setId(targetCondoId);
    detailIntent.putExtra("targetCondo", targetCondo);
    detailIntent.putExtra("EXTRA_TARGET_ACTIVITY",
        DiscussionDetailsAndCommentsActivity_.class.getName());
    detailIntent.putExtra("EXTRA_DISCUSSION_WITH_COMMENTS", data);
    // Using the id's hashCode as the request code gives each discussion its own PendingIntent.
    // FLAG_CANCEL_CURRENT replaces an existing one with the same code, so a repeat notification
    // carries fresh extras.
    return PendingIntent.getActivity(context, data.discussion.id.hashCode(), detailIntent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

}
