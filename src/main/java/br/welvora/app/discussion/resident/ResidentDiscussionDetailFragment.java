/*
 * Shows one resident discussion message: sender and recipient with their properties and pictures,
 * date, title, category, protocol number, status, description, attachments, an image gallery and
 * links. Three @AfterViews methods fill the views from the residentDiscussion argument, and
 * setupToFrom also calls setupDiscussion to fill the header fields. Tapping an attachment shows a
 * progress dialog while FileUtils downloads the file, then opens it. The image gallery needs
 * storage permission, so it is built either right away or later from onRequestPermissionsResult.
 * Admins of the ResidentDiscussion feature get a button that shows a non-blank internal
 * observation in a dialog.
 */
package br.welvora.app.discussion.resident;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.DiscussionAttachmentsListAdapter;
import br.welvora.app.discussion.DiscussionGalleryRecyclerAdapter;
import br.welvora.app.requests.detail.LinkDataAdapter;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageAttachment;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DownloadDocumentListener;
import br.welvora.app.util.FileUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import io.solmetia.core.data.Feature;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_resident_discussion_detail)
public class ResidentDiscussionDetailFragment extends SCFragment {

    /**
     * These key strings must stay equal to the argument keys that the fragment's builder writes
     * and its argument injection reads.
     */
    public static final String EXTRA_RESIDENT_DISCUSSION = "EXTRA_RESIDENT_DISCUSSION";
    public static final String EXTRA_CREATOR_PROPERTY = "EXTRA_CREATOR_PROPERTY";
    public static final String EXTRA_RECIPIENT_PROPERTY = "EXTRA_RECIPIENT_PROPERTY";
    @FragmentArg(value = EXTRA_RESIDENT_DISCUSSION)
    Message residentDiscussion;
    @FragmentArg(value = EXTRA_CREATOR_PROPERTY)
    String creatorProperty;
    @FragmentArg(value = EXTRA_RECIPIENT_PROPERTY)
    String recipientProperty;

    @ViewById(R.id.detail_container)
    LinearLayout detailContainer;
    @ViewById(R.id.create_date)
    TextView createDateView;
    @ViewById(R.id.discussion_title)
    TextView discussionTitleView;
    @ViewById(R.id.discussion_finality)
    TextView discussionFinalityView;
    @ViewById(R.id.discussion_protocol)
    TextView discussionProtocolView;
    @ViewById(R.id.internal_observation_button)
    Button internalObservationButton;
    @ViewById(R.id.from_profile_picture)
    RoundedImageView fromProfilePicture;
    @ViewById(R.id.to_profile_picture)
    RoundedImageView toProfilePicture;

    @ViewById(R.id.attachment_list)
    RecyclerView attachmentList;
    @ViewById(R.id.image_list)
    RecyclerView imageList;
    @ViewById(R.id.status)
    TextView status;
    @ViewById(R.id.from_name)
    TextView fromName;
    @ViewById(R.id.to_name)
    TextView toName;
    @ViewById(R.id.from_property)
    TextView fromProperty;
    @ViewById(R.id.to_property)
    TextView toProperty;
    @ViewById(R.id.description)
    TextView description;
    @ViewById(R.id.links_list)
    RecyclerView linksList;
    @Bean
    FileUtils fileUtils;

    /**
     * The download callbacks read this field rather than a local variable, so they always act on
     * the dialog created by the most recent attachment click.
     */
    private MaterialDialog progressDialog;

    /**
     * The status view shows the localized name of the status. setupDiscussion calls this with the
     * status derived from the message's archived value.
     */
    public void setCurrentStatus(ResidentDiscussionStatus currentStatus) {
        status.setText(currentStatus.getTranslatedName(getContext()));
    }

    private void setTextsToWhite() {
        int textColor = Color.WHITE;
        createDateView.setTextColor(textColor);
        discussionTitleView.setTextColor(textColor);
        discussionProtocolView.setTextColor(textColor);
    }

