/*
 * Screen for writing a new forum discussion. It loads the categories in the background into a
 * spinner, collects a title, a text and uploaded attachments, and posts the result to the backend.
 * Each picked file or image is uploaded into the last attachment button, which then takes the
 * server's attachment data. onDocumentUploaded commits that attachment and appends a fresh empty
 * slot. saveDiscussion sends only the attachments that have a server id, disables the form and
 * posts in the background; the outcome comes back on the UI thread as an error toast or a success
 * view. Finished and pending attachments are written to the saved instance state and rebuilt from
 * it.
 */
package br.welvora.app.discussion;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.resident.NewResidentAttachmentView;
import br.welvora.app.discussion.resident.NewResidentAttachmentView_;
import br.welvora.app.discussion.resident.NewResidentDiscussionFragment;
import br.welvora.app.discussion.resident.ResidentAttachmentUri;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.services.DiscussionService;
import br.welvora.app.util.image.ImageCompressor;
import br.welvora.app.util.image.Picture;
import br.welvora.app.widget.rating.RatingManager;
import br.welvora.app.widget.welvora.SCSuccessView;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.squareup.otto.Subscribe;

import io.solmetia.core.data.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EFragment(R.layout.fragment_new_discussion)
public class NewDiscussionFragment extends SCFragment implements ImageChooserListener, NewResidentAttachmentView.DeleteAttachmentListener {

    private final static String SHOW_FORM_LABEL = "Show Form";
    private final static String SHOW_FORM_ACTION = "show-form";
    private final static String CREATION_COMPLETED_LABEL = "Creation Completed";
    private final static String CREATION_COMPLETED_ACTION = "creation-completed";
    private final static String CREATION_FAILED_LABEL = "Creation Failed";
    private final static String CREATION_FAILED_ACTION = "creation-failed";
    private final static String CATEGORY = "Forum";
    @ViewById(R.id.category_spinner)
    AppCompatSpinner categorySpinner;

    @ViewById(R.id.discussion_title)
    TextView discussionTitleField;

    @ViewById(R.id.discussion_text)
    TextView discussionTextField;

    @ViewById(R.id.progress_view)
    View progressView;

    @ViewById(R.id.save_button)
    Button saveButton;

    @ViewById(R.id.success)
    SCSuccessView successView;

    // Adds inside attachments buttons
    @ViewById(R.id.attachment_container)
    LinearLayout attachmentContainer;

    /**
     * Raw adapter for the category spinner, created in populateCategories once the background
     * fetch returns.
     */
    ArrayAdapter adapter;

    @Bean
    RestCatalog restCatalog;

    @AfterViews
    protected void setupSpinner() {
        // Because this only starts the background fetch, the spinner stays empty until
        // populateCategories runs on the UI thread.
        getCategories();
    }

    @Background
    protected void getCategories() {
        // Runs off the UI thread. A null list and any exception both lead to the same error
        // message, so only a non-null list reaches populateCategories.
        try {
            List<DiscussionCategoryJson> list = serviceCatalog.getDiscussionCategoryService().getDiscussionCategories();

            if (list != null) {
                populateCategories(list);
            } else {
                showMessage(getString(R.string.retrieve_discussion_categories_error));
            }
        } catch (Exception e) {
            showMessage(getString(R.string.retrieve_discussion_categories_error));
        }
    }

