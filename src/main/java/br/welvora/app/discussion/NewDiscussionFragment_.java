/*
 * Subclasses NewDiscussionFragment to supply its collaborators, bind its views and move chosen
 * methods onto the right thread. onCreate installs this fragment's own notifier while init_ fills
 * the dependency fields and registers this object as a view listener, then puts the previous
 * notifier back. Once the view exists, onViewCreated fires that notifier, so onViewChanged looks
 * up every widget, wires the save button and runs the setup steps. UI-bound overrides post to the
 * main thread and are dropped while viewDestroyed_ is true. Loading, posting and uploading run
 * through BackgroundExecutor, and onDestroyView releases every widget reference.
 */
package br.welvora.app.discussion;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.discussion.resident.NewResidentDiscussionFragment;
import br.welvora.app.discussion.resident.ResidentAttachmentUri;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.util.image.ImageCompressor_;
import br.welvora.app.widget.welvora.SCSuccessView;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewDiscussionFragment_
    extends NewDiscussionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_. Only this fragment's onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private  View contentView_;
    /**
     * Starts true, so UI posts made before onCreateView are dropped. onCreateView sets it false
     * and onDestroyView sets it true again. It is volatile so a write made on one thread is seen
     * by the posted runnables.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current until now. The swap must come
        // before init_, because registerOnViewChangedListener adds to whichever notifier is
        // current. The old one is restored after super.onCreate so later registrations elsewhere
        // are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so a lookup made then leaves
        // the widget fields null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view. Only when it returns null is
        // fragment_new_discussion inflated, with attachToRoot false because the fragment manager
        // attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState) ;
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_new_discussion, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding a torn-down view hierarchy,
        // for example while it sits on the back stack. onViewChanged binds them again for the next
        // view.
        contentView_ = null;
        discussionTitleField = null;
        discussionTextField = null;
        categorySpinner = null;
        saveButton = null;
        progressView = null;
        successView = null;
        attachmentContainer = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // These fields are set before super.onCreate runs, so the superclass's onCreate can
        // already use them. serviceCatalog and restCatalog both receive the same getInstance_
        // result.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
        imageCompressor = ImageCompressor_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, because init_ registered it with this notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewDiscussionFragment_.FragmentBuilder_ builder() {
        return new NewDiscussionFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        discussionTitleField = ((TextView) hasViews.internalFindViewById(R.id.discussion_title));
        discussionTextField = ((TextView) hasViews.internalFindViewById(R.id.discussion_text));
        categorySpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.category_spinner));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.save_button));
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        successView = ((SCSuccessView) hasViews.internalFindViewById(R.id.success));
        attachmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.attachment_container));
        // The null check skips wiring when the layout has no save_button.
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewDiscussionFragment_.this.saveDiscussion();
                }
            });
        }
        // These setup calls run after every field above is bound, so they can use the widgets.
        setContext();
        setupSpinner();
        setupFirstAttachmentButton();
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Posts to the main thread with no delay, so background work can report results. The
        // viewDestroyed_ check is made when the task runs, not when it is posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!NewDiscussionFragment_.this.viewDestroyed_) {
                    NewDiscussionFragment_.super.showMessage(message, title);
                }
            }
        }
            , 0);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!NewDiscussionFragment_.this.viewDestroyed_) {
                    NewDiscussionFragment_.super.showMessage(message);
                }
            }
        }
            , 0);
    }

    @Override
    protected void populateCategories(final List<DiscussionCategoryJson> categories) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!NewDiscussionFragment_.this.viewDestroyed_) {
                    NewDiscussionFragment_.super.populateCategories(categories);
                }
            }
        }
            , 0);
    }

    @Override
    protected void showErrorMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!NewDiscussionFragment_.this.viewDestroyed_) {
                    NewDiscussionFragment_.super.showErrorMessage();
                }
            }
        }
            , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewDiscussionFragment_.super.showMessages(messages, title);
            }
        }
            , 0);
    }

    @Override
    public void showSuccessView(final DiscussionJson discussionJson) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!NewDiscussionFragment_.this.viewDestroyed_) {
                    NewDiscussionFragment_.super.showSuccessView(discussionJson);
                }
            }
        }
            , 0);
    }

    @Override
    protected void getCategories() {
        // Runs the superclass's category loading off the main thread. Any throwable goes to the
        // default uncaught-exception handler rather than being swallowed by the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewDiscussionFragment_.super.getCategories();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void postDiscussionToBackend(final DiscussionJson toSaveDiscussion) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewDiscussionFragment_.super.postDiscussionToBackend(toSaveDiscussion);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void uploadFile(final ResidentAttachmentUri attachment) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    NewDiscussionFragment_.super.uploadFile(attachment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void showProgress() {
        // Fails when called from any thread other than the main thread, before the superclass
        // touches views.
        BackgroundExecutor.checkUiThread();
        super.showProgress();
    }

    @Override
    protected void hideProgress() {
        BackgroundExecutor.checkUiThread();
        super.hideProgress();
    }

    @Override
    protected void setFormEnabled(boolean enabled) {
        BackgroundExecutor.checkUiThread();
        super.setFormEnabled(enabled);
    }

    @Subscribe
    @Override
    public void showErrorPickingImage(NewResidentDiscussionFragment.ErrorPickingImageEvent errorPickingImageEvent) {
        super.showErrorPickingImage(errorPickingImageEvent);
    }

    /**
     * The fluent builder for creating a {@link NewDiscussionFragment}.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<NewDiscussionFragment_.FragmentBuilder_, NewDiscussionFragment>
    {


        /**
         * Creates this subclass so the injections and thread wrappers apply, and attaches the
         * arguments collected by the builder.
         */
        @Override
        public NewDiscussionFragment build() {
            NewDiscussionFragment_ fragment_ = new NewDiscussionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
