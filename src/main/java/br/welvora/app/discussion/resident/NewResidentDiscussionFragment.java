/*
 * Lets a user write a message to a resident and post it to the backend, with a category, an
 * optional property or user filter, a fact date, an internal observation and up to seven uploaded
 * attachments. Categories load on a background thread and fill the spinner on the UI thread.
 * Picking a category or a resident decides whether the property spinner appears. Attachments come
 * from the document picker or the image chooser and are uploaded in the background into the last
 * slot of attachmentButtons, and saving reads their server records back from those slots. Saving
 * checks the form, refuses while an upload runs, posts in the background and then shows a success
 * view or an error toast, while attachment state is carried across recreation in the saved bundle.
 */
package br.welvora.app.discussion.resident;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.booking.event.UserAutocompleteAdapter;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EntityFilterType;
import br.welvora.app.rest.entities.ToSaveResidentDiscussionJson;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DateUtils;
import br.welvora.app.util.UserCache;
import br.welvora.app.util.image.ImageCompressor;
import br.welvora.app.util.image.Picture;
import br.welvora.app.widget.welvora.SCSuccessView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.squareup.otto.Subscribe;

import io.solmetia.core.data.CondoJson;
import io.solmetia.core.data.RoleJson;
import io.solmetia.core.data.UserDataJson;
import io.solmetia.core.data.UserPropertyJson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@EFragment(R.layout.fragment_new_resident_discussion)
@OptionsMenu(R.menu.new_trustee_discussion)
public class NewResidentDiscussionFragment extends SCFragment implements ImageChooserListener, NewResidentAttachmentView.DeleteAttachmentListener {

    /**
     * Empty marker that onError posts on the event bus; showErrorPickingImage receives it and
     * shows the error message.
     */
    public static class ErrorPickingImageEvent {}

    /**
     * Bundle key for currentAttachment, written in onSaveInstanceState and read in
     * onViewStateRestored.
     */
    public static final String NEW_ATTACHMENT = "NEW_ATTACHMENT";
    /**
     * Caps the number of slots: onDocumentUploaded adds a fresh empty slot only while fewer than
     * seven exist. With six slots, an upload adds the seventh; with seven, none is added.
     */
    public static final int MAX_DOCUMENTS = 7;
    /**
     * True while at least one upload runs, and saveResidentDiscussion refuses to save while it is
     * set. It is derived from uploadsInFlight under the fragment's lock.
     */
    boolean uploadingAttachment = false;
    /**
     * Count of running uploadFile calls. Example: two uploads start and it goes 0, 1, 2; the first
     * ends, it drops to 1 and the flag stays true; the second ends, it drops to 0 and the flag
     * turns false.
     */
    private int uploadsInFlight = 0;

    /**
     * Attachment slot views in screen order. The last slot shows upload progress and receives each
     * upload result, so the code keeps at least one slot in the list.
     */
    protected ArrayList<NewResidentAttachmentView> attachmentButtons = new ArrayList<>(MAX_DOCUMENTS);
    /**
     * Attachments whose upload completed; saved to and restored from the bundle under ATTACHMENTS.
     */
    protected ArrayList<ResidentAttachmentUri> attachmentUris = new ArrayList<>();
    /**
     * The attachment being picked or uploaded. Once onDocumentUploaded moves it to attachmentUris,
     * a fresh empty instance replaces it.
     */
    protected ResidentAttachmentUri currentAttachment = new ResidentAttachmentUri();

    @ViewById(R.id.category_spinner)
    AppCompatSpinner categorySpinner;

    @ViewById(R.id.property_selection_container)
    LinearLayout propertySelectionContainer;

    @ViewById(R.id.property_spinner)
    AppCompatSpinner propertySpinner;

    @Bean
    RestCatalog restCatalog;

    @ViewById(R.id.discussion_title)
    TextView discussionTitleField;

    @ViewById(R.id.discussion_text)
    TextView discussionTextField;

    @ViewById(R.id.internal_discussion_text)
    TextView internalObservationTextField;

    /**
     * Category adapter, built in setupCategoriesSpinner on the background thread and attached to
     * the spinner on the UI thread.
     */
    ArrayAdapter adapter;
    /**
     * Categories from the backend, null until the load finishes; spinner positions index straight
     * into this list.
     */
    List<Category> availableCategories;

