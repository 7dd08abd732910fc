/*
 * Binds resident discussions into RecyclerView rows, each showing a date, picture, title, sender
 * and recipient, attachment icon, category, status and description. The item list, context, user
 * context and click listener come from the base adapter, and onBindViewHolder hands each part of
 * one Message to a helper. With the separator option on, a pending or archived header appears on
 * the first row and wherever the archived flag changes. Each group therefore gets a single header
 * only when its items sit next to each other. Row clicks go through the ViewHolder to the base
 * adapter's listener along with the bound item.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.util.DateFormatter;

import com.google.common.base.Optional;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Permission;
import io.solmetia.core.data.UserContext;

import java.util.Date;
import java.util.List;

public class ResidentDiscussionRecyclerAdapter extends SCRecyclerAdapter<Message, ResidentDiscussionRecyclerAdapter.ViewHolder> {

	/**
	 * Off by default; only the four-argument constructor turns the pending and archived headers
	 * on.
	 */
	private boolean useItemSeparator = false;

	public ResidentDiscussionRecyclerAdapter(Context context, List<Message> items, UserContext userContext) {
		super(context, items, userContext);
	}



	public ResidentDiscussionRecyclerAdapter(Context context, List<Message> items, UserContext userContext, boolean useItemSeparator) {
		super(context, items, userContext);
		this.useItemSeparator = useItemSeparator;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.resident_discussion_list_item, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Message discussion = items.get(position);

		// With separators off, the header views are never touched, so they keep whatever
		// visibility the layout gives them.
		if(useItemSeparator) {
			if(shouldDisplayDivider(position)) {
				bindDivider(holder, discussion.getArchived());
			}else {
				unbindDivider(holder);
			}
		}

		bindCreateDataView(holder, discussion);
		bindCreatorPictureView(holder, discussion);
		// A null or empty title clears the view's text; the description below
		// follows the same rule.
		if (discussion.getTitle() != null && !discussion.getTitle().isEmpty()) {
			holder.discussionTitleView.setText(discussion.getTitle());
		}
		else {
			holder.discussionTitleView.setText("");
		}
		bindNameViews(holder, discussion);

		// A null or empty attachment list hides the icon with GONE, so it takes no space in the
		// row.
		if (discussion.getAttachments() != null && discussion.getAttachments().size() > 0) {
			holder.attachmentIcon.setVisibility(View.VISIBLE);
		}
		else{
			holder.attachmentIcon.setVisibility(View.GONE);
		}

		holder.finalityLabel.setText(discussion.getCategoryName());

		// The archived value is mapped to a status enum, then to a string resource id for the
		// label.
		holder.statusLabel.setText(ResidentDiscussionStatus.getStringResourceId(ResidentDiscussionStatus.fromValue(discussion.getArchived())));

		if (discussion.getText() != null && !discussion.getText().isEmpty()) {
			holder.discussionDescriptionView.setText(discussion.getText());
		}
		else {
			holder.discussionDescriptionView.setText("");
		}

	}

	/**
	 * Position 0 always gets a header, and later rows get one only when their archived flag
	 * differs from the previous row. Example: flags [false, false, true] give headers at positions
	 * 0 and 2.
	 */
	private boolean shouldDisplayDivider(int position) {
		if(position == 0) {
			return true;
		}
		Message current = items.get(position);
		Message previous = items.get(position - 1);
		return  current.getArchived() == previous.getArchived() ? false : true;
	}

	/**
	 * Exactly one header is made visible, archived for archived rows and pending for the rest.
	 * Both are set each time because recycled holders keep their old visibility.
	 */
	private void bindDivider(ViewHolder holder, boolean archived) {
		if (archived) {
			holder.archivedHeader.setVisibility(View.VISIBLE);
			holder.pendingHeader.setVisibility(View.GONE);
		}
		else {
			holder.archivedHeader.setVisibility(View.GONE);
			holder.pendingHeader.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides both headers, so a recycled row that once started a group stops showing its header.
	 */
	private void unbindDivider(ViewHolder holder) {
		holder.pendingHeader.setVisibility(View.GONE);
		holder.archivedHeader.setVisibility(View.GONE);
	}

	/**
	 * An update time above zero wins over the creation time; for example, an updateDate of 0 falls
	 * back to the creation date. Both values go to java.util.Date as milliseconds.
	 */
	private void bindCreateDataView(ViewHolder holder, Message discussion) {
		Date dateToShow;
		if (discussion.getUpdateDate() > 0) {
			dateToShow = new Date(discussion.getUpdateDate());
		}
		else {
			dateToShow = new Date(discussion.getCreationDate());
		}
		holder.createDateView.setText(new DateFormatter(context).getDiscussionDate(dateToShow));
	}

	/**
	 * Each name line is first_name, plus " | " and the property description for the current condo
	 * when one is present. That text goes into a bold-label string resource and is rendered with
	 * Html.fromHtml so the resource's markup shows. Creator and recipient follow the same two
	 * branches.
	 */
	private void bindNameViews(ViewHolder holder, Message discussion) {
		Optional<String> propertyDescriptionFrom = discussion.getCreatedBy().getPropertyDesc(userContext.getCurrentCondo());
		if (propertyDescriptionFrom.isPresent()) {
			String formatedFromName = context.getResources().getString(R.string.from_bold_label, discussion.getCreatedBy().first_name + " | " + propertyDescriptionFrom.get());
			holder.creatorNameView.setText(Html.fromHtml(formatedFromName));
		}
		else {
			String formatedFromName = context.getResources().getString(R.string.from_bold_label, discussion.getCreatedBy().first_name);
			holder.creatorNameView.setText(Html.fromHtml(formatedFromName));
		}
		Optional<String> propertyDescriptionTo = discussion.getRecipient().getPropertyDesc(userContext.getCurrentCondo());
		if (propertyDescriptionTo.isPresent()) {
			String formatedToName = context.getResources().getString(R.string.to_bold_label, discussion.getRecipient().first_name + " | " + propertyDescriptionTo.get());
			holder.recipientNameView.setText(Html.fromHtml(formatedToName));
		}
		else {
			String formatedToName = context.getResources().getString(R.string.to_bold_label, discussion.getRecipient().first_name);
			holder.recipientNameView.setText(Html.fromHtml(formatedToName));
		}
	}

	/**
	 * Admins of the resident discussion feature, and users allowed to create for others, see the
	 * recipient's picture; everyone else sees the creator's.
	 */
	private void bindCreatorPictureView(ViewHolder holder, Message discussion) {
		String pictureUrl = discussion.getCreatedBy().pictureUrl;

		if (userContext.isAdmin(Feature.ResidentDiscussion) || userContext.currentUserHasClearance(Feature.ResidentDiscussion, Permission.CREATE_FOR_OTHERS)) {
			pictureUrl = discussion.getRecipient().pictureUrl;
		}

		if (pictureUrl != null && pictureUrl.startsWith("//")) {
			pictureUrl = pictureUrl.replaceFirst("//", "http://");
		}

		// The placeholder drawable stays in the view until the image has loaded.
		Picasso.with(context).load(pictureUrl)
							.placeholder(R.drawable.creator_placeholder)
							.into(holder.creatorPictureView);
	}

	@Override
	public int getItemCount() {

		return items.size();
	}

	/**
	 * Looks up every row view once when the holder is created, and forwards clicks on the whole
	 * row.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public View containerView;
		public RoundedImageView creatorPictureView;
		public TextView createDateView;
		public TextView discussionTitleView;
		public TextView creatorNameView;
		public TextView recipientNameView;
		public TextView discussionDescriptionView;
		public View inProcessLabel;
		public LinearLayout archivedHeader;
		public LinearLayout pendingHeader;
		public TextView finalityLabel;
		public TextView statusLabel;
		public ImageView attachmentIcon;

		public ViewHolder(View itemView) {
			super(itemView);
			containerView = itemView.findViewById(android.R.id.content);
			creatorPictureView = (RoundedImageView)itemView.findViewById(R.id.creator_picture);
			createDateView = (TextView) itemView.findViewById(R.id.create_date);
			discussionTitleView = (TextView) itemView.findViewById(R.id.discussion_title);
			creatorNameView = (TextView) itemView.findViewById(R.id.from_label);
			recipientNameView = (TextView) itemView.findViewById(R.id.to_label);
			discussionDescriptionView = (TextView) itemView.findViewById(R.id.discussion_description);
			inProcessLabel = itemView.findViewById(R.id.in_process_label);
			archivedHeader = (LinearLayout) itemView.findViewById(R.id.archived_header);
			pendingHeader = (LinearLayout) itemView.findViewById(R.id.pending_header);
			finalityLabel = (TextView) itemView.findViewById(R.id.finality_label);
			statusLabel = (TextView) itemView.findViewById(R.id.status_label);
			attachmentIcon = (ImageView)itemView.findViewById(R.id.attachment_icon);

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View  v) {
			// getAdapterPosition returns NO_POSITION while the item is being removed or the data
			// changed without a new layout. Such clicks are dropped, as are clicks when no
			// listener is set.
			int position = getAdapterPosition();
			if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
				onItemClickListener.onRecyclerItemClicked(v, position, items.get(position));
			}
		}
	}

	/**
	 * Callback shape carrying the clicked view, its position and the discussion.
	 */
	public interface OnItemClickListener {
		public void onItemClick(View v, int position, Message discussion);
	}

}
