/*
 * Shows a discussion's comments in a RecyclerView, picking a layout for each comment from its
 * origin relative to the current user and, for system-produced comments, from status words in its
 * text. The layout resource id itself serves as the view type, so onCreateViewHolder inflates
 * whatever getItemViewType returned. Binding fills the date divider, time, creator picture, name,
 * property and text of each row. A divider appears only where the day changes from the previous
 * row. Attachment rows are inflated into a given container, and their download icon reports taps
 * to the AttachmentDelegate while the adapter remembers the last tapped attachment and its index.
 */
package br.welvora.app.discussion.resident.comment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.discussion.resident.ResidentDiscussionAttachmentListItem_;
import br.welvora.app.rest.entities.discussion.Comment;
import br.welvora.app.rest.entities.discussion.resident.ResidentAttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DateUtils;

import com.google.common.base.Optional;
import com.squareup.picasso.Picasso;

import io.solmetia.core.data.UserContext;

import java.util.List;

public class ResidentCommentsRecyclerViewAdapter extends RecyclerView.Adapter<ResidentCommentsRecyclerViewAdapter.ViewHolder> {

	private Context context;
	private UserContext userContext;

	private List<Comment> itemsList;

	private List<ResidentAttachmentJson> attachments;
	/**
	 * Set by an attachment click listener right after the delegate is called; these stay null and
	 * -1 until the first tap.
	 */
	public ResidentAttachmentJson lastClickedAttachment;
	public int lastClickedAttachmentIndex;
	private String description;
	private AttachmentDelegate delegate;

	public ResidentCommentsRecyclerViewAdapter(Context context, UserContext userContext,
			List<? extends Comment> items,
			List<ResidentAttachmentJson> attachments, AttachmentDelegate delegate) {

		this.lastClickedAttachment = null;
		this.lastClickedAttachmentIndex = -1;
		this.context  = context;
		this.userContext = userContext;
		// Unchecked cast with no copy: the adapter reads from, and add() appends to, the very list
		// object the caller passed in.
		this.itemsList = (List<Comment>) items;
		this.attachments = attachments;
		this.delegate = delegate;
	}

	/**
	 * Appends at the end and announces only that position; for example, a list of 4 grows to 5 and
	 * position 4 is reported as inserted.
	 */
	public void add(Comment comment){
		itemsList.add(comment);
		notifyItemInserted(itemsList.size() - 1);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns a layout resource id rather than a small type index, and onCreateViewHolder inflates
	 * it directly, so every value returned here must be a valid layout.
	 */
	@Override
	public int getItemViewType(int position) {

		Comment item = itemsList.get(position);

		Comment.CommentOrigin origin = item.getCommentOrigin(userContext.getCurrentUser());

		if(Comment.CommentOrigin.GENERATED.equals(origin))
			return  specifyGeneratedComment(item);

		return origin.layout;
	}

	/**
	 * Matches the lowercased text against each status display name. Archived is tested first, so
	 * text mentioning both statuses gets the archived layout, and text mentioning neither falls
	 * back to the generic generated layout.
	 */
	private int specifyGeneratedComment(Comment item) {
		if(item.getText().toLowerCase()
				.contains(ResidentDiscussionStatus.Archived.getDisplayName().toLowerCase()))
			return R.layout.archived_generated_comment_item;

		else if(item.getText().toLowerCase()
				.contains(ResidentDiscussionStatus.Pending.getDisplayName().toLowerCase()))
			return R.layout.pending_generated_comment_item;

		return Comment.CommentOrigin.GENERATED.layout;
	}

	@Override
	public ResidentCommentsRecyclerViewAdapter.ViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {

		// viewType is the layout id chosen in getItemViewType.
		View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);

		return new ViewHolder(view);
	}

	/**
	 * Every view used here must exist in each layout getItemViewType can return, because an id the
	 * layout lacks leaves that holder field null.
	 */
	@Override
	public void onBindViewHolder(final ResidentCommentsRecyclerViewAdapter.ViewHolder holder, int position) {

		Comment item = itemsList.get(position);

		bindCommentDivider(holder, position, item);

		holder.timeView.setText(new DateFormatter(context).getDiscussionDate(item.getCreationDate()));

		bindCreatorPicture(holder, item);

		holder.creatorNameView.setText(item.getCreatedBy().toString());

		bindCreatorProperty(holder, item);

		holder.textView.setText(item.getText());
	}

