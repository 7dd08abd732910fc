/*
 * Turns a list of feed stories into RecyclerView rows of many kinds: getItemViewType maps each
 * story's entity type to an integer view type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder casts the story's entity to the class that view type expects and hands it
 * to one bind method. Each bind method fills names, dates, pictures, status badges and counts,
 * then wires click listeners that either start a detail screen or call the feed delegate. Long
 * texts get a KeepReadingClickListener whose setup is posted to run after the bind. Shared state
 * is the context, the optional delegate, the current condo used for property labels, one date
 * formatter and three status drawables loaded once in the constructor. A holder's view type and
 * its entity's class must agree, because a mismatch fails with a ClassCastException during
 * binding.
 */
package br.welvora.app.feed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.discussion.DiscussionDetailsAndCommentsActivity_;
import br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_;
import br.welvora.app.poll.result.PollResultActivity;
import br.welvora.app.poll.vote.CastVoteActivity;
import br.welvora.app.requests.detail.RequestDetailActivity;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageComment;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeCommentJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatus;
import br.welvora.app.util.DateFormatter;

import com.google.common.base.Optional;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.DocumentJson;
import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.data.newsandevents.AlertJson;
import io.solmetia.core.data.poll.PollJson;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.springframework.util.StringUtils;

/**
 * Rows come from the base adapter's items list, which every method here reads by position;
 * position 0 is treated as the newest story by checkLatestDate.
 */
public class FeedRecyclerAdapter extends SCRecyclerAdapter<FeedStoryJson, RecyclerView.ViewHolder> {


    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder and the FeedViewHolder constructor. They must stay distinct from one
     * another and from UNSUPPORTED_VIEW_TYPE, since RecyclerView uses the id alone to decide which
     * recycled holders can be reused for a row.
     */
    protected static final int ALERT_VIEW_TYPE = 1;
    protected static final int COMMENT_VIEW_TYPE = 2;
    protected static final int TRUSTEE_COMMENT_VIEW_TYPE = 3;
    protected static final int RESIDENT_COMMENT_VIEW_TYPE = 4;
    protected static final int DISCUSSION_VIEW_TYPE = 5;
    protected static final int TRUSTEE_DISCUSSION_VIEW_TYPE = 6;
    protected static final int RESIDENT_DISCUSSION_VIEW_TYPE = 7;
    protected static final int DOCUMENT_VIEW_TYPE = 9;
    /**
     * Returned for stories with no entity type or an unsupported one. No case in
     * onCreateViewHolder handles this value, so such a story reaching the list ends in the default
     * branch there and throws.
     */
    protected static final int UNSUPPORTED_VIEW_TYPE = -1;
    protected static final int POLL_VIEW_TYPE = 11;
    protected static final int NEW_RESIDENT_TYPE = 12;
    protected static final int EVENT_APPROVAL_TYPE = 13;
    protected static final int ACCOUNTS_TYPE = 14;
    private static String CATEGORY = "Feed Interaction";
    private static String GO_TO_ALERT_ACTION = "goto-alert";
    private static String GO_TO_ALERT_LABEL = "Go To Alert";
    private static String GO_TO_FORUM_ACTION = "goto-forum";
    private static String GO_TO_FORUM_LABEL = "Go To Forum";
    private static String GO_TO_TICKET_LABEL = "Go To Ticket";
    private static String GO_TO_TICKET_ACTION = "goto-ticket";
    private static String GO_TO_MESSAGE_ACTION = "goto-message";
    private static String GO_TO_MESSAGE_LABEL = "Go To Message";
    private static String GO_TO_POLL_ACTION = "goto-poll";
    private static String GO_TO_POLL_LABEL = "Go To Poll";
    private static String VIEW_DOCUMENT_LABEL = "View Document";
    private static String VIEW_DOCUMENT_ACTION= "view-document";
    public static final String FEED_INDEX_EXTRA = "FEED_INDEX_EXTRA";
    /**
     * Used for inflation, resources, Picasso and startActivity. The intents built here carry no
     * new-task flag, so this context is expected to be an Activity.
     */
    private Context context;
    /**
     * May be null. Every call on it is guarded by a null check, and the approve and reject
     * handlers still update the row locally when it is null.
     */
    private IFeed feedDelegate;
    private final String TAG = getClass().getSimpleName();
    /**
     * Set in the constructor's try block with the device default time zone; every bind method that
     * shows a feed date goes through it.
     */
    private DateFormatter dateFormatter;
    /**
     * Read once from the user context at construction; getPropertyDesc uses it to decide which
     * property label, if any, to show for a person in this condo.
     */
    private CondoJson currentCondo;
    /**
     * Status badge backgrounds loaded once and reused for every row. Any of them can stay null
     * when resources are missing or loading throws, which is why setBackgroundSafely skips a null
     * drawable.
     */
    private Drawable statusInProgress, statusClosed, statusOpen;


