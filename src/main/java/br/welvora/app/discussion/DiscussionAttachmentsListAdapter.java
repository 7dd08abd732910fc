/*
 * Shows a discussion's non-image attachments as a RecyclerView list. Each of the three
 * constructors turns a different discussion type into a list of AttachmentJson and drops images
 * through getNonImageAttachments. The filtered list drives both the row count and binding. Every
 * row uses attachment_item and shows an icon, a name and a formatted size, with the download icon
 * hidden. A tap hands the row position and the filtered list to the listener set through
 * setOnItemClickListener.
 */
package br.welvora.app.discussion;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionJson;

import java.util.ArrayList;
import java.util.List;

public class DiscussionAttachmentsListAdapter extends RecyclerView.Adapter<DiscussionAttachmentsListAdapter.ViewHolder> {

    Context context;
    List<AttachmentJson> attachments;
    private OnItemClickListener onItemClickListener;

    public DiscussionAttachmentsListAdapter(Context context, TrusteeDiscussionJson discussion) {
        // A null attachments field stays null after filtering, so getItemCount reports zero rows.
        this.attachments = getNonImageAttachments(discussion.attachments);
        this.context = context;
    }

    public DiscussionAttachmentsListAdapter(Context context, Message discussion) {
        // Each MessageAttachment is wrapped in a new AttachmentJson. A null attachment list gives
        // an empty list rather than null, so there are still zero rows.
        List<AttachmentJson> attachmentJsons = new ArrayList<>();
        if (discussion.getAttachments() != null) {
            for (MessageAttachment attachment : discussion.getAttachments()) {
                attachmentJsons.add(new AttachmentJson(attachment));
            }
        }
        this.attachments = getNonImageAttachments(attachmentJsons);
        this.context = context;
    }

    public DiscussionAttachmentsListAdapter(Context context, DiscussionJson discussion) {
        List<AttachmentJson> attachmentJsons = new ArrayList<>();
        // A null attachments field becomes an empty list here, unlike the trustee constructor,
        // which keeps null.
        if (discussion.attachments != null) {
            for (AttachmentJson j : discussion.attachments) {
                attachmentJsons.add(j);
            }
        }
        this.attachments = getNonImageAttachments(attachmentJsons);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly without further mapping.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // getItemCount returns 0 when the list is null, so no row is bound in that case.
        if (this.attachments != null) {
            AttachmentJson discussionAttachment = this.attachments.get(position);
            holder.pictureView.setImageResource(discussionAttachment.getFileIcon());
            holder.name.setText(discussionAttachment.getName());
            holder.size.setText(discussionAttachment.getFormattedSize());
            // The download icon is hidden on every row of this list.
            holder.download.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.attachments == null ? 0 : attachments.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, and returning its resource id lets onCreateViewHolder
        // inflate it directly.
        return R.layout.attachment_item;
    }

    /**
     * Keeps the original order and returns null for null input. For example, if only the second of
     * three attachments is an image, the result holds the first and third in that order.
     */
    private List<AttachmentJson> getNonImageAttachments(List<AttachmentJson> attachments) {
        if (attachments == null) {
            return null;
        }
        List<AttachmentJson> nonImage = new ArrayList<>();
        for (AttachmentJson att : attachments) {
            if (!att.isImage()) {
                nonImage.add(att);
            }

        }
        return nonImage;
    }

    /**
     * Extensions are matched exactly and case-sensitively, so "PDF" falls to the default icon.
     * Switching on a null String throws NullPointerException.
     */
    public int getDrawable(String documentType) {
        switch (documentType) {
            case "xls":
            case "xlsx":
                return R.drawable.ic_file_xls;
            case "doc":
            case "docx":
                return R.drawable.ic_file_doc;
            case "jpg":
            case "png":
                return R.drawable.ic_file_image;
            case "ppt":
            case "pptx":
                return R.drawable.ic_file_ppt;
            case "pdf":
                return R.drawable.ic_file_pdf_txt;
            case "txt":
                return R.drawable.ic_file_pdf_txt;
            default:
                return R.drawable.ic_file_others;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView pictureView;
        protected TextView name;
        protected TextView size;
        protected ImageView download;

        public ViewHolder(View itemView) {
            super(itemView);
            this.pictureView = (ImageView) itemView.findViewById(R.id.file_type_icon);
            this.name = (TextView) itemView.findViewById(R.id.file_name);
            this.size = (TextView) itemView.findViewById(R.id.file_size);
            this.download = (ImageView) itemView.findViewById(R.id.download);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the filtered list passed as the third argument, not the
            // discussion's full attachment list. A listener must be set before rows are tapped.
            onItemClickListener.onItemClick(v, getAdapterPosition(), attachments);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, List<AttachmentJson> attachments);
    }


    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
