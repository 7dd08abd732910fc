/*
 * Extends DiscussionDetailAndCommentsFragment to supply its dependencies, fragment arguments, view
 * references and click listeners, and to move selected base-class methods onto the main thread or
 * a background thread. During onCreate, init_ registers the fragment with its own notifier, reads
 * the argument bundle, fetches the singleton helpers and calls setupDiscussionData. onCreateView
 * provides the root view. onViewCreated then fires onViewChanged, which binds views and listeners
 * and runs the screen setup steps. The viewDestroyed_ flag is set by the view lifecycle and
 * checked by most posted UI tasks, so those tasks do nothing once the view is gone.
 * FragmentBuilder_ fills the same argument keys that injectFragmentArguments_ reads.
 */
package br.welvora.app.discussion.comment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.discussion.DiscussionPrefs_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.CommentJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionWithCommentsJson;
import br.welvora.app.util.FileUtils_;

import com.kbeanie.imagechooser.api.ChosenImage;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionDetailAndCommentsFragment_
    extends DiscussionDetailAndCommentsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys for the two parcelable arguments. The builder writes these constants, and
     * injectFragmentArguments_ reads the same string literals, so the two must stay equal.
     */
    public final static String DISCUSSION_WITH_COMMENTS_ARG = "EXTRA_DISCUSSION_WITH_COMMENTS";
    public final static String DISCUSSION_ARG = "EXTRA_DISCUSSION";
    /**
     * Root view of the fragment. It is only non-null between onCreateView and onDestroyView, and
     * internalFindViewById depends on that.
     */
    private View contentView_;
    /**
     * Per-instance notifier. Listeners registered during init_ land here because onCreate makes it
     * the current notifier while init_ runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so UI tasks posted before any view exists are dropped. It is volatile so a
     * write on one thread is seen by whichever thread reads it next.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active. Restoring it after super.onCreate
        // confines this fragment's registration to its own notifier. init_ runs before
        // super.onCreate, so injected fields are already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookups made before onCreateView or after onDestroyView return null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view. The layout is inflated only when it returns
        // null. attachToRoot is false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_discussion_detail_and_comments, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Base teardown runs first while the view fields are still set. All view references are
        // then cleared so the old view tree is not retained, and the flag makes pending UI tasks
        // skip their work.
        super.onDestroyView();
        contentView_ = null;
        commentsRecyclerView = null;
        replyContainerTitle = null;
        commentField = null;
        replyLayout = null;
        replyContainer = null;
        sendCommentButton = null;
        replyBalloonView = null;
        creatorPictureView = null;
        replyCommentIcon = null;
        replyTopic = null;
        uploadAttachmentButton = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        this.imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are injected before setupDiscussionData at the end of init_, so that call sees
        // discussion and discussionWithComments.
        injectFragmentArguments_();
        // serviceCatalog and restCatalog are both filled from RestCatalog_.getInstance_ with the
        // same activity.
        this.serviceCatalog = RestCatalog_.getInstance_(getActivity());
        this.remoteLogger = RemoteLogger_.getInstance_(getActivity());
        this.userContextProvider = UserContextProvider_.getInstance_(getActivity());
        this.busProvider = BusProvider_.getInstance_(getActivity());
        this.discussionPrefs = DiscussionPrefs_.getInstance_(getActivity());
        this.restCatalog = RestCatalog_.getInstance_(getActivity());
        this.fileUtils = FileUtils_.getInstance_(getActivity());
        setupDiscussionData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment as the HasViews, so every lookup goes through
        // contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The recycler view uses the platform id android.R.id.list, not an app id.
        commentsRecyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        replyContainerTitle = ((TextView) hasViews.internalFindViewById(R.id.reply_container_title));
        commentField = ((EditText) hasViews.internalFindViewById(R.id.comment_field));
        replyLayout = hasViews.internalFindViewById(R.id.reply_layout);
        replyContainer = hasViews.internalFindViewById(R.id.reply_container);
        sendCommentButton = ((Button) hasViews.internalFindViewById(R.id.send_comment));
        replyBalloonView = hasViews.internalFindViewById(R.id.reply_balloon);
        creatorPictureView = ((ImageView) hasViews.internalFindViewById(R.id.creator_picture));
        replyCommentIcon = ((ImageView) hasViews.internalFindViewById(R.id.reply_comment_icon));
        replyTopic = ((Button) hasViews.internalFindViewById(R.id.reply_topic_button));
        uploadAttachmentButton = ((Button) hasViews.internalFindViewById(R.id.upload_attachment));
        // The close view is looked up once here and used for its listener further down. It is not
        // stored in a field.
        View view_close_reply_container = hasViews.internalFindViewById(R.id.close_reply_container);
        {
            View view_reply_topic_button = hasViews.internalFindViewById(R.id.reply_topic_button);
            // Each listener is attached only when its view exists in the layout. A layout without
            // that id simply gets no click handler.
            if (view_reply_topic_button!= null) {
                view_reply_topic_button.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DiscussionDetailAndCommentsFragment_.this.replyTopic();
                    }

                }
                );
            }
        }
        {
            View view_send_comment = hasViews.internalFindViewById(R.id.send_comment);
            if (view_send_comment!= null) {
                view_send_comment.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DiscussionDetailAndCommentsFragment_.this.onReplyCommentButton();
                    }

                }
                );
            }
        }
        {
            if (view_close_reply_container!= null) {
                view_close_reply_container.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DiscussionDetailAndCommentsFragment_.this.closeReplyContainer();
                    }

                }
                );
            }
        }
        {
            View view_upload_attachment = hasViews.internalFindViewById(R.id.upload_attachment);
            if (view_upload_attachment!= null) {
                view_upload_attachment.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        DiscussionDetailAndCommentsFragment_.this.setAddAttachmentClick();
                    }

                }
                );
            }
        }
        // These setup steps run only after every view field above is bound, in this order:
        // context, recycler view, detail fragment, reply button visibility, then the comment list.
        setContext();
        setUpRecyclerView();
        createDetailFragment();
        setReplyButtonVisibility();
        initCommentList();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Both keys are optional. A missing key leaves the matching field unchanged.
        if (args_!= null) {
            if (args_.containsKey(DISCUSSION_WITH_COMMENTS_ARG)) {
                discussionWithComments = ((DiscussionWithCommentsJson) args_.getParcelable("EXTRA_DISCUSSION_WITH_COMMENTS"));
            }
            if (args_.containsKey(DISCUSSION_ARG)) {
                discussion = ((DiscussionJson) args_.getParcelable("EXTRA_DISCUSSION"));
            }
        }
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Posts the base implementation onto the main thread with no delay, so callers on any
        // thread can show the message. The UI work is skipped when the view has been destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!(DiscussionDetailAndCommentsFragment_.this.viewDestroyed_)) {
                    DiscussionDetailAndCommentsFragment_.super.showMessage(message, title);
                }
            }

        }
        , 0);
    }

    @Override
    protected void showMessage(final String message) {
        // Same main-thread posting and destroyed-view guard as the two-argument variant.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!(DiscussionDetailAndCommentsFragment_.this.viewDestroyed_)) {
                    DiscussionDetailAndCommentsFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    protected void updateListOnUi() {
        // Lets background work request a list refresh. The refresh is dropped if the view was torn
        // down before the task ran.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!(DiscussionDetailAndCommentsFragment_.this.viewDestroyed_)) {
                    DiscussionDetailAndCommentsFragment_.super.updateListOnUi();
                }
            }

        }
        , 0);
    }

    @Override
    protected void onNewCommentAdded(final CommentJson addedComment) {
        // The added comment is captured in the runnable and handed to the base method on the main
        // thread, only while the view is alive.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!(DiscussionDetailAndCommentsFragment_.this.viewDestroyed_)) {
                    DiscussionDetailAndCommentsFragment_.super.onNewCommentAdded(addedComment);
                }
            }

        }
        , 0);
    }

    @Override
    protected void showErrorMessage(final String errorMsg) {
        // Error text is shown on the main thread and dropped after onDestroyView.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!(DiscussionDetailAndCommentsFragment_.this.viewDestroyed_)) {
                    DiscussionDetailAndCommentsFragment_.super.showErrorMessage(errorMsg);
                }
            }

        }
        , 0);
    }

    @Override
    protected void addCommentToCommentRecyclerView(CommentJson commentJson) {
        // checkUiThread fails when this is called off the main thread. Unlike the posted methods,
        // this one runs synchronously but keeps the same destroyed-view guard.
        BackgroundExecutor.checkUiThread();
        if (!(viewDestroyed_)) {
            super.addCommentToCommentRecyclerView(commentJson);
        }
    }

    @Override
    protected void onAttachmentSaved() {
        // Notifies the base class on the main thread that the attachment was saved, only while the
        // view exists.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!(DiscussionDetailAndCommentsFragment_.this.viewDestroyed_)) {
                    DiscussionDetailAndCommentsFragment_.super.onAttachmentSaved();
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> message, final int title) {
        // Posted to the main thread without the viewDestroyed_ check, so it runs even after the
        // view has been destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionDetailAndCommentsFragment_.super.showMessages(message, title);
            }

        }
        , 0);
    }

    @Override
    public void onReceiveImageFromPicker(final ChosenImage image) {
        // The picked image is forwarded on the main thread, with no destroyed-view check.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionDetailAndCommentsFragment_.super.onReceiveImageFromPicker(image);
            }

        }
        , 0);
    }

    @Override
    protected void onErrorUploadingAttachment() {
        // Forwards an upload failure to the main thread without checking viewDestroyed_.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionDetailAndCommentsFragment_.super.onErrorUploadingAttachment();
            }

        }
        , 0);
    }

    @Override
    protected void fetchDiscussionAndComments() {
        // The base fetch runs on a BackgroundExecutor thread, and the caller returns at once. Any
        // Throwable is handed to the default uncaught-exception handler instead of escaping the
        // task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DiscussionDetailAndCommentsFragment_.super.fetchDiscussionAndComments();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void sendComment(final CommentJson toSend) {
        // Sends the comment off the main thread. Results reach the UI only through the posted
        // methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DiscussionDetailAndCommentsFragment_.super.sendComment(toSend);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void uploadAttachment(final Uri outputFileUri) {
        // Uploads the file at the given Uri on a background thread. Failures thrown here go to the
        // default uncaught handler, while onErrorUploadingAttachment is the path for reporting to
        // the UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DiscussionDetailAndCommentsFragment_.super.uploadAttachment(outputFileUri);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder that collects arguments into the bundle inherited from FragmentBuilder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, DiscussionDetailAndCommentsFragment>
    {


        @Override
        public DiscussionDetailAndCommentsFragment build() {
            // Builds this subclass, not the base class, so onCreate performs the injection, and
            // attaches the collected bundle as the fragment arguments.
            DiscussionDetailAndCommentsFragment_ fragment_ = new DiscussionDetailAndCommentsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ discussionWithComments(DiscussionWithCommentsJson discussionWithComments) {
            // Stored under DISCUSSION_WITH_COMMENTS_ARG and read back into discussionWithComments
            // during init_.
            args.putParcelable(DISCUSSION_WITH_COMMENTS_ARG, discussionWithComments);
            return this;
        }

        public FragmentBuilder_ discussion(DiscussionJson discussion) {
            // Stored under DISCUSSION_ARG and read back into discussion during init_.
            args.putParcelable(DISCUSSION_ARG, discussion);
            return this;
        }

    }

}
