/*
 * Shows one resident discussion: a child fragment holds its details, a RecyclerView lists its
 * comments, a status indicator switches archiving on and off, and a text field posts new comments.
 * Network work (loading, posting, changing status) runs in @Background methods, which hand their
 * results to @UiThread methods that are skipped once the view is destroyed. residentDiscussion
 * comes from the arguments and keeps the last confirmed status, while
 * residentDiscussionWithComments holds the server's copy once a fetch succeeds. Posting a comment
 * or changing the status sets the host activity's result to the updated discussion. The unsent
 * comment text is saved per discussion on pause and put back on resume.
 */
package br.welvora.app.discussion.resident.comment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.DiscussionPrefs;
import br.welvora.app.discussion.resident.ResidentDiscussionDetailFragment;
import br.welvora.app.discussion.resident.ResidentDiscussionDetailFragment_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.Comment;
import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageComment;
import br.welvora.app.rest.entities.discussion.resident.MessageCommentsResponse;
import br.welvora.app.rest.entities.discussion.resident.ResidentAttachmentJson;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.rest.entities.discussion.trustee.TrusteeDiscussionStatus;
import br.welvora.app.util.FileUtils;
import br.welvora.app.widget.welvora.SCDiscussionStatusIndicatorView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.EditorAction;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Implements AttachmentDelegate so the comment adapter can ask it to open an attachment; the
 * adapter's lastClickedAttachment and lastClickedAttachmentIndex fields carry a pending click
 * across the permission request.
 */
