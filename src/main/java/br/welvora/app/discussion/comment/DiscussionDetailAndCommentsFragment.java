/*
 * Shows one discussion with its comment thread and lets the user reply to the topic or to a single
 * comment. The discussion argument, or the one inside a preloaded discussion-with-comments
 * argument, feeds a child detail fragment and a comment list; the thread is fetched from the
 * discussion service on a background thread only when it was not passed in. Sending builds a
 * CommentJson from the typed text, the comment being answered and any uploaded attachment, posts
 * it in the background and, on success, appends it to the list, bumps the count and sets the
 * activity result. Attachments are uploaded first as multipart forms and held in a shared list
 * until the comment is sent or the panel is closed.
 */
package br.welvora.app.discussion.comment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.DiscussionDetailFragment;
import br.welvora.app.discussion.DiscussionDetailFragment_;
import br.welvora.app.discussion.DiscussionPrefs;
import br.welvora.app.feed.FeedFragment;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.AttachmentJson;
import br.welvora.app.rest.entities.discussion.Comment;
import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;
import br.welvora.app.rest.services.DiscussionService;
import br.welvora.app.util.DownloadDocumentListener;
import br.welvora.app.util.FileUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Implements the adapter's reply listener so that reply taps inside the list open the reply panel
 * here.
 */
@EFragment(R.layout.fragment_discussion_detail_and_comments)
public class DiscussionDetailAndCommentsFragment extends SCFragment implements CommentsRecyclerViewAdapter.OnReplyListener {

    public final static String EXTRA_DISCUSSION_WITH_COMMENTS = "EXTRA_DISCUSSION_WITH_COMMENTS";
    /**
     * Also reused as the argument key when building the child detail fragment.
     */
    public final static String EXTRA_DISCUSSION = "EXTRA_DISCUSSION";

    /**
     * May be absent when only the discussion-with-comments argument is given; setupDiscussionData
     * then fills it from that object.
     */
    @FragmentArg(EXTRA_DISCUSSION)
    DiscussionJson discussion;

    /**
     * When non-null, fetchDiscussionAndComments skips the network call and shows this data
     * directly.
     */
    @FragmentArg(EXTRA_DISCUSSION_WITH_COMMENTS)
    DiscussionWithCommentsJson discussionWithComments;

    @ViewById(android.R.id.list)
    RecyclerView commentsRecyclerView;

    @ViewById(R.id.reply_layout)
    View replyLayout;

    @ViewById(R.id.comment_field)
    EditText commentField;

    @ViewById(R.id.send_comment)
    Button sendCommentButton;

    @Bean
    RestCatalog restCatalog;

    @ViewById(R.id.reply_container_title)
    TextView replyContainerTitle;

    @ViewById(R.id.creator_picture)
    ImageView creatorPictureView;

    @ViewById(R.id.reply_comment_icon)
    ImageView replyCommentIcon;

    @ViewById(R.id.reply_balloon)
    View replyBalloonView;

    @ViewById(R.id.reply_container)
    View replyContainer;

    @Bean
    FileUtils fileUtils;

    @ViewById(R.id.reply_topic_button)
    Button replyTopic;

    @Bean
    DiscussionPrefs discussionPrefs;

    @ViewById(R.id.upload_attachment)
    Button uploadAttachmentButton;

    /**
     * Stays null until discussionWithComments is available, so addCommentToCommentRecyclerView
     * checks it before adding.
     */
    CommentsRecyclerViewAdapter commentRecyclerAdapter;

    private static String REPLY_ACTION = "reply";
    private static String REPLY_LABEL = "Reply Forum";
    private static String CATEGORY = "Forum";

    /**
     * Key under which the discussion id is tagged in the remote logger.
     */
    public final static String DISCUSSION_ID = "Discussion ID";

    /**
     * Null means no pending attachment; the upload button's label toggles between add and remove
     * according to this field.
     */
    private List<AttachmentJson> attachments = null;

