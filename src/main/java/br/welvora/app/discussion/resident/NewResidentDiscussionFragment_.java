/*
 * Extends NewResidentDiscussionFragment to inject its helpers, bind its views and move chosen
 * methods onto the UI thread or a background executor. In onCreate, init_ runs while this class's
 * own notifier is installed, so the fragment registers itself on that notifier. onViewCreated then
 * fires the notifier, which calls onViewChanged. onViewChanged looks up each view in contentView_,
 * attaches the click handlers and runs the form setup steps. The viewDestroyed_ flag is set by
 * onCreateView and onDestroyView; the message tasks read it so they do nothing once the view is
 * gone. FragmentBuilder_ creates instances carrying an arguments bundle.
 */
package br.welvora.app.discussion.resident;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.ToSaveResidentDiscussionJson;
import br.welvora.app.rest.entities.discussion.resident.Message;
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

public final class NewResidentDiscussionFragment_
    extends NewResidentDiscussionFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment for its whole life: init_ registers this fragment on it, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so message tasks queued before onCreateView do nothing. It is volatile because
     * tasks queued from worker threads read it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this notifier first makes the registration inside init_ land on
        // onViewChangedNotifier_. init_ runs before super.onCreate so injected fields are set when
        // the base onCreate uses them. The previous notifier is restored afterwards so other
        // components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so any view looked up at those
        // times comes back null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view. The layout is inflated only when it returns
        // null, with attachToRoot false so the container is left to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_new_resident_discussion, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference after super.onDestroyView so the destroyed hierarchy is not
        // kept alive. viewDestroyed_ is set last so queued message tasks stop touching views.
        contentView_ = null;
        residentTextView = null;
        factDateButton = null;
        discussionTitleField = null;
        discussionTextField = null;
        internalObservationTextField = null;
        attachmentContainer = null;
        saveButton = null;
        progressView = null;
        successView = null;
        acceptRepliesCheckbox = null;
        categorySpinner = null;
        propertySelectionContainer = null;
        propertySpinner = null;
        categoryLoadProgress = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Each helper is fetched through its getInstance_ accessor with the host activity. Both
        // serviceCatalog and restCatalog come from RestCatalog_.getInstance_.
        // setHasOptionsMenu(true) is what makes onCreateOptionsMenu get called.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restCatalog = RestCatalog_.getInstance_(getActivity());
        imageCompressor = ImageCompressor_.getInstance_(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after super.onViewCreated, when contentView_ has been set, so
        // internalFindViewById can resolve ids.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null if the layout has no such id. For that reason the two click handlers
        // below are attached only when their button was found.
        residentTextView = ((AutoCompleteTextView) hasViews.internalFindViewById(R.id.resident_name));
        factDateButton = ((Button) hasViews.internalFindViewById(R.id.fact_date));
        discussionTitleField = ((TextView) hasViews.internalFindViewById(R.id.discussion_title));
        discussionTextField = ((TextView) hasViews.internalFindViewById(R.id.discussion_text));
        internalObservationTextField = ((TextView) hasViews.internalFindViewById(R.id.internal_discussion_text));
        attachmentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.attachment_container));
        saveButton = ((Button) hasViews.internalFindViewById(R.id.save_button));
        progressView = hasViews.internalFindViewById(R.id.progress_view);
        successView = ((SCSuccessView) hasViews.internalFindViewById(R.id.success));
        acceptRepliesCheckbox = ((AppCompatCheckBox) hasViews.internalFindViewById(R.id.accept_replies_checkbox));
        categorySpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.category_spinner));
        propertySelectionContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.property_selection_container));
        propertySpinner = ((AppCompatSpinner) hasViews.internalFindViewById(R.id.property_spinner));
        // The progress bar is found by the framework id android.R.id.progress, not by an app id.
        categoryLoadProgress = ((ProgressBar) hasViews.internalFindViewById(android.R.id.progress));
        if (factDateButton!= null) {
            factDateButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewResidentDiscussionFragment_ .this.pickFactDate();
                }

            }
            );
        }
        if (saveButton!= null) {
            saveButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewResidentDiscussionFragment_ .this.saveResidentDiscussion();
                }

            }
            );
        }
        // These setup steps run only after every view field above has been assigned, so they can
        // use those fields.
        setContext();
        setupFirstAttachmentButton();
        setupSpinnerAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The fragment's own menu is inflated before the superclass adds anything.
        menuInflater.inflate(R.menu.new_trustee_discussion, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public void showMessage(final String message, final int pluralResource) {
        // Posts the superclass call to the main thread with no delay and an empty id. It is
        // dropped if the view was destroyed before the task runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    NewResidentDiscussionFragment_ .super.showMessage(message, pluralResource);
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
                if (!viewDestroyed_) {
                    NewResidentDiscussionFragment_ .super.showMessage(message);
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
                if (!viewDestroyed_) {
                    NewResidentDiscussionFragment_ .super.showErrorMessage();
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int pluralResource) {
        // Unlike the three message methods above, this task and the ones below call the superclass
        // without checking viewDestroyed_.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewResidentDiscussionFragment_ .super.showMessages(messages, pluralResource);
            }

        }
        , 0);
    }

    @Override
    protected void showCategorySpinner() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewResidentDiscussionFragment_ .super.showCategorySpinner();
            }

        }
        , 0);
    }

    @Override
    protected void setupCategoriesSpinnerOnUiThread() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewResidentDiscussionFragment_ .super.setupCategoriesSpinnerOnUiThread();
            }

        }
        , 0);
    }

    @Override
    protected void errorRetrievingCategories() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewResidentDiscussionFragment_ .super.errorRetrievingCategories();
            }

        }
        , 0);
    }

    @Override
    public void showSuccessView(final Message message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewResidentDiscussionFragment_ .super.showSuccessView(message);
            }

        }
        , 0);
    }

    @Override
    protected void setupActivityResult(final Message message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewResidentDiscussionFragment_ .super.setupActivityResult(message);
            }

        }
        , 0);
    }

    @Override
    protected void setupCategoriesSpinner() {
        // Runs the superclass version on a worker thread. Task("", 0L, "") means no id, no delay
        // and no serial queue. Any Throwable is passed to the default uncaught exception handler,
        // so it is reported there.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewResidentDiscussionFragment_.super.setupCategoriesSpinner();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void postDiscussionToBackend(final ToSaveResidentDiscussionJson discussion) {
        // Posts the discussion on a worker thread. Failures go to the default uncaught exception
        // handler, in the same way as setupCategoriesSpinner.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewResidentDiscussionFragment_.super.postDiscussionToBackend(discussion);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void uploadFile(final ResidentAttachmentUri attachment) {
        // Each attachment upload gets its own background task. With no serial key, several uploads
        // may run at the same time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewResidentDiscussionFragment_.super.uploadFile(attachment);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void showProgress() {
        // checkUiThread throws when called off the main thread, so showProgress, hideProgress and
        // setFormEnabled must be called from the UI thread.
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
    public void showErrorPickingImage(NewResidentDiscussionFragment.ErrorPickingImageEvent event) {
        super.showErrorPickingImage(event);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewResidentDiscussionFragment>
    {


        @Override
        public NewResidentDiscussionFragment build() {
            // Builds the subclass, not the base fragment, and attaches the arguments bundle
            // collected by the builder.
            NewResidentDiscussionFragment_ fragment_ = new NewResidentDiscussionFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
