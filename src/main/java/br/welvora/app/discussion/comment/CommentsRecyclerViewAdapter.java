/*
 * Renders a discussion's comments in a RecyclerView, with every row inflated from
 * discussion_comment_item. onBindViewHolder fills the author picture, property or role, time,
 * text, a day divider, an optional quoted reply and the first attachment. A reply quote switches
 * between a compact "in reply to" bar and the fully expanded quoted comment. That choice is kept
 * in CommentJson.collapsed, so a recycled row shows it again. Reply taps go to OnReplyListener and
 * attachment taps go to OnItemClickListener; both must be set through their setters before the
 * user can tap.
 */
package br.welvora.app.discussion.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.Comment;
import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DateUtils;

import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;

import io.solmetia.core.data.UserContext;

import java.util.ArrayList;

public class CommentsRecyclerViewAdapter extends RecyclerView.Adapter<CommentsRecyclerViewAdapter.ViewHolder> {

    private final UserContext userContext;
    private Context context;
    /**
     * Kept by reference, so add() also appends to the list the caller passed in.
     */
    private ArrayList<CommentJson> itemsList;
    private String description;
    private OnItemClickListener onAttachmentClickListener;
    private DiscussionJson discussionJson;
    private
    OnReplyListener onReplyListener;

    public CommentsRecyclerViewAdapter(Context context, UserContext userContext,
            ArrayList<CommentJson> items, DiscussionJson discussionJson)
    {
        this.context = context;
        this.userContext = userContext;
        itemsList = items;
        this.discussionJson = discussionJson;
    }