    @ViewById(R.id.fact_date)
    Button factDateButton;

    @ViewById(R.id.resident_name)
    AutoCompleteTextView residentTextView;

    @Bean
    ImageCompressor imageCompressor;

    @ViewById(R.id.save_button)
    Button saveButton;

    @ViewById(R.id.success)
    SCSuccessView successView;

    @ViewById(android.R.id.progress)
    ProgressBar categoryLoadProgress;

    String filePath;

    @ViewById(R.id.progress_view)
    View progressView;

    @ViewById(R.id.accept_replies_checkbox)
    AppCompatCheckBox acceptRepliesCheckbox;

    /**
     * Date sent as the discussion's fact date; it starts as now and changes when a date is picked.
     */
    Date factDate;

    @ViewById(R.id.attachment_container)
    LinearLayout attachmentContainer;

    /**
     * Recipient, chosen from the autocomplete or passed in by the host activity. Any key press in
     * the name field clears it, so saving needs a fresh pick from the dropdown.
     */
    protected UserDataJson selectedResident;
    /**
     * Category last reported by the spinner's selection listener; it is used only to decide
     * whether the property spinner shows.
     */
    private Category selectedCategory;

    @AfterViews
    protected void setupFirstAttachmentButton() {
        // Adds the first empty slot only if none exists yet; that slot gives the size-1 lookups in
        // the upload code a target.
        if(attachmentButtons.size() == 0) {
            attachmentButtons.add(addNewAttachmentButton());
        }
    }

    @AfterViews
    public void setupSpinnerAdapter() {
        // Starts the background category load, then fills the date and resident fields. The
        // spinner stays hidden behind the progress bar until the load posts back.
        setupCategoriesSpinner();
        setCurrentDate();
        setResidentAdapter();
    }

    private static String CATEGORY = "Message";
    private static String CREATION_COMPLETED_ACTION = "creation-completed";
    private static String CREATION_COMPLETED_LABEL = "Creation Completed";
    private static String CREATION_FAILED_ACTION = "creation-failed";
    private static String CREATION_FAILED_LABEL = "Creation Failed";

    private static String SHOW_FORM_ACTION = "show-form";
    private static String SHOW_FORM_LABEL = "Show Form";

    /**
     * Synchronized with the picker callback and the state save and restore methods, which all
     * replace currentAttachment. If newAttachment is already saved with server data, it moves to
     * the finished list with a finished slot of its own. Otherwise newAttachment becomes current
     * and its upload starts.
     */
    private synchronized void addAttachment(ResidentAttachmentUri newAttachment) {
        if (newAttachment.saved && newAttachment.attachmentJson != null) {
            attachmentUris.add(newAttachment);
            attachmentButtons.add(addNewAttachmentButton(newAttachment.attachmentJson));
        } else {
            currentAttachment = newAttachment;

            // The last slot shows the progress because uploadFile writes its result into that same
            // slot.
            attachmentButtons.get(attachmentButtons.size() - 1).showDocumentUploadProgress();
            uploadFile(currentAttachment);
        }
    }

    /**
     * Defaults the fact date to now and shows it in the booking-date format, while a picked date
     * is shown in the week-and-date format.
     */
    protected void setCurrentDate() {
        factDate = new Date(System.currentTimeMillis());
        factDateButton.setText(new DateFormatter(context).getBookingDate(factDate));
    }

    protected NewResidentAttachmentView_ addNewAttachmentButton() {
        // Inflates with the container as layout parent but without attaching, then adds the slot
        // only when the container exists. The fragment becomes the slot's listener, so deletes,
        // upload taps and finished uploads call back here.
        NewResidentAttachmentView_ residentAttachmentView = (NewResidentAttachmentView_) LayoutInflater.from(context).inflate(R.layout.resident_attachment, attachmentContainer, false);
        residentAttachmentView.setDeleteAttachmentListener(this);
        if (attachmentContainer != null) {
            attachmentContainer.addView(residentAttachmentView);
        }

        return residentAttachmentView;
    }