    @AfterViews
    protected void setupToFrom() {
        // The creator's toString() is used as the display name, so getCreatedBy() must not return
        // null here.
        fromName.setText(residentDiscussion.getCreatedBy().toString());
        // Without the argument, the property view keeps whatever text the layout gives it.
        if (creatorProperty != null) {
            fromProperty.setText(creatorProperty);
        }

        // Protocol-relative picture URLs get an explicit scheme
        String profileImage = residentDiscussion.getCreatedBy().pictureUrl;
        // The startsWith check puts the only replaced "//" at index 0. replaceFirst treats "//" as
        // a regex, which matches the literal two slashes.
        if (profileImage != null && profileImage.startsWith("//")) {
            profileImage = profileImage.replaceFirst("//", "http://");
        }
        Picasso.with(getContext()).load(profileImage)
                .placeholder(R.drawable.creator_placeholder).into(fromProfilePicture);

        toName.setText(residentDiscussion.getRecipient().toString());
        if (recipientProperty != null) {
            toProperty.setText(recipientProperty);
        }

        profileImage = residentDiscussion.getRecipient().pictureUrl;
        if (profileImage != null && profileImage.startsWith("//")) {
            profileImage = profileImage.replaceFirst("//", "http://");
        }

        Picasso.with(getContext()).load(profileImage).placeholder(R.drawable.creator_placeholder).into(toProfilePicture);

        // Because it is called here, the header fields are filled as part of this @AfterViews step
        // rather than as a separate one.
        setupDiscussion();
    }

