/*
 * Shows one discussion passed as a fragment argument: its header fields, description, a list of
 * file attachments, an image gallery and links. Three @AfterViews methods fill the views once they
 * exist. The gallery is built only with storage permission, either at once or later in
 * onRequestPermissionsResult. Tapping a file row opens a non-cancelable progress dialog and
 * downloads the file through FileUtils. The file is opened only if that dialog is still showing
 * when the download ends; failures show a message, which also dismisses the dialog, and are logged
 * remotely.
 */
package br.welvora.app.discussion;

import android.content.pm.PackageManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.resident.ResidentDiscussionDetailFragment;
import br.welvora.app.requests.detail.LinkDataAdapter;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DownloadDocumentListener;
import br.welvora.app.util.FileUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.common.base.Optional;

import java.io.File;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_discussion_detail)
public class DiscussionDetailFragment extends SCFragment {
    public static final String EXTRA_DISCUSSION = "EXTRA_DISCUSSION";

    @FragmentArg(EXTRA_DISCUSSION)
    DiscussionJson discussionJson;

    @ViewById(R.id.attachment_list)
    RecyclerView attachmentList;

    @ViewById(R.id.create_date)
    TextView createDateView;

    @ViewById(R.id.discussion_title)
    TextView discussionTitleView;

    @ViewById(R.id.creator_name)
    TextView creatorNameView;

    @ViewById(R.id.creator_property)
    TextView creatorPropertyView;

    @ViewById(R.id.category_label)
    TextView categoryLabel;

    @ViewById(R.id.comment_count)
    TextView commentCountView;

    @ViewById(R.id.image_list)
    RecyclerView imageList;

    @Bean
    FileUtils fileUtils;

    @ViewById(R.id.description)
    TextView description;

    private MaterialDialog progressDialog;

    @ViewById(R.id.links_list)
    RecyclerView linksList;

    @AfterViews
    protected void setupDiscussion() {
        // The title is built by the discussion itself from the closed_discussion label.
        String title = discussionJson.getTitleWithPrefix(context.getString(R.string.closed_discussion));
        DateFormatter dateFormatter = new DateFormatter(getContext());
        createDateView.setText(dateFormatter.getDiscussionDate(discussionJson.creationDate));
        discussionTitleView.setText(title);
        commentCountView.setText(Integer.toString(discussionJson.commentsCount));
        creatorNameView.setText(discussionJson.createdBy.toString());
        // The property description depends on the current condo. When it is absent, the creator's
        // role string for that condo is shown instead.
        Optional<String> property = discussionJson.createdBy.getPropertyDesc(getUserContext().getCurrentCondo());
        categoryLabel.setText(discussionJson.discussionCategory.toString());
        if (property.isPresent()) {
            creatorPropertyView.setText(property.get());
        } else {
            creatorPropertyView.setText(discussionJson.createdBy.getRoleStringResource(getUserContext().getCurrentCondo()));
        }
        description.setText(discussionJson.text);
    }

    @AfterViews
    protected void setupPictureGallery() {
        // With no attachments, both lists are hidden and no click handling is set up.
        if (discussionJson.attachments == null || discussionJson.attachments.isEmpty()) {
            attachmentList.setVisibility(View.GONE);
            imageList.setVisibility(View.GONE);
            return;
        }
        // The gallery is built only with storage permission. REQUEST_CODE_READ_DOCS is matched in
        // onRequestPermissionsResult, which builds the gallery once the permission is granted. The
        // file list below is set up either way.
        if (askForStoragePermissions(REQUEST_CODE_READ_DOCS)) {
            setupImageGallery();
        }
        // The adapter drops image attachments, so the positions it reports refer to its own
        // filtered list.
        DiscussionAttachmentsListAdapter attachmentsListAdapter = new DiscussionAttachmentsListAdapter(getActivity(), discussionJson);
        attachmentList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        attachmentList.setAdapter(attachmentsListAdapter);
        attachmentsListAdapter.setOnItemClickListener(new DiscussionAttachmentsListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, List<AttachmentJson> attachments) {
                // The dialog cannot be dismissed by back or outside taps. Its negative button
                // closes it through autoDismiss, and progress(true, 0) makes it indeterminate.
                progressDialog = new MaterialDialog.Builder(getContext())
                        .theme(Theme.LIGHT)
                        .title(R.string.downloading_document)
                        .content(R.string.please_wait)
                        .autoDismiss(true)
                        .cancelable(false)
                        .negativeText(R.string.cancel_download)
                        .progress(true, 0).show();
                // Indexes the filtered list handed over by the adapter, matching the position it
                // reports.
                final AttachmentJson attachmentJson = attachments.get(position);
                fileUtils.downloadDiscussionAttachmentFile(attachmentJson, discussionJson.id, position, new DownloadDocumentListener() {
                    @Override
                    public void onDocumentDownloaded(File documentFile) {
                        // If the user pressed the cancel button before the download finished, the
                        // dialog is no longer showing and the file is not opened; this is how
                        // cancelling takes effect.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            fileUtils.viewDocuments(getActivity(), attachmentJson, documentFile);
                        }
                    }

                    @Override
                    public void onFailToDownload(Throwable th) {
                        // showMessage dismisses the progress dialog before it shows the toast.
                        showMessage(R.string.error_downloading_document);
                        th.printStackTrace();
                        getRemoteLogger().logException(th);
                    }
                });
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            // Only the first grant result is checked, and the request code must match the one
            // passed in setupPictureGallery.
            if (requestCode == REQUEST_CODE_READ_DOCS && grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // With no attachments, only the gallery is hidden here, because
                // setupPictureGallery has already handled the file list.
                if (discussionJson.attachments == null || discussionJson.attachments.isEmpty()) {
                    imageList.setVisibility(View.GONE);
                } else {
                    setupImageGallery();
                }
            }
        } catch (Exception e) {
            // The error is logged both locally and remotely and is not rethrown, so a failure here
            // does not propagate.
            Log.e(ResidentDiscussionDetailFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
            getRemoteLogger().logException(e);
        }
    }

    private void setupImageGallery() {
        final DiscussionGalleryRecyclerAdapter recyclerAdapter = new DiscussionGalleryRecyclerAdapter(context, fileUtils, discussionJson);
        imageList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        imageList.setAdapter(recyclerAdapter);
        imageList.setHasFixedSize(true);
        // For view type 0, the pool keeps no spare views, so gallery holders that scroll away are
        // dropped rather than reused.
        imageList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        recyclerAdapter.setOnItemClickListener(new DiscussionGalleryRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AttachmentJson attachmentJson, File file) {
                fileUtils.viewDocuments(getActivity(), attachmentJson, file);
            }
        });
    }

    @AfterViews
    protected void setUpLinks() {
        // A null or empty links list hides the links view instead of setting an adapter.
        if (discussionJson.links != null && !discussionJson.links.isEmpty()) {
            LinkDataAdapter adapter = new LinkDataAdapter(discussionJson.links);
            linksList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            linksList.setAdapter(adapter);
        } else {
            linksList.setVisibility(View.GONE);
        }
    }

    @UiThread
    protected void showMessage(int messageResource) {
        // progressDialog is null until a download has started, hence the null check.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        Toast.makeText(getActivity(), messageResource, Toast.LENGTH_LONG).show();
    }
}