@EFragment
public class ResidentDiscussionDetailsAndCommentsFragment extends SCFragment implements
        ResidentCommentsRecyclerViewAdapter.AttachmentDelegate {
    
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * this value.
     */
    public static final int REQUEST_CODE = 1;
    
    /**
     * Argument keys; createDetailFragment passes the discussion and both properties on to the
     * detail child fragment under these same keys.
     */
    public static final String EXTRA_RESIDENT_DISCUSSION = "EXTRA_RESIDENT_DISCUSSION";
    public static final String EXTRA_CREATOR_PROPERTY = "EXTRA_CREATOR_PROPERTY";
    public static final String EXTRA_RECIPIENT_PROPERTY = "EXTRA_RECIPIENT_PROPERTY";
    public static final String RESIDENT_DISCUSSION_ID = "Resident Discussion ID";
    private static String CATEGORY = "Message";
    private static String REPLY_ACTION = "reply";
    private static String REPLY_LABEL = "Reply Message";
    private final String TAG = getClass().getSimpleName();
    /**
     * Discussion from the arguments; updateDiscussionStatusUi overwrites its archived flag on
     * success, so after a failed status change it still holds the last confirmed value.
     */
    @FragmentArg(EXTRA_RESIDENT_DISCUSSION)
    Message residentDiscussion;
    @ViewById(android.R.id.list)
    RecyclerView commentsRecyclerView;
    @FragmentArg(EXTRA_CREATOR_PROPERTY)
    String creatorProperty;
    @FragmentArg(EXTRA_RECIPIENT_PROPERTY)
    String recipientProperty;
    @ViewById(R.id.status_indicator)
    SCDiscussionStatusIndicatorView statusIndicatorView;
    @ViewById(R.id.new_comment)
    EditText newCommentField;
    @ViewById(R.id.send_comment)
    ImageButton sendCommentBtn;
    @ViewById(R.id.emoji_keyboard)
    FrameLayout emojiKeyboard;
    @ViewById(R.id.comment_layout)
    RelativeLayout commentLayout;
    /**
     * Null until the first successful fetch; addCommentToCommentRecyclerView uses this to tell
     * whether the list ever loaded.
     */
    ResidentCommentsRecyclerViewAdapter commentRecyclerAdapter;
    /**
     * Set only from a non-null fetch result, on a worker thread; prepareActivityResult prefers its
     * discussion over the argument copy.
     */
    MessageCommentsResponse residentDiscussionWithComments;
    @Bean
    RestCatalog restCatalog;
    @Bean
    DiscussionPrefs discussionPrefs;
    @Bean
    FileUtils fileUtils;
    /**
     * Download dialog; showMessage(int) dismisses it if it is still showing.
     */
    private MaterialDialog progressDialog;
    /**
     * Child fragment showing the discussion details; updateDiscussionStatusUi keeps its status in
     * step with the indicator.
     */
    private ResidentDiscussionDetailFragment detailFragment;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_resident_discussion_detail_and_comments,
                container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentsRecyclerView = (RecyclerView) view.findViewById(android.R.id.list);
        // The layout manager is set here, before any fetch can deliver an adapter.
        commentsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        commentsRecyclerView.setHasFixedSize(false);
        // Runs before the @AfterViews methods, so detailFragment exists by the time a status
        // change reaches updateDiscussionStatusUi.
        createDetailFragment(getChildFragmentManager());
    }
    
    /**
     * Replaces whatever sits in R.id.fragment_detail with a new detail fragment built from this
     * fragment's own arguments.
     */
    protected void createDetailFragment(FragmentManager fragmentManager) {
        detailFragment =
                ResidentDiscussionDetailFragment_.builder().arg(
                        EXTRA_RESIDENT_DISCUSSION,
                        residentDiscussion)
                        .arg(EXTRA_CREATOR_PROPERTY,
                                creatorProperty)
                        .arg(EXTRA_RECIPIENT_PROPERTY,
                                recipientProperty).build();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_detail, detailFragment);
        // commit() only schedules the transaction; the child fragment is attached on a later pass
        // of the fragment manager.
        ft.commit();
    }
    
    @AfterViews
    protected void initCommentList() {
        // Tags remote logs with the discussion id before the fetch, so errors logged during the
        // fetch carry the id.
        getRemoteLogger().setKey(RESIDENT_DISCUSSION_ID, residentDiscussion.getId());
        fetchDiscussionAndComments();
    }
    
    @AfterViews
    protected void setupStatusIndicator() {
        // The indicator starts from the argument copy's archived flag because the fetch has not
        // returned yet.
        statusIndicatorView.setCurrentStatus(ResidentDiscussionStatus
                .fromValue(residentDiscussion.getArchived()));
        statusIndicatorView
                .setOnStatusChangedListener(new SCDiscussionStatusIndicatorView.OnStatusChangedListener() {
                    @Override
                    public void onStatusChanged(ResidentDiscussionStatus discussionStatus) {
                        updateDiscussionStatus(discussionStatus);
                    }
                    
                    @Override
                    public void onStatusChanged(TrusteeDiscussionStatus discussionStatus) {
                        // Only resident statuses apply to this screen; a trustee status is logged
                        // and ignored.
                        Log.d(TAG, "onStatusChanged: wrong argument");
                    }
                });
        setupCommentField();
        
    }
    
    protected void setupCommentField() {
        // A discussion that refuses replies gets no comment input: the field is disabled and its
        // whole layout removed from view.
        if (!residentDiscussion.getAcceptConversation()) {
            newCommentField.setEnabled(false);
            commentLayout.setVisibility(View.GONE);
        }
    }
    
    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void showCommentErrorMessage() {
        // getString needs the fragment to be attached to an activity, so the error is dropped if
        // it has been detached.
        if (isAdded())
            showMessage(getString(R.string.error_loading_comments), R.string.title_error);
    }
    
    @Background
    protected void fetchDiscussionAndComments() {
        try {
            // Blocking network call; it runs on a worker thread because the method is @Background.
            MessageCommentsResponse loaded =
                    restCatalog.getResidentDiscussionService().getResidentDiscussionWithComments(
                            residentDiscussion.getId());
            // The service's error handler turns a connection error into null.
            if (loaded != null) {
                // Only a non-null result replaces the cached response, so a failed refetch keeps
                // the data already loaded.
                residentDiscussionWithComments = loaded;
                updateListOnUi();
            } else {
                showCommentErrorMessage();
            }
        } catch (Throwable e) {
            getRemoteLogger().logException(e);
            showCommentErrorMessage();
        }
    }
    
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void updateListOnUi() {
        // The adapter is rebuilt on each successful fetch: for example, four server comments
        // become four CommentJson items in the same order, replacing any comments appended
        // locally.
        List<Comment> comments = new ArrayList<>();
        for (MessageComment comment : residentDiscussionWithComments.getComments()) {
            comments.add(toComment(comment));
        }
        // This fragment is passed to the adapter as its AttachmentDelegate.
        commentRecyclerAdapter = new ResidentCommentsRecyclerViewAdapter(getActivity(), getUserContext(), comments, null, this);
        commentsRecyclerView.setAdapter(commentRecyclerAdapter);
    }

    /**
     * The comment list shows the rest.entities Comment type; the server sends MessageComments.
     */
    private CommentJson toComment(MessageComment messageComment) {
        // Copies only id, text, author and creation date; the date is read as milliseconds since
        // the epoch, as java.util.Date(long) expects.
        CommentJson comment = new CommentJson();
        comment.id = messageComment.getId();
        comment.text = messageComment.getText();
        comment.createdBy = messageComment.getCreatedBy();
        comment.creationDate = new Date(messageComment.getCreationDate());
        return comment;
    }
    
    @Override
    public void downloadAndViewDocument(ResidentAttachmentJson attachment, int position) {
        // Only the write permission is checked, but read and write are both requested; once they
        // are granted, onRequestPermissionsResult replays the click the adapter recorded.
        if (ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                    "android.permission.WRITE_EXTERNAL_STORAGE" }, REQUEST_CODE);
        } else {
            // The pending click is cleared before the dialog opens, so a later permission result
            // does not replay it.
            commentRecyclerAdapter.lastClickedAttachment = null;
            commentRecyclerAdapter.lastClickedAttachmentIndex = -1;
            // Indeterminate progress dialog that back and outside touches cannot close; its cancel
            // button closes it because autoDismiss is on.
            progressDialog = new MaterialDialog.Builder(getContext())
                    .theme(Theme.LIGHT)
                    .title(R.string.downloading_document)
                    .content(R.string.please_wait)
                    .autoDismiss(true)
                    .cancelable(false)
                    .negativeText(R.string.cancel_download)
                    .progress(true, 0)
                    .show();
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults follows the order of the request, so the first entry is the read
        // permission.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // -1 and null mean no click is pending, so nothing is replayed.
            if(commentRecyclerAdapter.lastClickedAttachment != null && commentRecyclerAdapter.lastClickedAttachmentIndex != -1) {
                downloadAndViewDocument(commentRecyclerAdapter.lastClickedAttachment, commentRecyclerAdapter.lastClickedAttachmentIndex);
                commentRecyclerAdapter.lastClickedAttachmentIndex = -1;
                commentRecyclerAdapter.lastClickedAttachment = null;
            }
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void showMessage(int messageResource) {
        // Any open download dialog is closed before the toast, so it does not stay on screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(getActivity(), messageResource, Toast.LENGTH_LONG).show();
    }
    
    @Click(R.id.new_comment)
    public void onNewCommentFocused() {
        emojiKeyboard.setVisibility(View.GONE);
    }
    
    protected void hideKeyboard() {
        // Only hide the keyboard when some view has focus
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves on screen a keyboard that was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Click(R.id.send_comment)
    @EditorAction(R.id.new_comment)
    public void createAndSendComment() {
        String text = newCommentField.getText().toString();
        // Whitespace-only input is ignored, so "  " trims to empty and nothing is sent; any other
        // text is sent untrimmed.
        if (text.trim().isEmpty()) {
            return;
        }
        MessageComment comment = new MessageComment();
        comment.setText(text);
        // The field is cleared at once, not after the post; restoreUnsentComment puts the text
        // back if the post fails.
        newCommentField.setText("");
        hideKeyboard();
        sendComment(comment);
    }
    
    @Background
    protected void sendComment(MessageComment commentToSave) {
        // A failed post skips the activity result and the list update, and puts the text back.
        try {
            // The server's copy of the comment is the one added to the list.
            MessageComment postedComment =
                    restCatalog.getResidentDiscussionService().postComment(residentDiscussion.getId(),
                            commentToSave);
            // The service's error handler turns a connection error into null.
            if (postedComment == null) {
                restoreUnsentComment(commentToSave);
                return;
            }
            // The activity result is set on this worker thread before the list update is posted.
            prepareActivityResult();
            addCommentToCommentRecyclerView(postedComment);
        } catch (Throwable e) {
            getRemoteLogger().logException(e);
            restoreUnsentComment(commentToSave);
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void restoreUnsentComment(MessageComment comment) {
        newCommentField.setText(comment.getText());
        showMessage(R.string.error_creating_comment);
    }
    
    /**
     * Called on a background thread. Until a fetch succeeds, the discussion from the arguments is
     * handed back. The activity can be gone by the time the post returns, so it is checked first.
     */
    private void prepareActivityResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("UPDATED_DISCUSSION", residentDiscussionWithComments != null
                ? residentDiscussionWithComments.getDiscussion() : residentDiscussion);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
        }
    }
    
    @UiThread
    protected void addCommentToCommentRecyclerView(MessageComment comment) {
        // The list never loaded: loading it now brings the posted comment with the others.
        if (commentRecyclerAdapter == null) {
            fetchDiscussionAndComments();
            return;
        }
        // Appends without refetching; scrolling to the count minus one shows the newest comment,
        // e.g. position 4 of five items.
        commentRecyclerAdapter.add(toComment(comment));
        commentsRecyclerView.scrollToPosition(commentRecyclerAdapter.getItemCount() - 1);
    }
    
    @Background
    protected void updateDiscussionStatus(ResidentDiscussionStatus discussionStatus) {
        try {
            // The server is told first; the local copies change only if this call returns without
            // throwing.
            restCatalog.getResidentDiscussionService().changeDiscussionStatus(residentDiscussion.getId(),
                    discussionStatus.getArchivedBoolean());
            if (residentDiscussionWithComments != null) {
                // Updated before prepareActivityResult, so the result carries the new archived
                // flag.
                residentDiscussionWithComments.getDiscussion().setArchived(discussionStatus.getArchivedBoolean());
            }
            prepareActivityResult();
            updateDiscussionStatusUi(discussionStatus);
        } catch (Throwable e) {
            getRemoteLogger().logException(e);
            // Resets the indicator to the last confirmed status held in residentDiscussion,
            // undoing the user's toggle on screen.
            updateDiscussionStatusUi(ResidentDiscussionStatus.fromValue(residentDiscussion.getArchived()));
            showMessage(R.string.server_error);
        }
    }
    
    @Override
    public void onPause() {
        // The draft is saved per discussion on every pause; after a send has cleared the field, an
        // empty draft is saved.
        discussionPrefs.setNewCommentContent(residentDiscussion, newCommentField.getText()
                .toString());
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Restores the saved draft on each resume, replacing whatever the field held.
        newCommentField.setText(discussionPrefs.getNewCommentContent(residentDiscussion));
    }
    
    @UiThread
    protected void updateDiscussionStatusUi(ResidentDiscussionStatus discussionStatus) {
        // Recording the status on the argument copy makes it the value that a later failed change
        // reverts to.
        residentDiscussion.setArchived(discussionStatus.getArchivedBoolean());
        statusIndicatorView.setCurrentStatus(discussionStatus);
        detailFragment.setCurrentStatus(discussionStatus);
    }
}