    @AfterViews
    protected void setupAttachments() {
        // A null or empty attachment list hides both the file list and the image gallery. Links
        // are handled separately in setUpLinks.
        if (residentDiscussion.getAttachments() == null || residentDiscussion.getAttachments().isEmpty()) {
            attachmentList.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
        } else {
            // REQUEST_CODE_READ_DOCS must match the one checked in onRequestPermissionsResult. When
            // this returns false, the gallery is built only from that callback once permission is
            // granted.
            if (askForStoragePermissions(REQUEST_CODE_READ_DOCS)) {
                setupImageGallery();
            }

            // The adapter receives the whole message and takes its attachments from it.
            DiscussionAttachmentsListAdapter adapter = new DiscussionAttachmentsListAdapter(getActivity(), residentDiscussion);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            attachmentList.setLayoutManager(layoutManager);
            attachmentList.setAdapter(adapter);

            adapter.setOnItemClickListener(new DiscussionAttachmentsListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, List<AttachmentJson> attachments) {
                    // cancelable(false) keeps back presses and outside taps from closing the
                    // dialog. Only the negative button closes it early (autoDismiss), and the
                    // download callback checks for exactly that.
                    progressDialog = new MaterialDialog.Builder(getContext())
                            .theme(Theme.LIGHT)
                            .title(R.string.downloading_document)
                            .content(R.string.please_wait).autoDismiss(true)
                            .cancelable(false).negativeText(R.string.cancel_download)
                            .progress(true, 0).show();
                    // position indexes the message's own attachment list, not the attachments list
                    // passed to the callback, so the adapter's order must match getAttachments().
                    final MessageAttachment attachment = residentDiscussion.getAttachments().get(position);
                    fileUtils.downloadDocumentFile(attachment, position, new DownloadDocumentListener() {
                        @Override
                        public void onDocumentDownloaded(File file) {
                            // A download cancelled through the dialog's button is not opened.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                fileUtils.viewDocuments(getActivity(), attachment, file);
                            }
                        }

                        @Override
                        public void onFailToDownload(Throwable th) {
                            // A failed download always closes the dialog, shows an error message
                            // and reports the exception to the remote logger.
                            progressDialog.dismiss();
                            showMessage(getString(R.string.error_downloading_document));
                            getRemoteLogger().logException(th);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Both the request code and the first grant result must match. An empty grantResults
            // array, which happens when the request is interrupted, is ignored.
            if (requestCode == REQUEST_CODE_READ_DOCS && grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // When there are no attachments, only the gallery is hidden here. The file list is
                // already handled in setupAttachments.
                if (residentDiscussion.getAttachments() == null || 
                        residentDiscussion.getAttachments().isEmpty()) {
                    imageList.setVisibility(View.GONE);
                } else {
                    setupImageGallery();
                }
            }
        } catch (Exception e) {
            Log.e(ResidentDiscussionDetailFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
            getRemoteLogger().logException(e);
        }
    }

    private void setupImageGallery() {
        DiscussionGalleryRecyclerAdapter galleryAdapter = new DiscussionGalleryRecyclerAdapter(context, fileUtils, residentDiscussion);
        // The gallery scrolls horizontally, while the attachment and link lists scroll vertically.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(layoutManager);
        imageList.setAdapter(galleryAdapter);
        // Tells the RecyclerView that changes in adapter contents do not change its own size, so
        // it can skip relayout when items change.
        imageList.setHasFixedSize(true);
        // With a pool size of 0 for view type 0, views of that type are never kept in the recycled
        // pool, so new holders are created instead of reusing old ones.
        imageList.getRecycledViewPool().setMaxRecycledViews(0, 0);

        galleryAdapter.setOnItemClickListener(new DiscussionGalleryRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttachmentJson attachment, File file) {
                // Gallery clicks open the file the adapter already has, with no download dialog.
                fileUtils.viewDocuments(getActivity(), attachment, file);
            }
        });
    }

    @AfterViews
    protected void setUpLinks() {
        // A null or empty link list hides the links view.
        if (residentDiscussion.getLinks() == null || residentDiscussion.getLinks().isEmpty()) {
            linksList.setVisibility(View.GONE);
        } else {
            LinkDataAdapter linkAdapter = new LinkDataAdapter(residentDiscussion.getLinks());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            linksList.setLayoutManager(layoutManager);
            linksList.setAdapter(linkAdapter);
        }
    }

    protected void setupDiscussion() {
        // getCreationDate() is passed to Date(long), so it is read as milliseconds since the
        // epoch.
        createDateView.setText(new DateFormatter(getContext()).getDiscussionDate(new Date(residentDiscussion.getCreationDate())));
        discussionTitleView.setText(residentDiscussion.getTitle());
        discussionFinalityView.setText(residentDiscussion.getCategoryName());
        // A null or empty protocol number shows the no_protocol text instead.
        if (residentDiscussion.getProtocolNumber() != null &&
                !residentDiscussion.getProtocolNumber().isEmpty()) {
            discussionProtocolView.setText(residentDiscussion.getProtocolNumber());
        } else {
            discussionProtocolView.setText(R.string.no_protocol);
        }

        // All three conditions must hold. The trim means a whitespace-only observation such as "
        // " keeps the button hidden.
        if (getUserContext().isAdmin(Feature.ResidentDiscussion) &&
                residentDiscussion.getObservation() != null &&
                !residentDiscussion.getObservation().trim().isEmpty()) {
            internalObservationButton.setVisibility(View.VISIBLE);
        } else {
            internalObservationButton.setVisibility(View.GONE);
        }

        description.setText(residentDiscussion.getText());
        // The displayed status is derived from the archived value through
        // ResidentDiscussionStatus.fromValue.
        setCurrentStatus(ResidentDiscussionStatus.fromValue(residentDiscussion.getArchived()));
    }

    @Click(R.id.internal_observation_button)
    public void showInternalObservation() {
        // Only a null observation is skipped here. Blank observations are already filtered out
        // because the button stays hidden for them.
        if (residentDiscussion.getObservation() != null) {
            new MaterialDialog.Builder(getContext())
                    .title(R.string.internal_discussion_observations)
                    .content(residentDiscussion.getObservation())
                    .positiveText(R.string.ok)
                    .theme(Theme.LIGHT).show();
        }
    }
}