    /**
     * Builds a slot that already shows a finished upload; addAttachment uses it for attachments
     * restored with server data.
     */
    protected NewResidentAttachmentView_ addNewAttachmentButton(AttachmentJson attachmentJson) {
        NewResidentAttachmentView_ v = addNewAttachmentButton();
        v.attachedDocument = attachmentJson;
        v.setupDocumentUploadResult();
        return v;
    }

    @Override
    public void onDocumentUploaded() {
        // Finished upload: the current attachment joins the finished list and a new empty one
        // takes its place. A fresh slot for the next pick is then added unless MAX_DOCUMENTS slots
        // already exist.
        attachmentUris.add(currentAttachment);
        currentAttachment = new ResidentAttachmentUri();

        if(attachmentButtons.size() < MAX_DOCUMENTS) {
            attachmentButtons.add(addNewAttachmentButton());
        }
    }

    @Override
    public void onUploadDocumentButton() {
        // Delegates to docsPickerDialogShow from the base class.
        docsPickerDialogShow();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_FILE_SELECTED with RESULT_OK is handled here. Any other code, or a
        // cancelled pick, goes to the superclass.
        if (requestCode == REQUEST_CODE_FILE_SELECTED && resultCode == Activity.RESULT_OK) {
            boolean allowMultiple = data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            // When the pick allowed several files, only the first ClipData item is uploaded; a
            // null ClipData uploads nothing.
            if (allowMultiple) {
                ClipData clipData = data.getClipData();
                if(clipData != null) {
                    ResidentAttachmentUri uri = new ResidentAttachmentUri(clipData.getItemAt(0).getUri());
                    attachmentButtons.get(attachmentButtons.size() - 1).showDocumentUploadProgress();
                    uploadFile(uri);
                }
            } else {
                ResidentAttachmentUri uri = new ResidentAttachmentUri(data.getData());
                attachmentButtons.get(attachmentButtons.size() - 1).showDocumentUploadProgress();
                uploadFile(uri);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDeleteAttachment(NewResidentAttachmentView view) {
        // Removes the slot from the list and from the screen. If it was the only slot, an empty
        // one is added so a last slot always exists for the next upload.
        attachmentButtons.remove(view);
        attachmentContainer.removeView(view);
        if(attachmentButtons.size() < 1) {
            attachmentButtons.add(addNewAttachmentButton());
        }
    }

    @Click(R.id.fact_date)
    public void pickFactDate() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before the dialog opens; any view's window token in this window
        // serves, and the text field's is used.
        imm.hideSoftInputFromWindow(discussionTextField.getWindowToken(), 0);

        showDatePicker();
    }

    protected DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            // monthOfYear is zero-based, as in Calendar, and the built date replaces factDate and
            // the button text.
            factDate = DateUtils.dateFromComponents(year, monthOfYear, dayOfMonth);

            factDateButton.setText(new DateFormatter(context).getWeekAndDateString(factDate));
        }
    };