    public void add(CommentJson comment)
    {
        itemsList.add(comment);
        // The inserted position comes from indexOf, which is the first element equal to comment.
        // Row 0 is also redrawn after each insertion.
        notifyItemInserted(itemsList.indexOf(comment));
        notifyItemChanged(0);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setOnReplyListener(OnReplyListener onReplyListener)
    {
        this.onReplyListener = onReplyListener;
    }

    public interface OnReplyListener
    {
        void onReplyComment(CommentJson commentJson);

        void onReplyTopic();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final CommentJson comment = itemsList.get(position);
        // Stored so ViewHolder.onClick can hand the bound comment to the attachment listener.
        holder.comment = comment;
        bindRepliedComentViews(holder, comment);

        bindCommentDivider(holder, position, comment);

        bindCreatorProperty(holder, comment);

        holder.timeView.setText(new DateFormatter(context).getTime(comment.getCreationDate()));
        bindCreatorPicture(holder, comment);
        holder.creatorNameView.setText(comment.getCreatedBy().toString());
        holder.textView.setText(comment.getText());

        // A fresh listener on every bind makes a recycled row reply to the comment it currently
        // shows.
        holder.replyCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onReplyListener.onReplyComment(comment);
            }
        });

        // Both branches set visibility explicitly, because a recycled holder may keep the state
        // from its previous comment.
        if (discussionJson.closed) {
            holder.replyCommentButton.setVisibility(View.GONE);
        }
        else {
            holder.replyCommentButton.setVisibility(View.VISIBLE);
        }

        // Only the first attachment is shown; a null or empty list hides the attachment container.
        if(comment.attachments != null && comment.attachments.size() > 0){
            AttachmentJson attachmentJson = comment.attachments.get(0);

            // Each attachment view is null-checked because findViewById returns null when the
            // layout lacks that id.
            if (holder.attachmentContainer != null) {
                holder.attachmentContainer.setVisibility(View.VISIBLE);
            }
            if (holder.attachmentImg != null) {
                holder.attachmentImg.setImageResource(attachmentJson.getFileIcon());
            }
            if (holder.attachmentTitle != null) {
                holder.attachmentTitle.setText(attachmentJson.getName());
            }
            if (holder.attachmentSize != null) {
                holder.attachmentSize.setText(attachmentJson.getFormattedSize());
            }
        } else if (holder.attachmentContainer != null) {
            holder.attachmentContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses one of three states. With no inReplyTo, the row uses the plain balloon and both
     * reply views are hidden. When collapsed is false, the row uses the reply balloon with the
     * compact "in reply to" bar. When collapsed is true, the quoted comment container is shown
     * with the plain balloon instead.
     */
    private void bindRepliedComentViews(final ViewHolder viewHolder, final CommentJson commentJson)
    {
        if (commentJson.inReplyTo == null) {
            viewHolder.commentBalloonView.setBackgroundResource(R.drawable.comment_background);
            viewHolder.inReplyToLayout.setVisibility(View.GONE);
            viewHolder.repliedCommentContainer.setVisibility(View.GONE);
        } else {
            bindRepliedCommentFields(viewHolder, commentJson.inReplyTo);
            viewHolder.repliedAuthorView.setText(commentJson.inReplyTo.getCreatedBy().toString());

            if (! commentJson.collapsed) {
                viewHolder.commentBalloonView.setBackgroundResource(R.drawable.reply_comment_background);
                viewHolder.inReplyToLayout.setVisibility(View.VISIBLE);
                viewHolder.repliedCommentContainer.setVisibility(View.GONE);
            } else {
                viewHolder.repliedCommentContainer.setVisibility(View.VISIBLE);
                viewHolder.inReplyToLayout.setVisibility(View.GONE);
                viewHolder.commentBalloonView.setBackgroundResource(R.drawable.comment_background);
            }
        }

        // The click listeners below repeat the same view changes as the bind branches and also
        // write collapsed. They are attached on every bind, even when inReplyTo is null.
        viewHolder.inReplyToLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                viewHolder.repliedCommentContainer.setVisibility(View.VISIBLE);
                viewHolder.inReplyToLayout.setVisibility(View.GONE);
                viewHolder.commentBalloonView.setBackgroundResource(R.drawable.comment_background);
                // Storing the choice in the model means a rebind after scrolling shows the same
                // expansion.
                commentJson.collapsed = true;
            }
        });
        viewHolder.retractRepliedComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                viewHolder.repliedCommentContainer.setVisibility(View.GONE);
                viewHolder.inReplyToLayout.setVisibility(View.VISIBLE);
                viewHolder.commentBalloonView.setBackgroundResource(R.drawable.reply_comment_background);
                commentJson.collapsed = false;
            }
        });

        viewHolder.replyRepliedCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Replies go to the quoted comment, not to the comment that quoted it.
                onReplyListener.onReplyComment(commentJson.inReplyTo);
            }
        });

    }

    private void bindRepliedCommentFields(final ViewHolder viewHolder, final CommentJson commentJson)
    {
        String pictureUrl = commentJson.getCreatedBy().pictureUrl;
        if(pictureUrl != null && pictureUrl.startsWith("//")){
            pictureUrl = pictureUrl.replaceFirst("//", "http://");
        }
        Picasso.with(context)
                .load(pictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(viewHolder.repliedCreatorPictureView);

        // Shows the author's property description for the user's current condo when one exists.
        // Otherwise it falls back to the author's role string resource for that condo.
        Optional<String> property = commentJson.getCreatedBy().getPropertyDesc(userContext.getCurrentCondo());
        if(property.isPresent()){
            viewHolder.repliedCreatorPropertyView.setText(property.get());
        } else {
            viewHolder.repliedCreatorPropertyView.setText(commentJson.getCreatedBy().getRoleStringResource(userContext.getCurrentCondo()));
        }

        viewHolder.repliedTimeView.setText(new DateFormatter(context).getTime(commentJson.getCreationDate()));
        viewHolder.repliedCreatorNameView.setText(commentJson.getCreatedBy().toString());
        viewHolder.repliedTextView.setText(commentJson.getText());

        // The quoted author's name is written to a second view as well as repliedCreatorNameView.
        viewHolder.repliedAuthor2View.setText(commentJson.getCreatedBy().toString());
    }

    private void bindCommentDivider(ViewHolder holder, int position, Comment comment)
    {
        if (shouldDisplayDivider(position)) {
            holder.commentDividerContainer.setVisibility(View.VISIBLE);
            holder.dividerDateView.setText(new DateFormatter(context).getCommentDivider(context, comment.getCreationDate()));
        } else {
            holder.commentDividerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A divider appears above a comment whose creation day differs from the comment before it. For
     * example, comments at 23:50 on one day and 00:10 on the next put a divider above the second.
     * Position 0 never gets one.
     */
    private boolean shouldDisplayDivider(int position)
    {
        if (position == 0) {
            return false;
        }

        Comment currentComment = itemsList.get(position);
        Comment previousComment = itemsList.get(position-1);
        return ! DateUtils.isSameDay(currentComment.getCreationDate(), previousComment.getCreationDate());
    }

    private void bindCreatorPicture(ViewHolder holder, Comment comment)
    {
        String pictureUrl = comment.getCreatedBy().pictureUrl;
        if(pictureUrl != null && pictureUrl.startsWith("//")){
            pictureUrl = pictureUrl.replaceFirst("//", "http://");
        }

        Picasso.with(context)
                .load(pictureUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(holder.creatorPictureView);
    }

    private void bindCreatorProperty(ViewHolder holder, Comment comment)
    {
        Optional<String> property = comment.getCreatedBy().getPropertyDesc(userContext.getCurrentCondo());
        if(property.isPresent()){
            holder.creatorPropertyView.setText(property.get());
        }else{
            holder.creatorPropertyView.setText(comment.getCreatedBy().getRoleStringResource(userContext.getCurrentCondo()));
        }
    }

    public void setOnAttachmentClickListener(OnItemClickListener listener)
    {
        this.onAttachmentClickListener = listener;
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, Comment comment);
    }

    @Override
    public int getItemCount()
    {
        // A null or empty list both give a count of 0, so a null list is never dereferenced here.
        return itemsList!=null && !itemsList.isEmpty() ? itemsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // There is one row type. Its value doubles as the layout id that onCreateViewHolder
        // inflates.
        return R.layout.discussion_comment_item;
    }

    /**
     * Looks up every row widget once per inflated view and reuses them across binds. It also acts
     * as the click handler for the attachment container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public Comment comment;


        public TextView descriptionView;
        public Button replyTopicButton;

        public View commentDividerContainer;
        public TextView dividerDateView;

        public View commentBalloonView;
        public ImageView creatorPictureView;
        public TextView timeView;
        public TextView creatorNameView;
        public TextView creatorPropertyView;
        public TextView textView;

        public View inReplyToLayout;
        public TextView repliedAuthorView;

        public View repliedCommentContainer;
        public View retractRepliedComment;
        public Button replyCommentButton;
        public ImageView repliedCreatorPictureView;
        public TextView repliedTimeView;
        public TextView repliedCreatorNameView;
        public TextView repliedCreatorPropertyView;
        public TextView repliedTextView;
        public TextView repliedAuthor2View;
        public Button replyRepliedCommentButton;

        public LinearLayout attachmentContainer;
        public ImageView attachmentImg;
        public TextView attachmentTitle;
        public TextView attachmentSize;

        public ViewHolder(View view)
        {
            super(view);
            descriptionView = (TextView) view.findViewById(android.R.id.text1);
            replyTopicButton = (Button) view.findViewById(R.id.reply_topic_button);

            commentDividerContainer = view.findViewById(R.id.comment_divider_container);
            commentBalloonView = view.findViewById(R.id.comment_balloon);
            dividerDateView = (TextView) view.findViewById(R.id.comment_divider_date);
            creatorPictureView = (ImageView) view.findViewById(R.id.creator_picture);
            timeView = (TextView) view.findViewById(R.id.comment_time);
            creatorNameView = (TextView) view.findViewById(R.id.creator_name);
            creatorPropertyView = (TextView) view.findViewById(R.id.creator_property);
            textView = (TextView) view.findViewById(R.id.comment_text);

            inReplyToLayout = view.findViewById(R.id.in_reply_to_layout);
            repliedAuthorView = (TextView) view.findViewById(R.id.replied_author);

            repliedCommentContainer = view.findViewById(R.id.replied_comment_container);
            retractRepliedComment = view.findViewById(R.id.retract_replied_comment);
            replyCommentButton = (Button) view.findViewById(R.id.reply_comment_button);
            repliedCreatorPictureView = (ImageView) view.findViewById(R.id.replied_creator_picture);
            repliedTimeView = (TextView) view.findViewById(R.id.replied_comment_time);
            repliedCreatorNameView = (TextView) view.findViewById(R.id.replied_creator_name);
            repliedCreatorPropertyView = (TextView) view.findViewById(R.id.replied_creator_property);
            repliedTextView = (TextView) view.findViewById(R.id.replied_comment_text);

            repliedAuthor2View = (TextView) view.findViewById(R.id.replied_author2);
            replyRepliedCommentButton = (Button) view.findViewById(R.id.reply_replied_comment_button);

            attachmentContainer = (LinearLayout) view.findViewById(R.id.attachment_container);
            attachmentImg = (ImageView) view.findViewById(R.id.attachment_img);
            attachmentTitle = (TextView) view.findViewById(R.id.attachment_title);
            attachmentSize = (TextView) view.findViewById(R.id.attachment_size);

            // The container itself is the tap target. onClick forwards the tapped view together
            // with the currently bound comment.
            if (attachmentContainer != null) {
                attachmentContainer.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view)
        {
            // comment stays null until the holder's first bind, and such taps are ignored.
            if(comment != null){
                onAttachmentClickListener.onItemClick(view, comment);
            }
        }
    }
}
