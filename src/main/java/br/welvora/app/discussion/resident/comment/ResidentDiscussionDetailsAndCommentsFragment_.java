/*
 * Subclass that carries out what the base fragment's annotations declare: it reads the arguments
 * into fields, fetches the shared helper instances, binds views and listeners, and runs the
 * @AfterViews methods once the view exists. Calls to @Background methods are queued on
 * BackgroundExecutor and calls to @UiThread methods are posted through UiThreadExecutor; most
 * posted tasks first check viewDestroyed_ and do nothing after onDestroyView. The lifecycle runs
 * onCreate (init_), then onCreateView (stores the root and clears viewDestroyed_), then
 * onViewCreated (base setup, then binding), and finally onDestroyView (drops every view
 * reference). FragmentBuilder_ packs the three arguments into a Bundle for a new instance.
 */
package br.welvora.app.discussion.resident.comment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.discussion.DiscussionPrefs_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.MessageComment;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.util.FileUtils_;
import br.welvora.app.widget.welvora.SCDiscussionStatusIndicatorView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionDetailsAndCommentsFragment_
        extends ResidentDiscussionDetailsAndCommentsFragment
        implements HasViews, OnViewChangedListener {
    
    /**
     * Same strings as the base class's EXTRA_ constants, so the base and this subclass read and
     * write the same argument keys.
     */
    public static final String RESIDENT_DISCUSSION_ARG = "EXTRA_RESIDENT_DISCUSSION";
    public static final String CREATOR_PROPERTY_ARG = "EXTRA_CREATOR_PROPERTY";
    public static final String RECIPIENT_PROPERTY_ARG = "EXTRA_RECIPIENT_PROPERTY";
    
    /**
     * Per-instance notifier; init_ registers this fragment on it and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    
    /**
     * Root view from onCreateView; null before that and after onDestroyView, which
     * internalFindViewById relies on.
     */
    private View contentView_;
    
    /**
     * True until a view exists and again after it is destroyed; volatile because worker threads
     * and posted runnables read it.
     */
    private volatile boolean viewDestroyed_ = true;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers its listener with whichever notifier is current, so this instance's
        // notifier is installed for init_ and the previous one is put back afterwards.
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null rather than throwing when no view exists, so callers must check the result.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // From here until onDestroyView, posted UI tasks that check this flag are allowed to run.
        viewDestroyed_ = false;
        return contentView_;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every view reference is dropped, and viewDestroyed_ then makes pending checked UI tasks
        // skip their work.
        contentView_ = null;
        commentsRecyclerView = null;
        statusIndicatorView = null;
        newCommentField = null;
        sendCommentBtn = null;
        emojiKeyboard = null;
        commentLayout = null;
        viewDestroyed_ = true;
    }
    
    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the arguments and helper fields are already set when the
        // base onCreate runs.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read here, so residentDiscussion is set before any view callback uses it.
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(this.getActivity());
        userContextProvider = UserContextProvider_.getInstance_(this.getActivity());
        busProvider = BusProvider_.getInstance_(this.getActivity());
        discussionPrefs = DiscussionPrefs_.getInstance_(this.getActivity());
        restCatalog = RestCatalog_.getInstance_(this.getActivity());
        fileUtils = FileUtils_.getInstance_(this.getActivity());
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs after the base onViewCreated, which has already set the list's layout
        // manager and added the detail child fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }
    
    public static ResidentDiscussionDetailsAndCommentsFragment_.FragmentBuilder_ builder() {
        return new ResidentDiscussionDetailsAndCommentsFragment_.FragmentBuilder_();
    }
    
    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is replaced by a lookup in the content view; a view the layout lacks comes
        // back null.
        commentsRecyclerView = (RecyclerView) hasViews.internalFindViewById(android.R.id.list);
        statusIndicatorView = (SCDiscussionStatusIndicatorView) hasViews.internalFindViewById(R.id.status_indicator);
        newCommentField = (EditText) hasViews.internalFindViewById(R.id.new_comment);
        sendCommentBtn = (ImageButton) hasViews.internalFindViewById(R.id.send_comment);
        emojiKeyboard = (FrameLayout) hasViews.internalFindViewById(R.id.emoji_keyboard);
        commentLayout = (RelativeLayout) hasViews.internalFindViewById(R.id.comment_layout);
        // Listeners are attached only to views that were found.
        if (newCommentField != null) {
            newCommentField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onNewCommentFocused();
                }
            });
            newCommentField
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView view, int actionId,
                                KeyEvent event) {
                            // Every editor action, whatever its actionId or key event, sends the
                            // comment and is reported as handled.
                            createAndSendComment();
                            return true;
                        }
                    });
        }
        if (sendCommentBtn != null) {
            sendCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createAndSendComment();
                }
            });
        }
        // setContext runs before the two @AfterViews methods; initCommentList then starts the
        // fetch and setupStatusIndicator sets up the indicator and the comment field, in that
        // order.
        setContext();
        initCommentList();
        setupStatusIndicator();
    }
    
    /**
     * Only keys present in the Bundle overwrite fields; with no arguments at all, every field
     * keeps its current value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(RESIDENT_DISCUSSION_ARG)) {
                residentDiscussion = (Message) args_.getParcelable(RESIDENT_DISCUSSION_ARG);
            }
            if (args_.containsKey(CREATOR_PROPERTY_ARG)) {
                creatorProperty = args_.getString(CREATOR_PROPERTY_ARG);
            }
            if (args_.containsKey(RECIPIENT_PROPERTY_ARG)) {
                recipientProperty = args_.getString(RECIPIENT_PROPERTY_ARG);
            }
        }
    }
    
    @Override
    public void showMessage(final String message, final int title) {
        // Posted to the main thread; the message is dropped if the view has been destroyed by the
        // time the task runs.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.showMessage(message, title);
                }
            }
        }, 0L);
    }
    
    @Override
    protected void showMessage(final String message) {
        // Same pattern as above: the base method runs on the main thread only while a view exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }
    
    @Override
    protected void showCommentErrorMessage() {
        // The view check runs when the task executes, not when it is posted, so an error from a
        // fetch that finishes after the view is gone is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.showCommentErrorMessage();
                }
            }
        }, 0L);
    }
    
    @Override
    protected void updateListOnUi() {
        // Moves the adapter rebuild onto the main thread; the background fetch returns without
        // waiting for it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.updateListOnUi();
                }
            }
        }, 0L);
    }
    
    @Override
    protected void showMessage(final int messageResource) {
        // Called from both worker and main threads; either way the toast is posted and shown only
        // while the view exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.showMessage(messageResource);
                }
            }
        }, 0L);
    }
    
    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread and run with no check of viewDestroyed_.
                ResidentDiscussionDetailsAndCommentsFragment_.super.showMessages(messages, title);
            }
        }, 0L);
    }
    
    @Override
    protected void updateDiscussionStatusUi(final ResidentDiscussionStatus discussionStatus) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread, so the status fields change there even when the call
                // comes from a worker thread.
                ResidentDiscussionDetailsAndCommentsFragment_.super
                        .updateDiscussionStatusUi(discussionStatus);
            }
        }, 0L);
    }
    
    @Override
    protected void restoreUnsentComment(final MessageComment comment) {
        // Puts the text back on the main thread, but only while the view exists.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.restoreUnsentComment(comment);
                }
            }
        }, 0L);
    }
    
    @Override
    protected void addCommentToCommentRecyclerView(final MessageComment comment) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread; the base method may start a new fetch if no adapter
                // exists yet.
                ResidentDiscussionDetailsAndCommentsFragment_.super
                        .addCommentToCommentRecyclerView(comment);
            }
        }, 0L);
    }
    
    @Override
    protected void updateDiscussionStatus(final ResidentDiscussionStatus discussionStatus) {
        // Exceptions escaping the body go to the default uncaught-exception handler instead of
        // being dropped on the worker thread. fetchDiscussionAndComments and sendComment catch
        // their own errors.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResidentDiscussionDetailsAndCommentsFragment_.super
                            .updateDiscussionStatus(discussionStatus);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }
    
    @Override
    protected void fetchDiscussionAndComments() {
        // Queued on the background executor with zero delay, so the network call leaves the
        // calling thread and the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResidentDiscussionDetailsAndCommentsFragment_.super
                            .fetchDiscussionAndComments();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }
    
    @Override
    protected void sendComment(final MessageComment commentToSave) {
        // The post runs on a worker thread; its result comes back through the posted UI methods
        // above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ResidentDiscussionDetailsAndCommentsFragment_.super.sendComment(commentToSave);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }
    
    /**
     * Collects arguments in the inherited args Bundle; build() creates this subclass so the
     * annotated behaviour is present in the new fragment.
     */
    public static class FragmentBuilder_ extends
            FragmentBuilder<ResidentDiscussionDetailsAndCommentsFragment_.FragmentBuilder_, ResidentDiscussionDetailsAndCommentsFragment> {
        
        @Override
        public ResidentDiscussionDetailsAndCommentsFragment build() {
            ResidentDiscussionDetailsAndCommentsFragment_ fragment_ =
                    new ResidentDiscussionDetailsAndCommentsFragment_();
            // The Bundle is attached before the fragment is created by the system, so
            // injectFragmentArguments_ finds it in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }
        
        public ResidentDiscussionDetailsAndCommentsFragment_.FragmentBuilder_ residentDiscussion(
                Message residentDiscussion) {
            // Stored as a Parcelable under the same key that injectFragmentArguments_ reads back.
            args.putParcelable(RESIDENT_DISCUSSION_ARG, residentDiscussion);
            return this;
        }
        
        public ResidentDiscussionDetailsAndCommentsFragment_.FragmentBuilder_ creatorProperty(
                String creatorProperty) {
            args.putString(CREATOR_PROPERTY_ARG, creatorProperty);
            return this;
        }
        
        public ResidentDiscussionDetailsAndCommentsFragment_.FragmentBuilder_ recipientProperty(
                String recipientProperty) {
            args.putString(RECIPIENT_PROPERTY_ARG, recipientProperty);
            return this;
        }
    }
}