    private void showDatePicker() {
        // The dialog opens on today's date each time, not on a previously chosen factDate.
        final Calendar calendar = DateUtils.getCalendar();

        Date date = new Date();
        calendar.setTime(date);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    void setResidentAdapter() {
        // Returns early when the fragment is detached, since the adapter needs an activity; the
        // cast below requires the host to be NewResidentDiscussionActivity_.
        if (getActivity() == null) {
            return;
        }

        UserAutocompleteAdapter adapter =
                new UserAutocompleteAdapter(getActivity(), UserCache.getInNameOfData());
        residentTextView.setAdapter(adapter);
        residentTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter's items are UserDataJson, so the clicked one becomes the recipient
                // and may reveal the property spinner.
                selectedResident = (UserDataJson) parent.getItemAtPosition(position);
                showPropertySpinnerIfNeeded();
            }
        });

        residentTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Any key drops the selection, even one that retypes the same name; returning
                // false lets the key still edit the text.
                selectedResident = null;

                return false;
            }
        });

        // A recipient passed in by the host activity prefills both the field and the selection.
        UserDataJson selectedUser = ((NewResidentDiscussionActivity_) getActivity()).getToUser();
        if (selectedUser != null) {
            residentTextView.setText(selectedUser.toString());
            selectedResident = selectedUser;
        }
    }

    @NonNull
    private ArrayAdapter getCategoriesAdapter() {
        // The adapter has no backing array: getItem and getCount read availableCategories
        // directly, so spinner position n is availableCategories index n, which
        // saveResidentDiscussion relies on. The spinner shows each category's name.
        return new ArrayAdapter(context, R.layout.spinner_item) {
            @Nullable
            @Override
            public Object getItem(int position) {
                return availableCategories.get(position).name;
            }

            @Override
            public int getCount() {
                return availableCategories.size();
            }
        };
    }

    @NonNull
    private AdapterView.OnItemSelectedListener getCategorySelectedListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCategory = availableCategories.get(position);
                showPropertySpinnerIfNeeded();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no category selected, the property spinner hides.
                propertySelectionContainer.setVisibility(View.GONE);
            }
        };
    }

    private void showPropertySpinnerIfNeeded() {
        // Shows the spinner only for a PROPERTY-filtered category and a chosen resident with
        // several properties in the current condo; otherwise hides it. Example: a resident with
        // one property there keeps it hidden, and saving then falls back to index 0.
        CondoJson currentCondo = getUserContext().getCurrentCondo();

        try {
            if(!EntityFilterType.PROPERTY.toString().equals(selectedCategory.entityFilterType) || selectedResident == null || !selectedResident.hasMultipleProperties(currentCondo)) {
                propertySelectionContainer.setVisibility(View.GONE);
                return;
            }
            showPropertySpinner();
        }catch (NullPointerException exc) {
            if(selectedResident != null) {
                residentTextView.setText(selectedResident.toString());
            }
        }
    }

    private void showPropertySpinner() {
        // Collects the resident's properties that have a role in the current condo, with the same
        // loops and order as getCurrentCondoProperties, so a spinner position maps to the same
        // index there when saving. A property is added once per matching role.
        List<UserPropertyJson> userProps = new ArrayList<>();
        for (UserPropertyJson property : selectedResident.properties) {
            for (RoleJson role : selectedResident.roles) {
                if(role.getProp_id().equals(property.prop_id) && role.getCondo_id().equals(getUserContext().getCurrentCondo().getId())) {
                    userProps.add(property);
                }
            }
        }

        final List<UserPropertyJson> props = new ArrayList<>(userProps);
        // Like the category adapter, it reads the final list props live and shows each property's
        // fine description.
        ArrayAdapter propAdapter = new ArrayAdapter(context, R.layout.spinner_item) {
            @Nullable
            @Override
            public Object getItem(int position) {
                return props.get(position).getFineDescription();
            }

            @Override
            public int getCount() {
                return props.size();
            }
        };
        propAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        propertySpinner.setAdapter(propAdapter);
        propertySelectionContainer.setVisibility(View.VISIBLE);
    }

    private List<UserPropertyJson> getCurrentCondoProperties() {
        // Rebuilds the property list at save time with the rule the spinner used;
        // saveResidentDiscussion indexes it with the spinner position.
        List<UserPropertyJson> userProps = new ArrayList<>();
        for (UserPropertyJson property : selectedResident.properties) {
            for (RoleJson role : selectedResident.roles) {
                if(role.getProp_id().equals(property.prop_id) && role.getCondo_id().equals(getUserContext().getCurrentCondo().getId())) {
                    userProps.add(property);
                }
            }
        }
        return userProps;
    }

    @UiThread
    protected void showCategorySpinner() {
        // Swaps the progress bar for the spinner once categories are ready.
        categorySpinner.setVisibility(View.VISIBLE);
        categoryLoadProgress.setVisibility(View.GONE);
    }

    @UiThread
    protected void setupCategoriesSpinnerOnUiThread() {
        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(getCategorySelectedListener());
        showCategorySpinner();
    }

    @Background
    protected void setupCategoriesSpinner() {
        // Runs on a background thread so the blocking service call stays off the UI thread, and it
        // hands results to @UiThread methods. A null result closes the screen through
        // errorRetrievingCategories.
        availableCategories = restCatalog.getResidentDiscussionService().getCategories(true);
        if(availableCategories != null) {
            adapter = getCategoriesAdapter();
            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            setupCategoriesSpinnerOnUiThread();
        } else {
            errorRetrievingCategories();
        }
    }

    @UiThread
    protected void errorRetrievingCategories() {
        // The form can't work without categories, so this shows a toast and closes the host
        // activity. The null check covers a fragment that is already detached.
        Toast.makeText(context, R.string.load_trustee_categories_error_title, Toast.LENGTH_SHORT).show();
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Click(R.id.save_button)
    public void saveResidentDiscussion() {
        // Checks run in this order: a resident must be selected; categories must be loaded, or it
        // returns silently; a read-only category ends in a dialog; then the mandatory fields and
        // any running upload block the post. The save button is disabled before the background
        // post so it can't be tapped again meanwhile.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(discussionTextField.getWindowToken(), 0);

        if(selectedResident == null){
            Toast.makeText(getActivity(), getResources().getString(R.string.resident_discussion_select_valid_resident) , Toast.LENGTH_LONG).show();
            return;
        }

        final ToSaveResidentDiscussionJson discussionJson = new ToSaveResidentDiscussionJson();
        discussionJson.title = discussionTitleField.getText().toString();
        discussionJson.text = discussionTextField.getText().toString();


        if (availableCategories == null) {
            return;
        }
        // The spinner position indexes availableCategories because the category adapter reads that
        // list directly.
        Category category = availableCategories.get(categorySpinner.getSelectedItemPosition());
        if(EntityFilterType.PROPERTY.toString().equals(category.entityFilterType)) {
            List<UserPropertyJson> condoProps = getCurrentCondoProperties();
            // With the property spinner hidden, index 0 is used, so for a resident with one
            // property in the condo, that property's id is sent. If condoProps is empty or the
            // spinner has no selection (-1), entityFilterId stays unset.
            int propIndex = propertySelectionContainer.getVisibility() == View.VISIBLE ? propertySpinner.getSelectedItemPosition() : 0;
            if (propIndex >= 0 && propIndex < condoProps.size()) {
                discussionJson.entityFilterId = condoProps.get(propIndex).id;
            }
        } else if(EntityFilterType.USER.toString().equals(category.entityFilterType)) {
            // A USER-filtered category uses the recipient's own id as its filter.
            discussionJson.entityFilterId = selectedResident.id;
        }

        // Nothing is posted in a read-only category: the dialog closes the host activity when it
        // is dismissed.
        if (category.readOnly) {
            new MaterialDialog.Builder(context)
                    .title(R.string.read_only_category_title)
                    .content(R.string.read_only_category_content)
                    .dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            getActivity().finish();
                        }
                    })
                    .show();
            return;
        }

        discussionJson.categoryId = category.id;
        discussionJson.factDate = factDate;
        discussionJson.recipientId = selectedResident.id;
        discussionJson.acceptConversation = acceptRepliesCheckbox.isChecked();
        discussionJson.observation = internalObservationTextField.getText().toString();
        discussionJson.attachments = new ArrayList<>();

        // Only slots whose attached document has a non-null, non-blank id are copied into the
        // request.
        for (NewResidentAttachmentView newResidentAttachmentView : attachmentButtons) {
            if(newResidentAttachmentView.getAttachedDocument().id != null)
            if(!newResidentAttachmentView.getAttachedDocument().id.trim().isEmpty()) {
                AttachmentJson document = newResidentAttachmentView.getAttachedDocument();
                discussionJson.attachments.add(new MessageAttachment(document.id, document.getName(), document.getFilenameExt(),
                        document.size, document.fullURL, document.extensionIconURL, null, document.entityId, document.fileUrl));
            }
        }

        // Title and text must contain non-space characters, and factDate and recipientId must be
        // set. Example: a title of three spaces trims to empty and shows the fill-all message.
        if (discussionJson.title.trim().isEmpty()
                || discussionJson.text.trim().isEmpty()
                || discussionJson.factDate == null
                || discussionJson.recipientId == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.fill_all_mandatory), Toast.LENGTH_LONG).show();
        }
        else {
            // Comes after the field checks, so a filled form gets its own message while an upload
            // runs; saving stays blocked until uploadsInFlight reaches zero.
            if(uploadingAttachment) {
                Toast.makeText(getActivity(), getResources().getString(R.string.still_uploading_image), Toast.LENGTH_LONG).show();
                return;
            }

            saveButton.setEnabled(false);
            showProgress();
            postDiscussionToBackend(discussionJson);
        }
    }

    @Background
    protected void postDiscussionToBackend(ToSaveResidentDiscussionJson toSaveResidentDiscussionJson) {
        // Any Throwable from the post is logged remotely and treated like a null reply, which
        // shows the error toast. On success, the activity result is set before the success view,
        // and both are posted to the UI thread in that order.
        Message discussion = null;
        try {
            discussion = restCatalog.getResidentDiscussionService()
                    .postDiscussion(toSaveResidentDiscussionJson);
        } catch (Throwable throwable) {
            getRemoteLogger().logException(throwable);
        }

        if(discussion == null) {
            showErrorMessage();
        } else {
            setupActivityResult(discussion);
            showSuccessView(discussion);
        }
    }

    @Background
    protected void uploadFile(ResidentAttachmentUri uri) {
        // Each call runs on a background thread, and the counter updates share the fragment's lock
        // with the synchronized methods. The result goes into whichever slot is last when the
        // upload returns.
        synchronized (this) {
            uploadsInFlight++;
            uploadingAttachment = true;
        }
        try {
            MessageAttachment attachment = restCatalog.getResidentAttachmentService().saveAttachment(getFormToUpload(uri.uri));
            attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument = new AttachmentJson(attachment);
            // Marked saved, a restore after recreation rebuilds it as a finished slot instead of
            // uploading it again.
            currentAttachment.attachmentJson = attachmentButtons.get(attachmentButtons.size() - 1).attachedDocument;
            currentAttachment.saved = true;
            attachmentButtons.get(attachmentButtons.size() - 1).setupDocumentUploadResult();
        } catch (Throwable throwable) {
            getRemoteLogger().logException(throwable);
            showMessage(getString(R.string.error_uploading_document_text), R.string.error_uploading_document);
        }
        // Runs after both success and failure, since the catch takes every Throwable, so the count
        // always comes back down.
        synchronized (this) {
            uploadsInFlight--;
            uploadingAttachment = uploadsInFlight > 0;
        }
    }

    private MultiValueMap getFormToUpload(Uri uri) {
        // Builds the multipart form: a file part whose headers carry the file name and a MIME type
        // looked up from the extension, plus a plain fileName field. A content URI is turned into
        // a File by the file picker library; any other URI is read as a path.
        File file = "content".equals(uri.getScheme()) ? com.nononsenseapps.filepicker.Utils.getFileForUri(uri) : new File(uri.getPath());

        MultiValueMap form = new LinkedMultiValueMap<>();

        HttpHeaders fileHeaders = new HttpHeaders();
        fileHeaders.add("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s\"", file.getName()));
        String extension = getFileExtension(file);
        fileHeaders.add("Content-Type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

        HttpEntity<FileSystemResource> fileEntity = new HttpEntity<>(new FileSystemResource(file), fileHeaders);
        form.add("file", fileEntity);
        form.add("fileName", file.getName());
        return form;
    }

    @NonNull
    private String getFileExtension(File file) {
        // Returns the text after the last dot, so photo.jpg gives jpg. A name with no dot gives
        // the whole name, since lastIndexOf returns -1 and substring then starts at 0. For an
        // unknown extension, getMimeTypeFromExtension returns null.
        return file.getName().substring(file.getName().lastIndexOf(".") + 1);
    }

    /**
     * Skipped once the view is destroyed; hiding the progress re-enables the form so the user can
     * try again.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void showErrorMessage() {
        hideProgress();
        Toast.makeText(getActivity(), R.string.error_saving_discussion, Toast.LENGTH_LONG).show();
    }

    @UiThread
    public void showSuccessView(Message discussion) {
        // The resident check repeats because a key press can clear selectedResident while the post
        // runs. The view then fades in from transparent while moving down by its own height, and
        // its button closes the activity.
        if(selectedResident == null){
            Toast.makeText(getActivity(), getResources().getString(R.string.resident_discussion_select_valid_resident) , Toast.LENGTH_LONG).show();
            return;
        }

        successView.setBottomText(discussion.getTitle()
                + "\n"
                + String.format(context.getResources().getString(R.string.resident_discussion_success_bottom_text),
                selectedResident.first_name));
        successView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        successView.setVisibility(View.VISIBLE);
        successView.setAlpha(0);
        successView.animate().translationY(successView.getHeight()).alpha(1);

        askForRating("Nova Mensagem");
    }

    @UiThread
    protected void setupActivityResult(Message discussion) {
        // Hands the saved Message back under NEW_DISCUSSION with RESULT_OK to whatever started
        // this activity.
        Intent data = new Intent();
        data.putExtra("NEW_DISCUSSION", discussion);
        getActivity().setResult(Activity.RESULT_OK, data);
    }

    @SupposeUiThread
    protected void showProgress() {
        // @SupposeUiThread only checks that the caller is already on the UI thread; the overlay
        // shows and the form is disabled together.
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
        // Only the title, the text and the save button are toggled; the other fields stay
        // editable.
        discussionTitleField.setEnabled(enabled);
        discussionTextField.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    @Override
    public synchronized void onReceiveImageFromPicker(ChosenImage image) {
        // The original file is scaled by imageCompressor, then the scaled picture is scaled again,
        // and the URI of the second result is what gets uploaded. The lock is shared with
        // addAttachment and the state methods, so none of them swaps currentAttachment while
        // another runs.
        currentAttachment = new ResidentAttachmentUri(Uri.parse(image.getFilePathOriginal()));

        Picture newPic = new Picture(currentAttachment.uri);
        Picture compressedPic = imageCompressor.scaleDownPicture(newPic);

        ResidentAttachmentUri compressedUri = new ResidentAttachmentUri();
        compressedUri.uri = imageCompressor.scaleDownPicture(compressedPic).getUri(); //get the uri of compressed image

        // The new wrapper is unsaved, so addAttachment makes it current and starts its upload.
        addAttachment(compressedUri);
    }

    @Subscribe
    public void showErrorPickingImage (ErrorPickingImageEvent event) {
        showMessage(getString(R.string.error_picking_image_text), R.string.error_picking_image);
    }

    @Override
    public void onError(final String reason) {
        // Chooser errors are not shown here: they are posted on the event bus, and
        // showErrorPickingImage displays them.
        sendEvent(new ErrorPickingImageEvent());
    }

    @Override
    public synchronized void onSaveInstanceState(Bundle outState) {
        // Stores the finished list and the current attachment. Once its upload is done,
        // currentAttachment carries its server data and the saved flag, so a restore won't upload
        // it again.
        super.onSaveInstanceState(outState);

        if (outState == null) {
            outState = new Bundle();
        }

        if (attachmentUris != null) {
            outState.putParcelableArrayList(ATTACHMENTS, attachmentUris);
        }

        if(currentAttachment != null) {
            outState.putParcelable(NEW_ATTACHMENT, currentAttachment);
        }
    }

    /**
     * Bundle key for attachmentUris.
     */
    private static final String ATTACHMENTS = "ATTACHMENTS";

    @Override
    public synchronized void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Replays the saved attachments through addAttachment: saved ones with server data become
        // finished slots, and the rest are uploaded again. addAttachment needs at least one slot
        // for its size-1 lookup.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ATTACHMENTS)) {
                ArrayList<ResidentAttachmentUri> residentAttachmentUris = savedInstanceState.getParcelableArrayList(ATTACHMENTS);
                for (ResidentAttachmentUri uri : residentAttachmentUris) {
                    addAttachment(uri);
                }
            }

            if (savedInstanceState.containsKey(NEW_ATTACHMENT)) {
                currentAttachment = savedInstanceState.getParcelable(NEW_ATTACHMENT);
                // An empty current attachment, whose uri is null, is skipped, so no upload starts
                // for it.
                if (currentAttachment.uri != null) {
                    addAttachment(currentAttachment);
                }
            }


            if (savedInstanceState.containsKey(CHOOSER_TYPE)) {
                // Re-registers this fragment as the chooser's listener, so a result that arrives
                // after recreation reaches onReceiveImageFromPicker.
                imageChooserManager.setImageChooserListener(this);
            }
        }
    }

    /**
     * Bundle key whose presence makes the restore re-register the image chooser listener.
     */
    private static final String CHOOSER_TYPE = "CHOOSER_TYPE";
}