    /**
     * Null means the next comment answers the topic itself; otherwise it is sent as inReplyTo.
     */
    private CommentJson replyingComment;
    /**
     * Shared with the download callbacks, which check or dismiss it after the file arrives or
     * fails.
     */
    private MaterialDialog progressDialog;

    private DiscussionDetailFragment detailFragment;

    @AfterViews
    protected void setUpRecyclerView() {
        // Provisional setup; updateListOnUi installs a fresh layout manager once data is loaded.
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        commentsRecyclerView.setHasFixedSize(false);
    }

    @AfterViews
    protected void createDetailFragment() {
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Relies on setupDiscussionData having already copied the discussion out of
        // discussionWithComments.
        detailFragment = DiscussionDetailFragment_.builder().arg(EXTRA_DISCUSSION, discussion).build();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Uses replace on the fragment_detail container, so running this again swaps out the
        // previous child instead of stacking another.
        fragmentTransaction.replace(R.id.fragment_detail, detailFragment);
        fragmentTransaction.commit();
    }

    @AfterInject
    protected void setupDiscussionData() {
        if (discussionWithComments != null) {
            discussion = discussionWithComments.discussion;
        }
    }

    @AfterViews
    protected void setReplyButtonVisibility() {
        // Closed discussions hide the topic reply button; the null check covers a layout without
        // that button.
        if (discussion != null && discussion.closed && replyTopic != null) {
            replyTopic.setVisibility(View.GONE);
        }
    }

    @AfterViews
    protected void initCommentList() {
        // Dereferences discussion, so one of the two arguments must be supplied.
        getRemoteLogger().setKey(DiscussionDetailAndCommentsFragment.DISCUSSION_ID, discussion.id);
        fetchDiscussionAndComments();
    }

    @Background
    protected void fetchDiscussionAndComments() {
        // On failure discussionWithComments stays null and updateListOnUi shows the loading error;
        // isAdded avoids getString on a detached fragment.
        if (discussionWithComments == null) {
            try {
                DiscussionService service = restCatalog.getDiscussionService();
                discussionWithComments = service.getDiscussionWithComments(discussion.id);
            } catch (Throwable ex) {
                if (isAdded()) {
                    showMessage(getString(R.string.error_loading_comments), R.string.title_error);
                }
            }
        }

        // Called whether or not the fetch ran or succeeded, handing the result to the UI thread.
        updateListOnUi();
    }