    /**
     * Feed adapter for normal feed activity
     *
     * @param context
     * @param feedFragment
     * @param userContext
     * @param feeds
     */
    public FeedRecyclerAdapter(Context context, IFeed feedFragment, UserContext userContext, List<FeedStoryJson> feeds) {
        // The base adapter is handed the list and user context; the methods below read the list
        // back through its items field.
        super(context, feeds, userContext);
        this.context = context;
        this.feedDelegate = feedFragment;
        this.currentCondo = userContext.getCurrentCondo();
        // Any exception while building the formatter or loading drawables is swallowed, so
        // construction never fails here and the fields it did not reach stay null.
        try {
            dateFormatter = new DateFormatter(context, TimeZone.getDefault());
            Resources resources = this.context.getResources();
            // A null Resources leaves all three status drawables null; badges then keep the
            // background defined by their layout.
            if (resources != null) {
                statusInProgress = ResourcesCompat.getDrawable(resources, R.drawable.btn_orange_status, null);
                statusOpen = ResourcesCompat.getDrawable(resources, R.drawable.btn_black_status_outline, null);
                statusClosed = ResourcesCompat.getDrawable(resources, R.drawable.btn_gray_status, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the creation time of the first story, taken as the most recent one. Returns null
     * when the list is null or empty, so callers must handle a missing date.
     */
    public Date checkLatestDate() {
        if (items != null && items.size() > 0) {
            return items.get(0).createdAt.getTime();
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case ALERT_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_alert_widget, parent, false);
                return new FeedViewHolder(view, ALERT_VIEW_TYPE);
            case DISCUSSION_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_forum_widget, parent, false);
                return new FeedViewHolder(view, DISCUSSION_VIEW_TYPE);
            case COMMENT_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_forum_comment_widget, parent, false);
                return new FeedViewHolder(view, COMMENT_VIEW_TYPE);
            case TRUSTEE_COMMENT_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_trustee_comment_widget, parent, false);
                return new FeedViewHolder(view, TRUSTEE_COMMENT_VIEW_TYPE);
            case TRUSTEE_DISCUSSION_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_trustee_widget, parent, false);
                return new FeedViewHolder(view, TRUSTEE_DISCUSSION_VIEW_TYPE);
            case RESIDENT_DISCUSSION_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_resident_widget, parent, false);
                return new FeedViewHolder(view, RESIDENT_DISCUSSION_VIEW_TYPE);
            case RESIDENT_COMMENT_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_resident_comment_widget, parent, false);
                return new FeedViewHolder(view, RESIDENT_COMMENT_VIEW_TYPE);
            case DOCUMENT_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_document_widget, parent, false);
                return new FeedViewHolder(view, DOCUMENT_VIEW_TYPE);
            case NEW_RESIDENT_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_new_resident_widget, parent, false);
                return new FeedViewHolder(view, NEW_RESIDENT_TYPE);
            case POLL_VIEW_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_poll_widget, parent, false);
                return new FeedViewHolder(view, POLL_VIEW_TYPE);
            case EVENT_APPROVAL_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_event_approval_widget, parent, false);
                return new FeedViewHolder(view, EVENT_APPROVAL_TYPE);
            case ACCOUNTS_TYPE:
                view = LayoutInflater.from(context).inflate(R.layout.feed_accounts, parent, false);
                // Accounts rows skip FeedViewHolder entirely, because that holder's constructor
                // has no case for this type and would throw.
                return new AccountsViewHolder(view);
            default:
                throw new RuntimeException("could not find viewtype " + viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case ALERT_VIEW_TYPE:
                bindAlert((FeedViewHolder) holder, (AlertJson) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case DISCUSSION_VIEW_TYPE:
                bindDiscussion((FeedViewHolder) holder, (DiscussionJson) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case COMMENT_VIEW_TYPE:
                bindComment((FeedViewHolder) holder, (CommentJson) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case TRUSTEE_COMMENT_VIEW_TYPE:
                bindTrusteeComment((FeedViewHolder) holder, (TrusteeCommentJson) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case TRUSTEE_DISCUSSION_VIEW_TYPE:
                bindTrusteeDiscussion((FeedViewHolder) holder, (TrusteeDiscussionJson) items.get(position).getEntity(), items.get(position).createdAt);

                break;
            case RESIDENT_DISCUSSION_VIEW_TYPE:
                bindResidentDiscussion((FeedViewHolder) holder, (Message) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case RESIDENT_COMMENT_VIEW_TYPE:
                bindResidentComment((FeedViewHolder) holder, (MessageComment) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case DOCUMENT_VIEW_TYPE:
                bindDocument((FeedViewHolder) holder, (DocumentJson) items.get(position).getEntity());
                break;
            case POLL_VIEW_TYPE:
                bindPoll((FeedViewHolder) holder, (PollJson) items.get(position).getEntity(), items.get(position).createdAt, position);
                break;
            case NEW_RESIDENT_TYPE:
                bindNewResident((FeedViewHolder) holder, (UserDataJson) items.get(position).getEntity());
                break;
            case EVENT_APPROVAL_TYPE:
                bindEventApproval((FeedViewHolder) holder, (EventJson) items.get(position).getEntity(), items.get(position).createdAt);
                break;
            case ACCOUNTS_TYPE:
                try {
                    // The entity is expected to be an AccountInfo array. A null array makes
                    // Arrays.asList throw NullPointerException, which is caught and logged,
                    // leaving the row showing whatever it last displayed.
                    List<AccountInfo> accounts = Arrays.asList((AccountInfo[]) items.get(position).getEntity());
                    ((AccountsViewHolder) holder).bind(accounts);
                } catch (NullPointerException e) {
                    Log.e(TAG, "onBindViewHolder: could not bind accounts row", e);
                }
                break;
            default:
                // Reached only for a holder whose type has no bind case here; the row is left
                // unbound rather than failing.
                Log.d(TAG, "onBindViewHolder: got an invalid item view type tag: " + holder.getItemViewType());
                break;
        }

    }



    /**
     * Shows who made a reservation, the facility, the time span and a calendar badge, plus either
     * an approved badge or approve and reject buttons. The person shown is createdInNameOf when
     * set, otherwise owner. If both are null the name is empty and Picasso gets a null URL, which
     * loads nothing and shows only the placeholder.
     */
    private void bindEventApproval(final FeedViewHolder holder, final EventJson event, Calendar feedDate) {

        UserDataJson creator = event.owner;
        if (event.createdInNameOf != null) {
            creator = event.createdInNameOf;
        }
        String creatorPictureUrl = null;
        if (creator != null) {
            creatorPictureUrl = creator.pictureUrl;
        }
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }

        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.residentPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError() {
                        holder.residentPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                });

        String residentName = "";
        if (creator != null) {
            residentName = creator.first_name + " " + creator.last_name;
        }

        // Short time style in the device locale, set to the default zone. For example, a start at
        // 14:00 and an end at 15:30 show as 14:00 - 15:30 or 2:00 PM - 3:30 PM, depending on
        // locale.
        DateFormat sdf = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
        sdf.setTimeZone(TimeZone.getDefault());
        String initialTime = sdf.format(event.start);
        String finalTime = sdf.format(event.end);


        holder.residentNameLabel.setText(residentName);
        // The relative date label comes from the feed story's creation time, not from the event's
        // start.
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));
        holder.facilityName.setText(event.facilityName);
        holder.facilityTime.setText(initialTime + " - " + finalTime);
        holder.eventDescription.setText(event.description);

        // The calendar badge uses event.start in the default zone. Calendar.MONTH is zero-based,
        // so a March start gives 2 and getShortMonths()[2] is the short name for March; the modulo
        // keeps the index within 0 to 11.
        Date date = event.start;
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        DateFormatSymbols dfs = new DateFormatSymbols();

        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);

        holder.dateMonth.setText(dfs.getShortMonths()[month % 12]);
        holder.dateNumber.setText(String.format("%d", day));

        // Only approvedByAdmin is read on bind. The approved or rejected state that onApproveEvent
        // and onRejectEvent show lives only in the views, so a rebind reflects whatever the event
        // object says at that time.
        if (event.approvedByAdmin) {
            holder.approvalLabel.setText(R.string.reservation_approved);
            holder.approvalImage.setImageResource(R.drawable.check_success);
            holder.approvalLayout.setVisibility(View.VISIBLE);
            holder.approvalButtonLayout.setVisibility(View.GONE);
        }
        else {
            holder.approvalLayout.setVisibility(View.GONE);
            holder.approvalButtonLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are replaced on every bind, so a recycled holder always acts on the event
        // bound last. The delegate is told first, then the row switches to its approved state at
        // once, without waiting for any result.
        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedDelegate != null) {
                    feedDelegate.onApproveEvent(event.id);
                }
                onApproveEvent(holder);
            }
        });
        // Same order as approval: the delegate gets the event id, then the row shows the rejected
        // badge locally.
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feedDelegate != null) {
                    feedDelegate.onRejectEvent(event.id);
                }
                onRejectEvent(holder);
            }
        });
    }

    /**
     * Swaps the buttons for the rejected badge and fades it in from alpha 0 to 1 over 300 ms.
     * Setting alpha to 0 first also resets a badge that an earlier fade left fully visible.
     */
    private void onRejectEvent(FeedViewHolder holder) {
        holder.approvalLabel.setText(R.string.reservation_rejected);
        holder.approvalImage.setImageResource(R.drawable.cross_error);
        holder.approvalButtonLayout.setVisibility(View.GONE);
        holder.approvalLayout.setVisibility(View.VISIBLE);
        holder.approvalLayout.setAlpha(0);
        holder.approvalLayout.animate().alpha(1).setDuration(300).start();
    }

    /**
     * Mirrors onRejectEvent with the approved text and icon. The bind path sets the same text and
     * icon without animating, so the fade runs only after a tap.
     */
    private void onApproveEvent(FeedViewHolder holder) {
        holder.approvalLabel.setText(R.string.reservation_approved);
        holder.approvalImage.setImageResource(R.drawable.check_success);
        holder.approvalButtonLayout.setVisibility(View.GONE);
        holder.approvalLayout.setVisibility(View.VISIBLE);
        holder.approvalLayout.setAlpha(0);
        holder.approvalLayout.animate().alpha(1).setDuration(300).start();
    }


    /**
     * Shows a new resident's picture, name and, when one is found for the current condo, a
     * property label. The picture is center-cropped only when it loads; on error the placeholder
     * keeps the scale type defined by the layout.
     */
    private void bindNewResident (final FeedViewHolder holder, UserDataJson newResident) {
        String residentPictureUrl = newResident.pictureUrl;
        if (residentPictureUrl != null && residentPictureUrl.startsWith("//")) {
            residentPictureUrl = residentPictureUrl.replaceFirst("//", "http://");
        }

        Picasso.with(context)
                .load(residentPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.residentPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onError() {
                        // Nothing to do
                    }
                });

        // Visibility is set in both branches because holders are recycled. Without the GONE
        // branch, a label from a previously bound resident would stay on screen.
        Optional<String> propertyDesc = newResident.getPropertyDesc(this.currentCondo);
        if (propertyDesc.isPresent()) {
            holder.propertyLabel.setVisibility(View.VISIBLE);
            holder.propertyLabel.setText(propertyDesc.get());
        } else {
            holder.propertyLabel.setVisibility(View.GONE);
        }

        String residentName = newResident.first_name + " " + newResident.last_name;
        holder.residentNameLabel.setText(residentName);

    }

    /**
     * Fills icon, name and size from the document and sends download taps to the delegate. No
     * click listener is set on the row itself, so tapping elsewhere in it does nothing from this
     * adapter.
     */
    private void bindDocument(final FeedViewHolder holder, final DocumentJson document) {
        holder.documentDrawable.setImageResource(document.getFileIcon());
        holder.documentNameLabel.setText(document.getName());
        holder.documentSizeLabel.setText(document.getFormattedSize());

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedDelegate != null) {
                    feedDelegate.onDownloadClick(document);
                }
            }
        });
    }

    /**
     * Shows the poll question, creator and vote count. Open polls show the vote action and open
     * CastVoteActivity on tap; closed polls hide it and open PollResultActivity. Both intents
     * carry the whole poll under the key poll.
     */
    private void bindPoll(final FeedViewHolder holder, final PollJson poll, Calendar feedDate, final int position) {
        String residentName = poll.createdBy.first_name + " " + poll.createdBy.last_name;
        holder.residentNameLabel.setText(residentName);
        holder.discussionText.setText(poll.question);
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));

        String creatorPictureUrl = poll.createdBy.pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }

        // Both visibilities are set in each branch so a recycled holder that last showed a closed
        // poll does not keep the vote action hidden for an open one.
        if (poll.closed) {
            holder.actionVoteImage.setVisibility(View.GONE);
            holder.actionVoteText.setVisibility(View.GONE);
        } else {
            holder.actionVoteImage.setVisibility(View.VISIBLE);
            holder.actionVoteText.setVisibility(View.VISIBLE);
        }

        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        // voteCount both picks the plural form and fills the format argument; for example 1 picks
        // the singular form and 5 the plural form with 5 inserted.
        holder.bottomText.setText(context.getResources().getQuantityString(R.plurals.poll_bottom_text, poll.voteCount, poll.voteCount));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (poll.closed) {
                    intent = new Intent(context, PollResultActivity.class);
                    intent.putExtra("poll", poll);
                    // Result activity
                } else {
                    intent = new Intent(context, CastVoteActivity.class);
                    intent.putExtra("poll", poll);
                }
                context.startActivity(intent);
            }
        });
    }

    /**
     * Fills a forum post row. Tapping anywhere on it opens the discussion screen with the whole
     * DiscussionJson passed as EXTRA_DISCUSSION.
     */
    private void bindDiscussion(FeedViewHolder holder, final DiscussionJson discussion, Calendar feedDate) {

        String residentName = discussion.createdBy.first_name + " " + discussion.createdBy.last_name;
        holder.residentNameLabel.setText(residentName);
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));

        String creatorPictureUrl = discussion.createdBy.pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        holder.discussionTitle.setText(discussion.title);
        holder.discussionText.setText(discussion.text);
        // Max lines is reset to unlimited before the text is measured, so a line limit left on a
        // recycled view does not carry over. The listener's setup is posted to the view's queue so
        // it runs after this bind returns, once the new text is in place.
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(discussion.text, holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });


        // The count label uses commentsCount both to pick the plural form and as its number.
        holder.bottomText.setText(context.getResources().getQuantityString(R.plurals.forum_bottom_text, discussion.commentsCount, discussion.commentsCount));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DiscussionDetailsAndCommentsActivity_.class);
                intent.putExtra("EXTRA_DISCUSSION", discussion);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Fills a forum comment row under its parent discussion's title. When the comment replies to
     * another, it shows that author's name and an expandable section that reveals the replied-to
     * text with a slide and fade. Tapping the row opens the parent discussion, not the comment
     * itself.
     */
    private void bindComment(final FeedViewHolder holder, final CommentJson comment, Calendar feedDate) {

        String residentName = comment.createdBy.first_name + " " + comment.createdBy.last_name;
        holder.residentNameLabel.setText(residentName);

        Optional<String> propertyDesc = comment.createdBy.getPropertyDesc(this.currentCondo);
        if (propertyDesc.isPresent()) {
            holder.propertyLabel.setVisibility(View.VISIBLE);
            holder.propertyLabel.setText(propertyDesc.get());
        } else {
            holder.propertyLabel.setVisibility(View.GONE);
        }
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));

        String creatorPictureUrl = comment.createdBy.pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        // Top-level comments hide the reply section entirely; its click listener from an earlier
        // bind stays attached but cannot be reached while the layout is hidden.
        if (comment.inReplyTo == null) {
            holder.expandAnswerLayout.setVisibility(View.GONE);
        } else {
            holder.expandAnswerLayout.setVisibility(View.VISIBLE);

            // Lets hide the layout for now
            holder.inAnswerToText.setVisibility(View.GONE);
            // A recycled holder may still have an arrow animation running, or a 90 degree rotation
            // from an expanded state. Cancelling and zeroing puts the arrow back in its collapsed
            // position, matching the hidden reply text above.
            holder.collapseArrow.animate().cancel();
            holder.collapseArrow.setRotation(0);
            String answerName = comment.inReplyTo.createdBy.first_name + " " + comment.inReplyTo.createdBy.last_name;
            holder.inAnswerToResidentLabel.setText(answerName);

            // Lets add the listener for it.
            holder.expandAnswerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expand path: rotate the arrow, set the text, measure it while invisible,
                    // then slide the content down and fade the text in.
                    if (holder.inAnswerToText.getVisibility() == View.GONE) {
                        // Lets show it.
                        // First lets spin the arrow
                        holder.collapseArrow.animate().rotation(90).setDuration(300).start();

                        // Now lets add the text
                        holder.inAnswerToText.setText(comment.inReplyTo.text);

                        // We will be animating the full feed widget
                        final View animatedView = holder.itemView.findViewById(R.id.animatedLayout);

                        // First lets measure the layout height so we can make things animate. NEED TO SET ALPHA TO 0 !
                        holder.inAnswerToText.setAlpha(0);
                        // A one-slot array lets the layout listener, an inner class, store a
                        // height that the posted runnable reads later.
                        final Integer[] measuredHeight = new Integer[1];
                        // The listener records the reply text's laid-out height, removes itself so
                        // later layouts do not overwrite it, and hides the text again. The
                        // runnable posted below reads the height stored here.
                        holder.inAnswerToText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                measuredHeight[0] = holder.inAnswerToText.getHeight();
                                holder.inAnswerToText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Hiding the text again keeps it off screen until the slide
                                // animation's start action shows it.
                                holder.inAnswerToText.setVisibility(View.GONE);
                            }
                        });


                        // Now show the text
                        holder.inAnswerToText.setVisibility(View.VISIBLE);
                        // The slide is posted so it runs after this click handler returns, which
                        // gives the view a chance to be measured first.
                        holder.inAnswerToText.post(new Runnable() {
                            @Override
                            public void run() {
                                // The view will be moving n pixels to show our child, so lets move it as well
                                animatedView.setTranslationY(-measuredHeight[0]);
                                animatedView.animate()
                                        .setDuration(300)
                                        .translationY(0)
                                        .setInterpolator(new AccelerateDecelerateInterpolator())

                                        .withStartAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Then set the visibility to be visible and alpha to 1.
                                                holder.inAnswerToText.setVisibility(View.VISIBLE);
                                                holder.inAnswerToText.animate().setDuration(600).alpha(1).start();

                                            }
                                        })
                                        .start();

                            }
                        });
                    } else {
                        // Lets hide it
                        holder.collapseArrow.animate().rotation(0).setDuration(300).start();
                        // Collapse path: uses the text's last measured height. The content slides
                        // up by that many pixels over 300 ms while the text fades out, then the
                        // text is hidden and the translation reset to 0, so the layout's jump and
                        // the view's position meet at the same place.
                        int measuredHeight = holder.inAnswerToText.getMeasuredHeight();

                        // We will be animating the full feed widget
                        final View animatedView = holder.itemView.findViewById(R.id.animatedLayout);
                        animatedView.setTranslationY(0);
                        animatedView.animate()
                                .setDuration(300)
                                .translationY(-measuredHeight)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .withStartAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        holder.inAnswerToText.animate().setDuration(300).alpha(0).withEndAction(new Runnable() {
                                            @Override
                                            public void run() {
                                                holder.inAnswerToText.setVisibility(View.GONE);
                                                animatedView.setTranslationY(0);
                                            }
                                        }).start();

                                    }
                                })
                                .start();
                    }

                }
            });
        }

        // Title and comment count come from the parent discussion, so every comment row shows its
        // thread's total, not a count for the comment.
        holder.discussionTitle.setText(comment.discussion.title);
        holder.discussionText.setText(comment.text);
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(comment.text, holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });

        holder.bottomText.setText(context.getResources().getQuantityString(R.plurals.forum_bottom_text, comment.discussion.commentsCount, comment.discussion.commentsCount));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DiscussionDetailsAndCommentsActivity_.class);
                intent.putExtra("EXTRA_DISCUSSION", comment.discussion);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Fills a request row with creator, property label, status badge and text. Tapping it opens
     * RequestDetailActivity with discussion.toRequest() passed as request.
     */
    private void bindTrusteeDiscussion(FeedViewHolder holder, final TrusteeDiscussionJson discussion, Calendar feedDate) {
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));
        String creatorName = discussion.createdBy.first_name + " " + discussion.createdBy.last_name;
        holder.residentNameLabel.setText(creatorName);

        Optional<String> propertyDesc = discussion.createdBy.getPropertyDesc(this.currentCondo);
        if (propertyDesc.isPresent()) {
            holder.propertyLabel.setVisibility(View.VISIBLE);
            holder.propertyLabel.setText(propertyDesc.get());
        } else {
            holder.propertyLabel.setVisibility(View.GONE);
        }

        String creatorPictureUrl = discussion.createdBy.pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);


        // Only InProcess, Open and Closed change the badge; any other constant leaves the text,
        // background and color from this holder's previous bind. A null from fromValue makes the
        // switch throw NullPointerException, as switching on a null enum always does.
        final TrusteeDiscussionStatus status = TrusteeDiscussionStatus.fromValue(discussion.status);
        switch (status) {
            case InProcess:
                holder.discussionStatus.setText(context.getResources().getString(R.string.feed_in_progress));
                setBackgroundSafely(statusInProgress, holder.discussionStatus);
                holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case Open:
                holder.discussionStatus.setText(context.getResources().getString(R.string.feed_open));
                // Open uses the outline drawable with the orange accent color for its text; the
                // other two states use filled backgrounds with white text.
                setBackgroundSafely(statusOpen, holder.discussionStatus);
                holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.solmetia_orange));
                break;
            case Closed:
                holder.discussionStatus.setText(context.getResources().getString(R.string.feed_closed));
                setBackgroundSafely(statusClosed, holder.discussionStatus);
                holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }

        holder.discussionTitle.setText(discussion.title);
        holder.discussionText.setText(discussion.text);
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(discussion.text, holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RequestDetailActivity.class);
                intent.putExtra("request", discussion.toRequest());
                context.startActivity(intent);
            }
        });
        // The comment count is cast to int because getQuantityString takes int arguments for both
        // the plural choice and the format value.
        holder.bottomText.setText(context.getResources().getQuantityString(R.plurals.forum_bottom_text, (int)discussion.numberOfComments, (int)discussion.numberOfComments));

    }

    /**
     * Fills a private message row. The badge reads pending unless the message is archived, and the
     * reply bar shows only when the message accepts conversation. Tapping opens the resident
     * message screen with the message and both parties' property labels.
     */
    private void bindResidentDiscussion(FeedViewHolder holder, final Message discussion, Calendar feedDate) {
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));
        String creatorName = discussion.getCreatedBy().first_name + " " + discussion.getCreatedBy().last_name;
        holder.residentNameLabel.setText(creatorName);

        Optional<String> propertyDesc = discussion.getCreatedBy().getPropertyDesc(this.currentCondo);
        if (propertyDesc.isPresent()) {
            holder.propertyLabel.setVisibility(View.VISIBLE);
            holder.propertyLabel.setText(propertyDesc.get());
        } else {
            holder.propertyLabel.setVisibility(View.GONE);
        }

        String creatorPictureUrl = discussion.getCreatedBy().pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        // Unarchived messages reuse the in-progress drawable and archived ones the closed
        // drawable; both keep white text.
        if (!discussion.getArchived()) {
            holder.discussionStatus.setText(context.getResources().getString(R.string.feed_pending));
            setBackgroundSafely(statusInProgress, holder.discussionStatus);
            holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.discussionStatus.setText(context.getResources().getString(R.string.feed_archived));
            setBackgroundSafely(statusClosed, holder.discussionStatus);
            holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
        holder.discussionTitle.setText(discussion.getTitle());
        holder.discussionText.setText(discussion.getText());
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(discussion.getText(), holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });
        // The container is looked up on every bind because FeedViewHolder keeps no field for it;
        // both branches set visibility so recycled rows reflect the current message.
        if (discussion.getAcceptConversation()) {
            holder.itemView.findViewById(R.id.bottomActionContainer).setVisibility(View.VISIBLE);
        } else {
            holder.itemView.findViewById(R.id.bottomActionContainer).setVisibility(View.GONE);
        }
        // Both property labels are computed at bind time and captured by the listener; absent
        // labels are sent as empty strings, so the next screen always receives a string for each
        // extra.
        final Optional<String> creatorProperty = discussion.getCreatedBy().getPropertyDesc(this.currentCondo);
        final Optional<String> recipientProperty = discussion.getRecipient().getPropertyDesc(this.currentCondo);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ResidentDiscussionDetailsAndCommentsActivity_.class);
                intent.putExtra("EXTRA_RESIDENT_DISCUSSION", discussion);
                intent.putExtra("EXTRA_CREATOR_PROPERTY", creatorProperty.isPresent() ? creatorProperty.get(): "");
                intent.putExtra("EXTRA_RECIPIENT_PROPERTY", recipientProperty.isPresent() ? recipientProperty.get() : "");
                context.startActivity(intent);
            }
        });
        holder.bottomText.setText(context.getResources().getQuantityString(R.plurals.forum_bottom_text, (int)discussion.getNumberOfComments(), (int)discussion.getNumberOfComments()));
    }

    /**
     * Fills a comment on a request. Status, title and count come from the parent request, and
     * tapping opens that request through toRequest(), the same screen a request row opens.
     */
    private void bindTrusteeComment(FeedViewHolder holder, final TrusteeCommentJson comment, Calendar feedDate) {
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));

        String creatorName = comment.createdBy.first_name + " " + comment.createdBy.last_name;
        holder.residentNameLabel.setText(creatorName);

        Optional<String> propertyDesc = comment.createdBy.getPropertyDesc(this.currentCondo);
        if (propertyDesc.isPresent()) {
            holder.propertyLabel.setVisibility(View.VISIBLE);
            holder.propertyLabel.setText(propertyDesc.get());
        } else {
            holder.propertyLabel.setVisibility(View.GONE);
        }

        String creatorPictureUrl = comment.createdBy.pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        // Same three-state mapping as bindTrusteeDiscussion, applied to the parent's status, with
        // the same behavior for other or null values.
        final TrusteeDiscussionStatus status = TrusteeDiscussionStatus.fromValue(comment.discussion.status);
        switch (status) {
            case InProcess:
                holder.discussionStatus.setText(context.getResources().getString(R.string.feed_in_progress));
                setBackgroundSafely(statusInProgress, holder.discussionStatus);
                holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
            case Open:
                holder.discussionStatus.setText(context.getResources().getString(R.string.feed_open));
                setBackgroundSafely(statusOpen, holder.discussionStatus);
                holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.solmetia_orange));
                break;
            case Closed:
                holder.discussionStatus.setText(context.getResources().getString(R.string.feed_closed));
                setBackgroundSafely(statusClosed, holder.discussionStatus);
                holder.discussionStatus.setTextColor(ContextCompat.getColor(context, R.color.white));
                break;
        }

        holder.discussionTitle.setText(comment.discussion.title);
        holder.discussionText.setText(comment.text);
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(comment.text, holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RequestDetailActivity.class);
                intent.putExtra("request", comment.discussion.toRequest());
                context.startActivity(intent);
            }
        });
        holder.bottomText.setText(context.getResources().getQuantityString(R.plurals.forum_bottom_text, (int)comment.discussion.numberOfComments, (int)comment.discussion.numberOfComments));

    }

    /**
     * Only date, author, property label and text are filled, and no click listener is set. The
     * title, status and bottom views that the holder looks up are never written here, so they keep
     * what the layout defines.
     */
    private void bindResidentComment(FeedViewHolder holder, final MessageComment comment, Calendar feedDate) {
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));

        String creatorName = comment.getCreatedBy().first_name + " " + comment.getCreatedBy().last_name;
        holder.residentNameLabel.setText(creatorName);

        Optional<String> propertyDesc = comment.getCreatedBy().getPropertyDesc(this.currentCondo);
        if (propertyDesc.isPresent()) {
            holder.propertyLabel.setVisibility(View.VISIBLE);
            holder.propertyLabel.setText(propertyDesc.get());
        } else {
            holder.propertyLabel.setVisibility(View.GONE);
        }

        String creatorPictureUrl = comment.getCreatedBy().pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        holder.discussionText.setText(comment.getText());
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(comment.getText(), holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });

    }

    /**
     * Fills an announcement row. The description is converted from simple markers to HTML before
     * display, and each attached document gets its own inflated row with a download button.
     */
    private void bindAlert(final FeedViewHolder holder, final AlertJson alert, Calendar feedDate) {
        holder.dateLabel.setText(dateFormatter.getDiscussionDate(feedDate.getTime()));

        String creatorName = alert.createdBy.first_name + " " + alert.createdBy.last_name;
        holder.residentNameLabel.setText(creatorName);

        String creatorPictureUrl = alert.createdBy.pictureUrl;
        if (creatorPictureUrl != null && creatorPictureUrl.startsWith("//")) {
            creatorPictureUrl = creatorPictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(creatorPictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.residentPicture);

        holder.discussionTitle.setText(alert.title);
        setHtmlText(alert.description, holder.discussionText);
        holder.discussionText.setMaxLines(Integer.MAX_VALUE);

        // The listener receives the raw description string, while the view displays the HTML built
        // from it by setHtmlText.
        final KeepReadingClickListener keepReadingListener = new KeepReadingClickListener(alert.description, holder.discussionText, holder.keepReadingAction);
        holder.keepReadingAction.post(new Runnable() {
            @Override
            public void run() {
                keepReadingListener.setup();
            }
        });

        // An empty listener still makes the row clickable, so taps are consumed without opening
        // anything.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The holder may be recycled from another alert, so its old attachment rows are removed
        // first; otherwise rows would pile up across binds.
        holder.attachmentContainer.removeAllViews();
        if (alert.documents != null) {
            for (final DocumentJson attachment : alert.documents) {
                View attachmentView = createAttachmentViewForAlert(attachment, holder.attachmentContainer);
                holder.attachmentContainer.addView(attachmentView);
            }
        }
        // When feed is ready lets fix the container size.
        holder.attachmentContainer.post(new Runnable() {
            @Override
            public void run() {
                // findViewById returns the first attachment row only, and its height is multiplied
                // by the document count, so all rows are taken to share one height. For example,
                // three rows of 56 px give a minimum of 168 px; with no rows the minimum goes back
                // to 0.
                View attachment = holder.attachmentContainer.findViewById(R.id.attachmentLayout);
                if (attachment != null) {
                    int attachmentCount = alert.documents != null ? alert.documents.size() : 0;
                    holder.attachmentContainer.setMinimumHeight(holder.attachmentContainer.findViewById(R.id.attachmentLayout).getHeight() * attachmentCount);

                } else {
                    holder.attachmentContainer.setMinimumHeight(0);
                }
            }
        });
    }

    /**
     * Inflates one attachment row with attachToRoot false, since bindAlert adds it to the
     * container itself, fills it from the document and sends download taps to the delegate.
     */
    private RelativeLayout createAttachmentViewForAlert(final DocumentJson attachment, ViewGroup parentLayout) {
        RelativeLayout attachmentView;
        LayoutInflater inflater = LayoutInflater.from(context);
        attachmentView = (RelativeLayout)inflater.inflate(R.layout.feed_attachment_item, parentLayout, false);
        ImageView attachmentDrawableImageView = (ImageView)attachmentView.findViewById(R.id.fileDrawable);
        TextView attachmentNameLabel = (TextView)attachmentView.findViewById(R.id.documentName);
        TextView attachmentSizeLabel = (TextView)attachmentView.findViewById(R.id.documentSize);
        ImageButton downloadButton = (ImageButton) attachmentView.findViewById(R.id.download_document);
        attachmentDrawableImageView.setImageResource(attachment.getFileIcon());
        attachmentNameLabel.setText(attachment.getName());
        attachmentSizeLabel.setText(attachment.getFormattedSize());
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedDelegate != null) {
                    feedDelegate.onDownloadClick(attachment);
                }
            }
        });

        // The row is tagged with the boxed hash code of the document id when the id is present;
        // rows for documents without an id carry no tag.
        if (attachment != null && attachment.getId() != null) {
            attachmentView.setTag(Integer.valueOf(attachment.getId().hashCode()));
        }
        return attachmentView;
    }

    /**
     * Counts every story, including unsupported ones, so each of them still takes a position.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        FeedStoryJson item = items.get(position);
        if (item.getEntityType() == null ) {
            //Some element without type, we must ignore it
            return UNSUPPORTED_VIEW_TYPE;
        } else if (!item.getEntityType().isSupported()) {
            return UNSUPPORTED_VIEW_TYPE;
        }

        return getIdForEntityType(items.get(position).getEntityType());
    }

    /**
     * Leaves the view's current background when the drawable could not be loaded in the
     * constructor, instead of clearing it to nothing.
     */
    private void setBackgroundSafely(Drawable drawable, View target) {
        if (drawable != null) {
            target.setBackground(drawable);
        }

    }

    /**
     * Translates entity types to view type ids. EventApproval and Calendar share the event
     * approval layout, and any type not listed, as well as null, gives UNSUPPORTED_VIEW_TYPE.
     */
    private int getIdForEntityType(FeedEntityType type) {
        if (type == null) {
            return UNSUPPORTED_VIEW_TYPE;
        }
        switch (type) {
            case Alert:
                return ALERT_VIEW_TYPE;
            case Discussion:
                return DISCUSSION_VIEW_TYPE;
            case Comment:
                return COMMENT_VIEW_TYPE;
            case TrusteeComment:
                return TRUSTEE_COMMENT_VIEW_TYPE;
            case TrusteeDiscussion:
                return TRUSTEE_DISCUSSION_VIEW_TYPE;
            case ResidentDiscussionComment:
                return RESIDENT_COMMENT_VIEW_TYPE;
            case ResidentDiscussion:
                return RESIDENT_DISCUSSION_VIEW_TYPE;
            case Document:
                return DOCUMENT_VIEW_TYPE;
            case Poll:
                return POLL_VIEW_TYPE;
            case User:
                return NEW_RESIDENT_TYPE;
            case EventApproval:
            case Calendar:
                return EVENT_APPROVAL_TYPE;
            case AccountInfo:
                return ACCOUNTS_TYPE;
            default:
                return UNSUPPORTED_VIEW_TYPE;
        }

    }

    /**
     * Stores the given id string as the story's entity, then notifyItemChanged makes RecyclerView
     * bind this position again from the updated story.
     */
    public void updatePositionWithEntity(int position, String entityId) {
        items.get(position).entity = entityId;
        notifyItemChanged(position);
    }


    /**
     * Converts the markers with getRichTextFromString, then renders the HTML. API 24 and later
     * need an explicit mode, so the legacy mode is passed there; older versions use the
     * single-argument fromHtml.
     */
    private void setHtmlText(String richTextFromString, TextView textView) {
        String textToSet = getRichTextFromString(richTextFromString);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(textToSet, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(textToSet));
        }
    }

    /**
     * Replaces pairs of * with bold tags and pairs of _ with italic tags, opening and closing in
     * turn from the left, then turns both a literal backslash-n and a real newline into a line
     * break. For example, a *b* c *d has three stars, two are paired and gives a <b>b</b> c *d.
     */
    private String getRichTextFromString(String text) {
        Map<String, Pair<String, String>> markdownElements = new HashMap<>();
        markdownElements.put("*", Pair.create("<b>", "</b>"));
        markdownElements.put("_", Pair.create("<i>", "</i>"));

        Map<String, String> newLines = new HashMap<>();
        newLines.put("\\n", "<br>");
        newLines.put("\n", "<br>");

        for (Map.Entry<String, Pair<String, String>> mdTag : markdownElements.entrySet()) {
            // Counts raw occurrences of the marker, whether or not they sit inside words; for
            // example a_b_c gives two underscores and becomes a<i>b</i>c.
            int count = StringUtils.countOccurrencesOf(text, mdTag.getKey());
            // An unpaired marker is left as plain text
            if ((count % 2) != 0) {
                // An odd count drops the last marker, so after this step the count is always even:
                // 0, 2, 4 and so on.
                count -= 1;
            }
            // A count of 0 skips the loop; any even count of 2 or more replaces exactly that many
            // markers, leftmost first.
            if (count > 1) {
                for (int i = 0; i < count; i++) {
                    // Even steps insert the opening tag and odd steps the closing tag, so a count
                    // of 4 yields open, close, open, close.
                    String tagToSet = (i % 2 != 0) ? mdTag.getValue().second : mdTag.getValue().first;
                    // Pattern.quote is needed because * is a regex quantifier; unquoted,
                    // replaceFirst would throw PatternSyntaxException. The replacement tags hold
                    // no dollar signs or backslashes, so they need no escaping.
                    text = text.replaceFirst(Pattern.quote(mdTag.getKey()), tagToSet);
                }
            }
        }

        // The two newline forms are independent, since replacing one cannot create the other, so
        // the map's iteration order does not matter.
        for (Map.Entry<String, String> nl : newLines.entrySet()) {
            text = text.replace(nl.getKey(), nl.getValue());
        }
        return text;
    }


    /**
     * One holder class serves every layout except the accounts row. Its constructor looks up only
     * the views the given type's layout contains, so fields belonging to other types stay null,
     * and each bind method must touch only the fields its own type fills.
     */
    protected static class FeedViewHolder extends RecyclerView.ViewHolder {

        // Common and Alert Fields
        public RoundedImageView residentPicture;
        public TextView residentNameLabel;
        public TextView discussionTitle;
        public TextView discussionText;
        public TextView dateLabel;
        /**
         * The trigger view handed to KeepReadingClickListener; text rows and poll rows look it up.
         */
        public TextView keepReadingAction;
        /**
         * Found only for alert rows; bindAlert fills it with one inflated row per attached
         * document.
         */
        public LinearLayout attachmentContainer;

        // Discussion Fields
        public LinearLayout bottomAction;
        public TextView bottomText;
        public ImageView actionVoteImage;
        public TextView actionVoteText;

        // Comment Fields
        public LinearLayout expandAnswerLayout;
        public ImageView collapseArrow;
        public TextView inAnswerToResidentLabel;
        public TextView inAnswerToText;

        //Document Fields
        public TextView documentNameLabel;
        public TextView documentSizeLabel;
        public ImageView documentDrawable;
        public ImageButton downloadButton;

        //New Resident Fields
        public TextView propertyLabel;

        //Trustee Feed Fields
        public TextView discussionStatus;

        //Event Approval Fields
        public TextView eventDescription;
        public TextView facilityName;
        public TextView dateNumber;
        public TextView dateMonth;
        public TextView facilityTime;
        public RelativeLayout approvalButtonLayout;
        public LinearLayout approvalLayout;
        public TextView approvalLabel;
        public ImageView approvalImage;
        public Button rejectButton;
        public Button approveButton;

        /**
         * Each case fills the fields its layout needs. ACCOUNTS_TYPE never reaches here, and any
         * other type, including UNSUPPORTED_VIEW_TYPE, throws.
         */
        public FeedViewHolder(View itemView, int viewType) {
            super(itemView);

            switch (viewType) {
                case ALERT_VIEW_TYPE:
                    bindForAlert();
                    break;
                case DISCUSSION_VIEW_TYPE:
                    bindForDiscussion();
                    break;
                case RESIDENT_DISCUSSION_VIEW_TYPE:
                    bindForResidentDiscussion();
                    break;
                case TRUSTEE_DISCUSSION_VIEW_TYPE:
                    bindForTrusteeDiscussion();
                    break;
                case COMMENT_VIEW_TYPE:
                    bindForComment();
                    break;
                case RESIDENT_COMMENT_VIEW_TYPE:
                    bindForResidentComment();
                    break;
                case TRUSTEE_COMMENT_VIEW_TYPE:
                    bindForTrusteeComment();
                    break;
                case DOCUMENT_VIEW_TYPE:
                    bindForDocument();
                    break;
                case POLL_VIEW_TYPE:
                    bindForPoll();
                    break;
                case NEW_RESIDENT_TYPE:
                    bindForNewResident();
                    break;
                case EVENT_APPROVAL_TYPE:
                    bindForEventApproval();
                    break;
                default:
                    throw new RuntimeException("got an invalid view with viewtype " + viewType);
            }
        }

        /**
         * Alert rows are the only ones with an attachment container; they have no bottom bar,
         * which is why bindAlert sets no count text.
         */
        private void bindForAlert() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            attachmentContainer = (LinearLayout) itemView.findViewById(R.id.attachmentContainer);
        }

        /**
         * Forum posts have no property label or status, matching what bindDiscussion fills.
         */
        private void bindForDiscussion() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);

        }

        /**
         * Adds the property label and status badge used by bindTrusteeDiscussion.
         */
        private void bindForTrusteeDiscussion() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            propertyLabel = (TextView) itemView.findViewById(R.id.residentPropertyLabel);
            discussionStatus = (TextView) itemView.findViewById(R.id.discussionStatus);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);

        }

        /**
         * Same views as the request layout; bindResidentDiscussion also finds the reply bar itself
         * by its own id.
         */
        private void bindForResidentDiscussion() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            propertyLabel = (TextView) itemView.findViewById(R.id.residentPropertyLabel);
            discussionStatus = (TextView) itemView.findViewById(R.id.discussionStatus);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);

        }

        /**
         * Adds the reply section views, the expand layout, arrow, replied-to author and text, on
         * top of the common forum views.
         */
        private void bindForComment() {

            expandAnswerLayout = (LinearLayout) itemView.findViewById(R.id.answerLayout);
            collapseArrow = (ImageView) itemView.findViewById(R.id.answerCollapseArrow);
            inAnswerToResidentLabel = (TextView) itemView.findViewById(R.id.inAnswerToResidentLabel);
            propertyLabel = (TextView) itemView.findViewById(R.id.residentPropertyLabel);
            inAnswerToText = (TextView) itemView.findViewById(R.id.inAnswerTo);

            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);

        }

        /**
         * Same views as a request row, since comments on requests show the parent's status and
         * count.
         */
        private void bindForTrusteeComment() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            propertyLabel = (TextView) itemView.findViewById(R.id.residentPropertyLabel);
            discussionStatus = (TextView) itemView.findViewById(R.id.discussionStatus);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);

        }

        /**
         * Looks up title, status and bottom views as well, though bindResidentComment writes only
         * date, author, property label and text.
         */
        private void bindForResidentComment() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            propertyLabel = (TextView) itemView.findViewById(R.id.residentPropertyLabel);
            discussionStatus = (TextView) itemView.findViewById(R.id.discussionStatus);
            discussionTitle = (TextView) itemView.findViewById(R.id.discussionTitle);
            discussionText = (TextView) itemView.findViewById(R.id.discussionText);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);

        }

        /**
         * Document rows have no author or date, only the file views and the download button.
         */
        private void bindForDocument() {
            documentDrawable = (ImageView) itemView.findViewById(R.id.fileDrawable);
            downloadButton = (ImageButton) itemView.findViewById(R.id.download_document);
            documentNameLabel = (TextView) itemView.findViewById(R.id.documentName);
            documentSizeLabel = (TextView) itemView.findViewById(R.id.documentSize);
        }

        /**
         * discussionText points at the itemDescription view in the poll layout, which is where
         * bindPoll writes the question; the vote action views let bindPoll hide them for closed
         * polls.
         */
        private void bindForPoll() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            discussionText = (TextView) itemView.findViewById(R.id.itemDescription);
            keepReadingAction = (TextView) itemView.findViewById(R.id.keepReading);
            bottomText = (TextView) itemView.findViewById(R.id.bottomText);
            bottomAction = (LinearLayout) itemView.findViewById(R.id.bottomAction);
            actionVoteImage = (ImageView) itemView.findViewById(R.id.actionVoteImage);
            actionVoteText = (TextView) itemView.findViewById(R.id.actionVoteText);
        }

        /**
         * The property label here uses the residentProperty id, not the residentPropertyLabel id
         * used by the other layouts.
         */
        private void bindForNewResident() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            propertyLabel = (TextView) itemView.findViewById(R.id.residentProperty);
        }

        /**
         * Finds the calendar badge, facility views and both approval states; bindEventApproval and
         * the approve and reject handlers switch between the button layout and the badge layout.
         */
        private void bindForEventApproval() {
            residentPicture = (RoundedImageView) itemView.findViewById(R.id.pictureView);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            residentNameLabel = (TextView) itemView.findViewById(R.id.residentNameLabel);
            dateNumber = (TextView) itemView.findViewById(R.id.dateNumber);
            dateMonth = (TextView) itemView.findViewById(R.id.dateMonth);
            facilityName = (TextView) itemView.findViewById(R.id.facilityName);
            facilityTime = (TextView) itemView.findViewById(R.id.facilityTime);
            eventDescription = (TextView) itemView.findViewById(R.id.eventDescription);
            approvalButtonLayout = (RelativeLayout) itemView.findViewById(R.id.approvalButtonLayout);
            approvalLayout = (LinearLayout) itemView.findViewById(R.id.approvalLayout);
            approvalLabel = (TextView) itemView.findViewById(R.id.approvalLabel);
            approvalImage = (ImageView) itemView.findViewById(R.id.approvalImage);
            rejectButton = (Button) itemView.findViewById(R.id.rejectButton);
            approveButton = (Button) itemView.findViewById(R.id.approveButton);

        }
    }
}