	private void bindCommentDivider(
			ResidentCommentsRecyclerViewAdapter.ViewHolder holder, int position, Comment item) {

		boolean showDivider = shouldDisplayDivider(position);
		if(showDivider) {
			holder.commentDividerContainer.setVisibility(View.VISIBLE);
			holder.dividerDateView.setText(
					new DateFormatter(context).getCommentDivider(context, item.getCreationDate()));
		} else {
			holder.commentDividerContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Row 0 never gets a divider; later rows get one when their creation day differs from the
	 * previous row's. For days D1, D1, D2, only index 2 shows a divider.
	 */
	private boolean shouldDisplayDivider(int position) {

		if(position == 0)
			return false;

		Comment current = itemsList.get(position);
		Comment previous = itemsList.get(position - 1);
		return !DateUtils.isSameDay(current.getCreationDate(), previous.getCreationDate());
	}

	/**
	 * Prefers the creator's property description for the current condo; without one, the creator's
	 * role text is shown instead.
	 */
	private void bindCreatorProperty(
			ResidentCommentsRecyclerViewAdapter.ViewHolder holder, Comment item) {

		Optional<String> propDesc = item.getCreatedBy().getPropertyDesc(userContext.getCurrentCondo());
		if(propDesc.isPresent()) {
			holder.creatorPropertyView.setText(propDesc.get());
		} else {
			holder.creatorPropertyView.setText(item.getCreatedBy().getRoleStringResource(userContext.getCurrentCondo()));
		}
	}

	private void bindCreatorPicture(ResidentCommentsRecyclerViewAdapter.ViewHolder holder, Comment item) {

		String url = item.getCreatedBy().pictureUrl;

		if (url != null && url.startsWith("//")) {
			url = url.replaceFirst("//", "http://");
		}

		// The placeholder is shown while Picasso loads the image into the holder.
		Picasso
				.with(this.context)
				.load(url)
				.placeholder(R.drawable.creator_placeholder)
				.into(holder.creatorPictureView);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		if(itemsList != null){
			return itemsList.size();
		} else {
			return 0;
		}
	}

	/**
	 * Looks up the child views once per inflated row; findViewById gives null for any id the
	 * chosen layout does not contain.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public TextView descriptionView;
		public LinearLayout attachmentContainer;
		public View commentDividerContainer;
		public TextView dividerDateView;
		public ImageView creatorPictureView;
		public TextView timeView;
		public TextView creatorNameView;
		public TextView creatorPropertyView;
		public TextView textView;

		public ViewHolder(View view) {
			super(view);

			descriptionView = (TextView) view.findViewById(android.R.id.text1);
			attachmentContainer = (LinearLayout) view.findViewById(R.id.attachment_container);
			commentDividerContainer = view.findViewById(R.id.comment_divider_container);
			dividerDateView = (TextView) view.findViewById(R.id.comment_divider_date);
			creatorPictureView = (ImageView) view.findViewById(R.id.creator_picture);
			timeView = (TextView) view.findViewById(R.id.comment_time);
			creatorNameView = (TextView) view.findViewById(R.id.creator_name);
			creatorPropertyView = (TextView) view.findViewById(R.id.creator_property);
			textView = (TextView) view.findViewById(R.id.comment_text);
		}
	}

	/**
	 * Receives the tapped attachment and its index in the full attachments list.
	 */
	public interface AttachmentDelegate {
		void downloadAndViewDocument(ResidentAttachmentJson attachment, int attachmentIndex);
	}

	/**
	 * Adds a row for each attachment whose id is non-null and not blank. The index passed on is
	 * the position in the full list, so for ids a, blank, c the rows carry indexes 0 and 2.
	 */
	private void setupAttachments(LinearLayout attachmentsPluginContainer) {
		if (attachments != null && attachments.size() > 0) {
			for (int i = 0; i < attachments.size(); i++) {
				if (i < attachments.size() && attachments.get(i).id != null && !attachments.get(i).id.trim().isEmpty()) {
					addNewAttachmentToContainer(attachments.get(i), i, attachmentsPluginContainer);
				}
			}
		}
	}

	private ResidentDiscussionAttachmentListItem_ addNewAttachmentToContainer(
			final ResidentAttachmentJson attachment, final int AttachmentIndex, final LinearLayout attachmentsPluginContainer) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without attaching so the container's layout params apply, then added to the
		// container explicitly below.
		ResidentDiscussionAttachmentListItem_ attachmentLayoutItem =
				(ResidentDiscussionAttachmentListItem_) inflater.inflate(R.layout.resident_discussion_attachment_list, attachmentsPluginContainer, false);

		attachmentsPluginContainer.addView(attachmentLayoutItem);

		attachmentLayoutItem.setAttachment(attachment);

		attachmentLayoutItem.findViewById(R.id.attachment_download_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The delegate is called before the last-clicked fields are updated.
				delegate.downloadAndViewDocument(attachment, AttachmentIndex);
				lastClickedAttachment = attachment;
				lastClickedAttachmentIndex = AttachmentIndex;
			}
		});

		return attachmentLayoutItem;
	}
}