    /**
     * Skipped if the view was destroyed while the background fetch ran.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void updateListOnUi() {

        try {

            if (discussionWithComments != null) {
                // The comments are copied into a new list, so later adapter additions do not
                // change the loaded discussionWithComments.comments.
                commentRecyclerAdapter = new CommentsRecyclerViewAdapter(getActivity(), getUserContext(), new ArrayList<>(discussionWithComments.comments), discussionWithComments.discussion);
                commentRecyclerAdapter.setDescription(discussion.text);
                commentRecyclerAdapter.setOnReplyListener(this);
                commentsRecyclerView.setAdapter(commentRecyclerAdapter);
                commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                commentsRecyclerView.setItemAnimator(new DefaultItemAnimator());
                commentsRecyclerView.setHasFixedSize(false);

                commentRecyclerAdapter.setOnAttachmentClickListener(new CommentsRecyclerViewAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, Comment attachmentHolder) {

                        // Not cancelable by back or outside taps; the negative button with
                        // autoDismiss closes it, and onDocumentDownloaded then sees it is no
                        // longer showing and skips opening the file.
                        progressDialog = new MaterialDialog.Builder(getContext())
                                .theme(Theme.LIGHT)
                                .title(R.string.downloading_document)
                                .content(R.string.please_wait)
                                .autoDismiss(true)
                                .cancelable(false)
                                .negativeText(R.string.cancel_download)
                                .progress(true, 0)
                                .show();

                        // Only the first attachment is fetched; the clicked item must be a
                        // CommentJson with at least one attachment.
                        final AttachmentJson attachment = ((CommentJson) attachmentHolder).attachments.get(0);
                        fileUtils.downloadDiscussionCommentAttachmentFile(attachment, attachmentHolder.getId(), 0, new DownloadDocumentListener() {
                            @Override
                            public void onDocumentDownloaded(File file) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                    fileUtils.viewDocuments(getActivity(), attachment, file);
                                }
                            }

                            @Override
                            public void onFailToDownload(Throwable ex) {
                                progressDialog.dismiss();
                                showMessage(getString(R.string.error_downloading_document));
                                ex.printStackTrace();
                                getRemoteLogger().logException(ex);
                            }
                        });
                    }
                });
            } else if (isAdded()) {
                showMessage(getString(R.string.error_loading_comments), R.string.title_error);
            }
        } catch (NullPointerException ex) {
            showMessage(getString(R.string.error_loading_comments), R.string.title_error);
        }
    }

    /**
     * Makes the panel visible before fading its alpha from 0 to 1 over 300 ms while the inner
     * container plays the slide-up animation.
     */
    private void showReplyContainer() {
        replyLayout.setVisibility(View.VISIBLE);
        ObjectAnimator replyContainerAlphaAnimator = ObjectAnimator.ofFloat(replyLayout, View.ALPHA, 0, 1f);
        replyContainerAlphaAnimator.setDuration(300);
        replyContainerAlphaAnimator.start();

        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_slide_up);
        replyContainer.startAnimation(myFadeInAnimation);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open so the user can type immediately.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // ensure comment field is focused and ready for input
        commentField.requestFocus();
    }

    @Click(R.id.reply_topic_button)
    protected void replyTopic() {
        onReplyTopic();
    }

    @Click(R.id.send_comment)
    protected void onReplyCommentButton() {
        // Whitespace-only text does nothing, so no request is made.
        if (isValidComment()) {

            // Disabled to block duplicate sends; onNewCommentAdded or showErrorMessage re-enables
            // it.
            sendCommentButton.setEnabled(false);
            CommentJson commentJson = new CommentJson();
            if (replyingComment != null) {
                commentJson.inReplyTo = replyingComment;
            }

            commentJson.text = commentField.getText().toString();
            // May be null when no attachment was uploaded.
            commentJson.attachments = attachments;

            try {
                // sendComment runs on a background thread, so this returns at once and the catch
                // covers only the call itself; network errors are handled inside sendComment.
                sendComment(commentJson);
            } catch (final Exception ex) {
                showMessage(getContext().getString(R.string.server_error));
            }
        }
    }

    @Override
    public void onReplyTopic() {
        // Clearing the target makes the next send a top-level comment on the topic.
        replyingComment = null;
        replyContainerTitle.setText(discussion.title);
        // restore the default title colour
        replyContainerTitle.setTextColor(Color.WHITE);
        replyContainerTitle.setText(discussion.title);
        replyBalloonView.setBackgroundResource(R.drawable.reply_container_background);
        replyCommentIcon.setVisibility(View.GONE);
        creatorPictureView.setVisibility(View.GONE);
        showReplyContainer();
    }

    @Override
    public void onReplyComment(CommentJson replyingComment) {
        // Stored so onReplyCommentButton can send it as inReplyTo.
        this.replyingComment = replyingComment;
        replyBalloonView.setBackgroundResource(R.drawable.reply_comment_container_background);
        replyContainerTitle.setTextColor(getResources().getColor(R.color.reply_comment_container_title));
        replyContainerTitle.setText(replyingComment.getCreatedBy().toString());

        String picUrl = replyingComment.getCreatedBy().pictureUrl;
        if (picUrl != null && picUrl.startsWith("//")) {
            picUrl = picUrl.replaceFirst("//", "http://");
        }

        // Loads asynchronously, showing the placeholder until the picture arrives or if loading
        // fails.
        Picasso.with(getActivity())
                .load(picUrl)
                .placeholder(R.drawable.creator_placeholder)
                .into(creatorPictureView);

        replyCommentIcon.setVisibility(View.VISIBLE);
        creatorPictureView.setVisibility(View.VISIBLE);
        showReplyContainer();
    }

    @Background
    protected void sendComment(CommentJson commentJson) {
        CommentJson commentReturned;
        DiscussionService discussionService = restCatalog.getDiscussionService();
        try {

            // A null result is treated the same as an exception: an error toast and a re-enabled
            // send button.
            commentReturned = discussionService.createComment(discussion.id, commentJson);

            if (commentReturned != null) {

                onNewCommentAdded(commentReturned);

            } else {
                showErrorMessage(getString(R.string.error_creating_comment));
            }
        } catch (Throwable t) {
            showErrorMessage(getString(R.string.error_creating_comment));
            getRemoteLogger().logException(t);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onNewCommentAdded(CommentJson commentReturned) {
        // Tells the feed that this discussion id received a comment.
        sendEvent(new FeedFragment.FeedCommentEvent(discussion.id));

        sendCommentButton.setEnabled(true);
        commentField.setText("");
        attachments = null;
        uploadAttachmentButton.setText(R.string.add_single_attachment);

        closeReplyContainer();
        // The local count goes up by one, e.g. 3 becomes 4, before it is packed into the activity
        // result.
        discussion.commentsCount++;
        prepareActivityResult();
        addCommentToCommentRecyclerView(commentReturned);
    }

    private void prepareActivityResult() {
        // Returns the updated discussion under "UPDATED_DISCUSSION" with RESULT_OK so the calling
        // activity can refresh its copy.
        final Intent intent = new Intent();
        intent.putExtra("UPDATED_DISCUSSION", discussion);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void showErrorMessage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
        // Re-enabling lets the user retry; the typed text and attachments are kept.
        sendCommentButton.setEnabled(true);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @SupposeUiThread
    protected void addCommentToCommentRecyclerView(CommentJson commentReturned) {
        // If the list never loaded, the new comment is sent but not shown here.
        if (commentRecyclerAdapter != null && commentsRecyclerView.getLayoutManager() != null) {
            commentRecyclerAdapter.add(commentReturned);
            // Scrolls to the last row, e.g. with 5 items to position 4, where the new comment was
            // appended.
            commentsRecyclerView.getLayoutManager()
                    .smoothScrollToPosition(commentsRecyclerView, null, commentRecyclerAdapter.getItemCount() - 1);
        }
    }

    @Click(R.id.close_button)
    protected void closeReplyContainer() {
        // hide container
        ObjectAnimator discussionContainerAlphaAnimator = ObjectAnimator.ofFloat(replyLayout, View.ALPHA, 1, 0f);
        discussionContainerAlphaAnimator.setDuration(300);
        discussionContainerAlphaAnimator.start();

        if (commentField != null) {
            commentField.clearFocus();
        }

        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(commentField.getWindowToken(), 0);
            }
        }

        // Closing drops any uploaded attachment from the pending comment, so it will not be sent.
        attachments = null;

        if (uploadAttachmentButton != null)
            uploadAttachmentButton.setText(R.string.add_single_attachment);

        // The listener is added after start but still receives the end callback, since the 300 ms
        // fade finishes on a later frame; the panel is removed from the layout only after it has
        // faded out.
        discussionContainerAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // remove container from layout
                if (replyLayout != null)
                    replyLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true when the back press was consumed by closing the reply panel.
     */
    public boolean onBackPressed() {
        // The panel stays VISIBLE until its fade ends, so a second back press during the fade
        // closes it again.
        if (replyLayout.getVisibility() == View.VISIBLE) {
            closeReplyContainer();
            return true;
        } else {
            return false;
        }
    }

    public boolean isValidComment() {
        String text = commentField.getText().toString();
        // For example, "   " trims to empty and is rejected.
        return !text.trim().isEmpty();
    }

    @Click(R.id.upload_attachment)
    public void setAddAttachmentClick() {
        // Acts as a toggle: with no attachment it opens the picker, otherwise it asks to remove
        // the current one, naming the first attachment.
        if (attachments == null) {
            showDocsPickerDialog();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(context)
                    .title(R.string.remove_attachment)
                    .content(attachments.get(0).getName())
                    .positiveText(R.string.yes)
                    .negativeText(R.string.no)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Removal only clears the local list; nothing is sent to the server.
                            uploadAttachmentButton.setText(R.string.add_single_attachment);
                            attachments = null;
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent returnedData) {
        // Only the local file path of the returned URI is kept (the picker's content URI gives its
        // file's), so the upload treats it as a local file path.
        if (requestCode == REQUEST_CODE_FILE_SELECTED && resultCode == Activity.RESULT_OK) {
            Uri picked = returnedData.getData();
            // Either way the result is parsed back into a Uri holding a bare path, which
            // getFormToUpload reads through getPath.
            Uri chosenFile = Uri.parse("content".equals(picked.getScheme()) ? com.nononsenseapps.filepicker.Utils.getFileForUri(picked).getPath() : picked.getPath());
            uploadAttachment(chosenFile);
        } else {
            // Other request codes and cancelled picks go to the base class.
            super.onActivityResult(requestCode, resultCode, returnedData);
        }
    }

    @UiThread
    @Override
    public void onReceiveImageFromPicker(final ChosenImage image) {
        Uri chosenImage = Uri.parse(image.getFilePathOriginal());
        // The send button stays disabled until the upload succeeds or fails, so a comment cannot
        // go out without its attachment.
        sendCommentButton.setEnabled(false);
        uploadAttachmentButton.setText(R.string.uploading_attachment);
        uploadAttachment(chosenImage);
    }

    @Background
    protected void uploadAttachment(final Uri documentUri) {
        try {

            MultiValueMap<String, Object> form = getFormToUpload(documentUri);

            AttachmentJson attachmentJson = getServiceCatalog().getDiscussionAttachmentService().saveAttachmentForComment(form);
            if (attachmentJson != null) {
                // Created lazily, so a later upload appends to the same list instead of replacing
                // it.
                if (attachments == null) {
                    attachments = new ArrayList<>();
                }
                attachments.add(attachmentJson);
                onAttachmentSaved();
            } else {
                onErrorUploadingAttachment();
                showMessage(getString(R.string.error_uploading_document_text), R.string.error_uploading_document);
            }
        } catch (Throwable ex) {
            onErrorUploadingAttachment();
            getRemoteLogger().logException(ex);
            showMessage(getString(R.string.error_uploading_document_text), R.string.error_uploading_document);
        }
    }

    @UiThread
    protected void onErrorUploadingAttachment() {
        sendCommentButton.setEnabled(true);
        uploadAttachmentButton.setText(R.string.add_single_attachment);
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onAttachmentSaved() {
        sendCommentButton.setEnabled(true);
        uploadAttachmentButton.setText(R.string.remove_single_attachment);
    }

    /**
     * Builds a single multipart part named "file" whose content type is guessed from the file
     * extension.
     */
    private MultiValueMap<String, Object> getFormToUpload(Uri chosenFile) {
        File uploadFile;
        uploadFile = new File(chosenFile.getPath());

        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        HttpHeaders fileHeader = new HttpHeaders();
        // For "photo.jpg" this gives: form-data; name="file"; filename="photo.jpg".
        fileHeader.add("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s\"", uploadFile.getName()));
        String extension = getFileExtension(uploadFile);
        // MimeTypeMap returns null for an extension it does not know.
        fileHeader.add("Content-Type", MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

        form.add("file", new HttpEntity<>(new FileSystemResource(chosenFile.getPath()), fileHeader));

        return form;
    }

    @NonNull
    private String getFileExtension(File uploadFile) {
        // Takes the text after the last dot, e.g. "report.final.pdf" gives "pdf"; with no dot
        // lastIndexOf is -1 and the whole name is returned.
        return uploadFile.getName().substring(uploadFile.getName().lastIndexOf(".") + 1);
    }
}
