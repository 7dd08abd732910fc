/*
 * A row view for one attachment: an upload button that shows the file's icon once the upload
 * completes, a progress bar shown during upload, and a delete button. Clicks and upload completion
 * are forwarded to a DeleteAttachmentListener, which the owner supplies through a constructor or
 * the setter. The document being attached lives in attachedDocument, and its file icon replaces
 * the upload image after upload.
 */
package br.welvora.app.discussion.resident;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.rest.entities.AttachmentJson;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_document_attachment)
public class NewResidentAttachmentView extends RelativeLayout {

    @ViewById(R.id.upload_attachment_alert)
    ImageButton uploadAttachmentButton;

    @ViewById(R.id.upload_progress_alert_attachment)
    ProgressBar progressBarAttachment;

    @ViewById(R.id.delete_button_attachment)
    ImageButton deleteAttachmentButton;

    /**
     * Public and preset to an empty AttachmentJson, so getAttachedDocument returns a usable object
     * unless a caller assigns null to the field.
     */
    public AttachmentJson attachedDocument = new AttachmentJson();
    /**
     * Null unless set through the listener constructor or the setter; the click and upload-result
     * paths call it without a null check, so it must be set first.
     */
    DeleteAttachmentListener deleteAttachmentListener;

    public NewResidentAttachmentView(Context context) {
        super(context);
    }

    public NewResidentAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewResidentAttachmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewResidentAttachmentView(Context context, DeleteAttachmentListener deleteAttachmentListener) {
        super(context);
        this.deleteAttachmentListener = deleteAttachmentListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setDeleteAttachmentListener(DeleteAttachmentListener deleteAttachmentListener) {
        this.deleteAttachmentListener = deleteAttachmentListener;
    }

    /**
     * Callbacks the row raises. Delete passes the row itself so the owner can remove that
     * particular view, and onDocumentUploaded comes after the row has switched to its uploaded
     * look.
     */
    public interface DeleteAttachmentListener {
        void onDeleteAttachment(NewResidentAttachmentView newResidentAttachmentView);
        void onDocumentUploaded();
        void onUploadDocumentButton();
    }

    @Click(R.id.upload_attachment_alert)
    public void onUploadDocumentButtonClick() { deleteAttachmentListener.onUploadDocumentButton(); }

    @Click(R.id.delete_button_attachment)
    public void onDeleteAttachmentClick() { deleteAttachmentListener.onDeleteAttachment(this); }

    /**
     * Restores the upload button, swaps its image for the document's file icon, shows the delete
     * button and then notifies the listener; attachedDocument must already describe the uploaded
     * file.
     */
    @UiThread
    public void setupDocumentUploadResult() {
        hideDocumentUploadProgress();
        uploadAttachmentButton.setImageResource(attachedDocument.getFileIcon());
        deleteAttachmentButton.setVisibility(VISIBLE);
        deleteAttachmentListener.onDocumentUploaded();
    }

    @UiThread
    public void hideDocumentUploadProgress() {
        progressBarAttachment.setVisibility(GONE);
        uploadAttachmentButton.setVisibility(VISIBLE);
    }

    /**
     * Replaces the upload button with the progress bar; hideDocumentUploadProgress reverses
     * exactly these two visibilities.
     */
    @UiThread
    public void showDocumentUploadProgress() {
        progressBarAttachment.setVisibility(VISIBLE);
        uploadAttachmentButton.setVisibility(GONE);
    }

    public AttachmentJson getAttachedDocument() {
        return attachedDocument;
    }

}