    /**
     * With IgnoreWhen VIEW_DESTROYED the call is dropped if the view was destroyed while the fetch
     * was running, so the spinner is never touched after that.
     */
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void populateCategories(List<DiscussionCategoryJson> list) {
        // Sorts the list in place by name with String.compareTo, which is case-sensitive: "Zeta"
        // sorts before "alpha" because uppercase letters have lower code points. If either side is
        // null, compare returns -1.
        Collections.sort(list, new Comparator<DiscussionCategoryJson>() {
            @Override
            public int compare(DiscussionCategoryJson discussionCategoryJson, DiscussionCategoryJson discussionCategoryJson2) {
                if (discussionCategoryJson == null || discussionCategoryJson2 == null) {
                    return -1;
                } else {
                    return discussionCategoryJson.name.compareTo(discussionCategoryJson2.name);
                }
            }
        });
        // ArrayAdapter shows each category through its toString, using the given item and dropdown
        // layouts.
        adapter = new ArrayAdapter<DiscussionCategoryJson>(context, R.layout.spinner_item, list);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);
    }

    /**
     * Caps how many buttons onDocumentUploaded will grow the list to before it stops adding empty
     * slots.
     */
    public static final int MAX_DOCUMENTS = 7;
    public static final String NEW_ATTACHMENT = "NEW_ATTACHMENT";
    private static final String ATTACHMENTS = "ATTACHMENTS";
    private static final String CHOOSER_TYPE = "CHOOSER_TYPE";
    /**
     * Holds the attachment views in the order they were added to attachmentContainer. The last
     * entry is the slot that the pickers, getFormToUpload and uploadFile write into.
     */
    protected ArrayList<NewResidentAttachmentView> attachmentButtons = new ArrayList<NewResidentAttachmentView>(MAX_DOCUMENTS);
    /**
     * URIs of finished attachments; written to the saved state under ATTACHMENTS.
     */
    protected ArrayList<ResidentAttachmentUri> attachmentUris = new ArrayList<ResidentAttachmentUri>();
    /**
     * The attachment being picked or uploaded right now. It is saved under NEW_ATTACHMENT and
     * replaced with a blank one after each completed upload.
     */
    protected ResidentAttachmentUri currentAttachment = new ResidentAttachmentUri();
    @Bean
    ImageCompressor imageCompressor;

    @AfterViews
    protected void setupFirstAttachmentButton() {
        // Adds the first empty button only when the list is empty, so buttons already in the list
        // are not duplicated.
        if (attachmentButtons.size() == 0) {
            attachmentButtons.add(addNewAttachmentButton());
        }
    }

    /**
     * If the given attachment has already been uploaded and saved, it becomes a finished button.
     * Otherwise the given uri becomes the pending attachment and is uploaded into the last button.
     */
    private synchronized void addAttachment(ResidentAttachmentUri attachmentUri) {
        // An attachment counts as finished only when it has both the saved flag and the server's
        // JSON. A URI with saved true but no JSON is uploaded again.
        boolean attachmentSaved = attachmentUri.saved && attachmentUri.attachmentJson != null;
        if (attachmentSaved) {
            attachmentUris.add(attachmentUri);
            attachmentButtons.add(addNewAttachmentButton(attachmentUri.attachmentJson));
        } else {
            currentAttachment = attachmentUri;
            // The pending upload goes into the last button, which is the current empty slot.
            attachmentButtons.get(attachmentButtons.size() - 1).showDocumentUploadProgress();
            uploadFile(currentAttachment);
        }
    }

    protected NewResidentAttachmentView_ addNewAttachmentButton() {
        // The view is inflated without being attached, then added by hand only when the container
        // exists. The cast requires the layout's root to be a NewResidentAttachmentView_.
        NewResidentAttachmentView_ newResidentAttachmentView = (NewResidentAttachmentView_) LayoutInflater.from(context).inflate(R.layout.resident_attachment, attachmentContainer, false);
        newResidentAttachmentView.setDeleteAttachmentListener(this);
        if (attachmentContainer != null) {
            attachmentContainer.addView(newResidentAttachmentView);
        }
        return newResidentAttachmentView;
    }

    protected NewResidentAttachmentView_ addNewAttachmentButton(AttachmentJson document) {
        NewResidentAttachmentView_ newAttachmentButton = addNewAttachmentButton();
        // The button shows the upload result straight away from the given JSON, without uploading
        // anything.
        newAttachmentButton.attachedDocument = document;
        newAttachmentButton.setupDocumentUploadResult();
        return newAttachmentButton;
    }

    @Override
    public void onDocumentUploaded() {
        // Commits the pending attachment and starts a blank one. A new empty slot is added only
        // while there are fewer than MAX_DOCUMENTS buttons: after the upload that fills the
        // seventh button, the list stays at 7.
        attachmentUris.add(currentAttachment);
        currentAttachment = new ResidentAttachmentUri();
        if (attachmentButtons.size() < MAX_DOCUMENTS) {
            attachmentButtons.add(addNewAttachmentButton());
        }
    }

    @Override
    public void onUploadDocumentButton() {
        docsPickerDialogShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful file-selection result is handled here. With the multiple flag set,
        // only the first clip item is uploaded; otherwise the single URI from getData is used.
        // Every other result goes to the superclass.
        if (requestCode == REQUEST_CODE_FILE_SELECTED && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                android.content.ClipData clipData = data.getClipData();
                if (clipData != null) {
                    ClipData.Item item = clipData.getItemAt(0);
                    ResidentAttachmentUri newUri = new ResidentAttachmentUri(item.getUri());
                    attachmentButtons.get(attachmentButtons.size() - 1).showDocumentUploadProgress();
                    uploadFile(newUri);
                }
            } else {
                ResidentAttachmentUri newUri = new ResidentAttachmentUri(data.getData());
                attachmentButtons.get(attachmentButtons.size() - 1).showDocumentUploadProgress();
                uploadFile(newUri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDeleteAttachment(NewResidentAttachmentView attachmentButton) {
        // The button is removed from both the list and the container. If that leaves no buttons, a
        // new empty slot is added so there is always one to upload into.
        attachmentButtons.remove(attachmentButton);
        attachmentContainer.removeView(attachmentButton);
        if (attachmentButtons.size() < 1) {
            attachmentButtons.add(addNewAttachmentButton());
        }
    }

    @Click(R.id.save_button)
    public void saveDiscussion() {
        // Hides the soft keyboard first, so it doesn't cover the progress view or the validation
        // toast.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(discussionTextField.getWindowToken(), 0);

        DiscussionJson discussionJson = new DiscussionJson();
        discussionJson.title = discussionTitleField.getText().toString();
        discussionJson.text = discussionTextField.getText().toString();
        discussionJson.discussionCategory = (DiscussionCategoryJson) categorySpinner.getSelectedItem();

        discussionJson.attachments = new ArrayList<AttachmentJson>();
        // Only documents with a non-blank id are sent; an id of "  " is skipped, just like a null
        // one.
        for (NewResidentAttachmentView attachment : attachmentButtons) {
            if (attachment.getAttachedDocument().id != null && !attachment.getAttachedDocument().id.trim().isEmpty()) {
                discussionJson.attachments.add(attachment.getAttachedDocument());
            }
        }

        // Validation runs after the JSON is built but before anything is disabled. A title or text
        // that is blank after trim shows a toast and leaves the form editable.
        if (discussionJson.title.trim().isEmpty() || discussionJson.text.trim().isEmpty()) {
            String warningMessageString = getResources().getString(R.string.trustee_discussion_validation_message);
            Toast.makeText(getActivity(), warningMessageString, Toast.LENGTH_LONG).show();
            return;
        }

        // The save button is disabled before the background post starts, so a second tap can't
        // send the discussion twice.
        saveButton.setEnabled(false);
        showProgress();

        postDiscussionToBackend(discussionJson);
    }

    /**
     * SupposeUiThread states that callers must already be on the UI thread: the click handler
     * calls showProgress, and showErrorMessage calls hideProgress.
     */
    @SupposeUiThread
    protected void showProgress() {
        progressView.setVisibility(View.VISIBLE);
        setFormEnabled(false);
    }

    @SupposeUiThread
    protected void hideProgress() {
        progressView.setVisibility(View.GONE);
        setFormEnabled(true);
    }

    @SupposeUiThread
    protected void setFormEnabled(boolean enabled) {
        discussionTitleField.setEnabled(enabled);
        discussionTextField.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    @Background
    protected void postDiscussionToBackend(DiscussionJson discussionJson) {
        // Runs in the background. A null response and any Throwable both end in showErrorMessage;
        // only a Throwable is also sent to the remote logger. On success the progress view is left
        // visible, and the success view is shown over it.
        DiscussionService discussionService = restCatalog.getDiscussionService();
        try {
            DiscussionJson newDiscussionJson = discussionService.createDiscussion(discussionJson);
            if (newDiscussionJson == null) {
                showErrorMessage();
            } else {
                // The bus event carries the created discussion so that subscribers can use it
                // before the success view appears.
                sendEvent(new NewDiscussionActivity.SetupActivityResultEvent(newDiscussionJson));
                showSuccessView(newDiscussionJson);
            }
        } catch (Throwable t) {
            showErrorMessage();
            getRemoteLogger().logException(t);
        }
    }

    @Background
    protected void uploadFile(ResidentAttachmentUri file) {
        // The flag is set for the whole upload and is cleared after the try/catch, so it is reset
        // whether the upload succeeds or fails.
        uploadingAttachment = true;
        try {
            MultiValueMap<String, Object> formToUpload = getFormToUpload(file.uri);
            AttachmentJson savedAttachment = getServiceCatalog().getDiscussionAttachmentService().saveAttachment(formToUpload);
            if (savedAttachment != null) {
                // Copies the server's id, name, extension, size and URLs into the last button's
                // document, then shows the result. Marking currentAttachment as saved means a
                // later state save restores it as finished instead of uploading it again.
                attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.id = savedAttachment.id;
                attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.setName(savedAttachment.getName());
                attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.setFilenameExt(savedAttachment.getFilenameExt());
                attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.size = savedAttachment.size;
                attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.fullURL = savedAttachment.fullURL;
                attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.extensionIconURL = savedAttachment.extensionIconURL;
                attachmentButtons.get(attachmentButtons.size() - 1).setupDocumentUploadResult();
                currentAttachment.attachmentJson = savedAttachment;
                currentAttachment.saved = true;
            } else {
                // A null result shows the upload error message, and currentAttachment stays
                // unsaved.
                showMessage(getString(R.string.error_uploading_document_text), R.string.error_uploading_document);
            }
        } catch (Throwable throwable) {
            getRemoteLogger().logException(throwable);
            throwable.printStackTrace();
            showMessage(getString(R.string.error_uploading_document_text), R.string.error_uploading_document);
        }
        uploadingAttachment = false;
    }

    boolean uploadingAttachment = false;

    @NonNull
    private String getFileExtension(File file) {
        // Returns the text after the last dot: "photo.jpeg" gives "jpeg". With no dot, lastIndexOf
        // returns -1, the substring starts at 0, and "README" gives "README".
        return file.getName().substring(file.getName().lastIndexOf(".") + 1);
    }

    private MultiValueMap<String, Object> getFormToUpload( Uri uri ) {
        // The picker's content URI is read as the file it stands for. Other URIs are read as plain
        // file system paths, so they must point to a local file.
        File file = "content".equals(uri.getScheme()) ? com.nononsenseapps.filepicker.Utils.getFileForUri(uri) : new File(uri.getPath());
        // Builds a multipart form with a "file" part and a plain "fileName" field. The part's
        // Content-Disposition carries the file name, and its Content-Type is looked up from the
        // extension: "jpg" maps to image/jpeg, while an unknown extension gets null from
        // MimeTypeMap.
        MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
        HttpHeaders fileHeaders = new HttpHeaders();
        String contentDisposition = String.format("form-data; name=\"file\"; filename=\"%s\"", file.getName());
        fileHeaders.add("Content-Disposition", contentDisposition);
        String filenameExt = getFileExtension(file);
        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(filenameExt);
        fileHeaders.add("Content-Type", mimetype);
        HttpEntity<Object> file1Part = new HttpEntity<Object>(new FileSystemResource(file), fileHeaders);
        formData.add( "file", file1Part );
        formData.add("fileName", file.getName());
        // Stores the extension on the last button before the upload starts, so the button has it
        // even before the server replies.
        attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument.setFilenameExt(filenameExt);
        return formData;
    }

    @Override
    public synchronized void onReceiveImageFromPicker(ChosenImage image) {
        // currentAttachment first points at the original path. The picture is then scaled down
        // twice, once into smallPicture and again from it, and only the second result's URI is
        // passed to addAttachment. Because that URI is unsaved, addAttachment makes it the new
        // currentAttachment and uploads it.
        currentAttachment = new ResidentAttachmentUri(Uri.parse(image.getFilePathOriginal()));
        Picture smallPicture = new Picture(currentAttachment.uri);
        smallPicture = imageCompressor.scaleDownPicture(smallPicture);

        ResidentAttachmentUri newUri = new ResidentAttachmentUri();

        newUri.uri = imageCompressor.scaleDownPicture(smallPicture).getUri();
        addAttachment(newUri);
    }

    @Subscribe
    public void showErrorPickingImage(NewResidentDiscussionFragment.ErrorPickingImageEvent event) {
        showMessage(getString(R.string.error_picking_image_text), R.string.error_picking_image);
    }

    @Override
    public void onError(String s) {
        sendEvent(new NewResidentDiscussionFragment.ErrorPickingImageEvent());
    }

    @Override
    public synchronized void onSaveInstanceState(Bundle outState) {
        // Saves the list of finished URIs and the pending attachment, so onViewStateRestored can
        // rebuild the buttons.
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
        if (attachmentUris != null) {
            outState.putParcelableArrayList(ATTACHMENTS, attachmentUris);
        }
        if (currentAttachment != null) {
            outState.putParcelable(NEW_ATTACHMENT, currentAttachment);
        }
    }

    @Override
    public synchronized void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each saved finished URI goes through addAttachment and becomes a finished button. The
        // pending attachment is added only if it has a URI: if it has saved JSON it becomes a
        // button, otherwise it is uploaded again into the last slot. The chooser listener is
        // re-attached only when CHOOSER_TYPE is present.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ATTACHMENTS)) {
                ArrayList<ResidentAttachmentUri> savedAttachmentUris = savedInstanceState.getParcelableArrayList(ATTACHMENTS);
                for (ResidentAttachmentUri uri : savedAttachmentUris) {
                    addAttachment(uri);
                }
            }
            if (savedInstanceState.containsKey(NEW_ATTACHMENT)) {
                currentAttachment = savedInstanceState.getParcelable(NEW_ATTACHMENT);
                if (currentAttachment.uri != null) {
                    addAttachment(currentAttachment);
                }
            }
            if (savedInstanceState.containsKey(CHOOSER_TYPE)) {
                imageChooserManager.setImageChooserListener(this);
            }

        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void showErrorMessage() {
        // Re-enables the whole form so the user can edit and try again, then shows the save error.
        hideProgress();
        Toast.makeText(getActivity(), R.string.error_saving_discussion, Toast.LENGTH_LONG).show();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    public void showSuccessView(DiscussionJson discussionJson) {
        // The success view shows the title, and its action button finishes the activity. It starts
        // at alpha 0 and fades in while moving down by its own height.
        successView.setBottomText(discussionJson.title);
        successView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        successView.setVisibility(View.VISIBLE);
        successView.setAlpha(0);
        successView.animate().translationY(successView.getHeight()).alpha(1.0F);

        // The rating prompt is started only while the fragment still has a context and an
        // activity, since both are passed to RatingManager.
        if (getContext() != null && getActivity() != null) {
            RatingManager.INSTANCE.rate(getContext(), Section.DISCUSSION, getActivity().getSupportFragmentManager());
        }
    }
}
