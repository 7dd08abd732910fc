/*
 * Builds a system notification for a resident discussion, or for a comment on one, after fetching
 * the discussion from the server by its id. Tapping the notification opens the splash screen, with
 * extras that name the discussion details screen as the target. The public entry point hands over
 * the context first, then the private overload fetches the discussion with its comments and picks
 * the notification kind from the type string. Both builders share createResidentPendingIntent and
 * pass the discussion id to createNotification.
 */
package br.welvora.app.discussion.resident;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import br.welvora.app.R;
import br.welvora.app.authentication.splash.SplashActivity;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_;
import br.welvora.app.notification.Notifier;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageCommentsResponse;

import io.solmetia.core.data.CondoJson;

import java.text.MessageFormat;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class ResidentDiscussionNotifier extends Notifier {

	private static final String RESIDENT_COMMENT = "residentComment";
	private static final String RESIDENT_DISCUSSION = "residentDiscussion";
	@Bean
	RemoteLogger remoteLogger;
	@Bean
	RestCatalog serviceCatalog;

	/**
	 * init(context) runs first because the builders below read the inherited context field.
	 */
	public void notifyResidentDiscussion(Context context, String discussionId, String condoId, String type) {
		init(context);
		notifyResidentDiscussion(discussionId, condoId, type);
	}

	private void notifyResidentDiscussion(String discussionId, String condoId, String type) {
		// Any failure is logged remotely and swallowed, so no notification appears and the caller
		// sees no exception. This covers a failed fetch and a null type, since equals on a null
		// type throws.
		try {
			// Nothing is fetched or shown unless canDoRelogin returns true.
			if (canDoRelogin()) {
				final MessageCommentsResponse discussion = serviceCatalog.getResidentDiscussionService().getResidentDiscussionWithComments(discussionId);
				if (discussion != null) {
					// Only the exact value "residentDiscussion" gives a new-discussion
					// notification. Every other type, including "residentComment", falls to the
					// comment branch.
					if (type.equals(RESIDENT_DISCUSSION)) {
						createNotificationForResidentDiscussion(discussion.getDiscussion(), condoId);
					} else {
						createNotificationForResidentComment(discussion, condoId);
					}
				}
			}
		} catch (Exception e) {
			remoteLogger.logException(e);
		}
	}

	private void createNotificationForResidentComment(MessageCommentsResponse discussion, String condoId) {
		String resComment = context.getString(R.string.notification_resident_comment_title);
		// MessageFormat fills the discussion title into the resource text as argument {0}. Single
		// quotes in that text are treated by MessageFormat as quoting.
		String resCommentText = MessageFormat.format(context.getString(R.string.notification_resident_comment_text), discussion.getDiscussion().getTitle());
		PendingIntent intent = createResidentPendingIntent(discussion.getDiscussion(), condoId);
		createNotification(discussion.getDiscussion().getId(), intent, resComment, resCommentText);
	}

	private void createNotificationForResidentDiscussion(Message discussion, String condoId) {
		String resDiscussionTitle = context.getString(R.string.notification_resident_discussion_title);
		String resDiscussionTxt = discussion.getTitle();
		PendingIntent intent = createResidentPendingIntent(discussion, condoId);
		createNotification(discussion.getId(), intent, resDiscussionTitle, resDiscussionTxt);
	}

	private PendingIntent createResidentPendingIntent(Message discuss, String condoId) {
		Intent intent = new Intent(context, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		CondoJson targetCondo = new CondoJson();
		targetCondo.setId(condoId);
		intent.putExtra("targetCondo", targetCondo);
		intent.putExtra("EXTRA_TARGET_ACTIVITY", ResidentDiscussionDetailsAndCommentsActivity_.class.getName());
		intent.putExtra("EXTRA_RESIDENT_DISCUSSION", discuss);
		// The request code is the id's hashCode, so different discussion ids normally get separate
		// PendingIntents. FLAG_CANCEL_CURRENT cancels an earlier one with the same code, so the
		// newest extras are the ones delivered.
		return PendingIntent.getActivity(context, discuss.getId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
