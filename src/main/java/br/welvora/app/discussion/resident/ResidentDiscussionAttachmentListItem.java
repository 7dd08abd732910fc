/*
 * A LinearLayout row showing one resident attachment's name, file icon and formatted size. The
 * child views are bound from the attachment list layout by their ids. setAttachment stores the
 * attachment and fills the views from it at once.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.discussion.resident.ResidentAttachmentJson;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.resident_discussion_attachment_list_view)
public class ResidentDiscussionAttachmentListItem extends LinearLayout {
    @ViewById(R.id.attachment_name)
    TextView attachmentName;
    @ViewById(R.id.attachment_size)
    TextView attachmentSize;
    @ViewById(R.id.attachment_icon)
    ImageView attachmentIcon;
    @ViewById(R.id.attachment_download_icon)
    ImageButton attachmentDownloadIcon;

    private ResidentAttachmentJson attachment;

    public ResidentDiscussionAttachmentListItem(Context context) {
        super(context);
    }

    public ResidentDiscussionAttachmentListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResidentDiscussionAttachmentListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Call only after the view fields are bound, because binding uses them directly. The stored
     * attachment replaces any earlier one.
     */
    public void setAttachment(ResidentAttachmentJson attachment) {
        this.attachment = attachment;

        bindAttachmentToView();
    }

    private void bindAttachmentToView() {
        // A null attachment leaves the previous name, icon and size on screen.
        if (attachment != null) {
            attachmentName.setText(attachment.name);

            // getFileIcon supplies a drawable resource id, used here as the icon image.
            attachmentIcon.setImageResource(attachment.getFileIcon());

            attachmentSize.setText(attachment.getFormattedSize());
        }
    }
}
