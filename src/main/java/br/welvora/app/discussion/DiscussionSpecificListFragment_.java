/*
 * Subclass of DiscussionSpecificListFragment that supplies its views, shared singletons and
 * category argument, and moves chosen superclass methods onto the right thread. onCreate installs
 * this instance's OnViewChangedNotifier while init_ registers the fragment with it, so the
 * notifyViewChanged call in onViewCreated reaches onViewChanged, which binds views from
 * contentView_ and then calls setContext and initDiscussionList. Loading calls (fetchInitialData,
 * loadDiscussionsNextPage, filter) run the superclass body on BackgroundExecutor, and UI updates
 * are posted through UiThreadExecutor, where three of them are skipped once onDestroyView sets
 * viewDestroyed_. Results from the new and updated discussion screens return through
 * onActivityResult request codes 2 and 3.
 */
package br.welvora.app.discussion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DiscussionSpecificListFragment_
    extends DiscussionSpecificListFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Extra keys read in onActivityResult; "NEW_DISCUSSION" is the same key NewDiscussionActivity
     * uses for its result.
     */
    public final static String NEWDISCUSSION_EXTRA = "NEW_DISCUSSION";
    public final static String UPDATEDDISCUSSION_EXTRA = "UPDATED_DISCUSSION";
    /**
     * Argument key written by FragmentBuilder_.category and read back by injectFragmentArguments_.
     */
    public final static String CATEGORY_ARG = "FILTER_CATEGORY";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so UI tasks that run before onCreateView do nothing. It is volatile because
     * lifecycle callbacks write it while posted Runnables read it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ must run while this notifier is the current one, so its
        // registerOnViewChangedListener call attaches to onViewChangedNotifier_. It also runs
        // before super.onCreate so injected fields are ready. The previous notifier is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so onViewChanged would then
        // bind every view field to null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // A view returned by the superclass wins. Otherwise fragment_discussion_list is inflated
        // without attaching, because the container attaches the returned view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_discussion_list, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed hierarchy be released, and setting the
        // flag turns pending posted UI tasks into no-ops.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        progress = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        viewDestroyed_ = true;
    }

    /**
     * Everything here is taken from getActivity(), which is set once the fragment is attached, as
     * it is by onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass setup is done before views are bound
        // and onViewChanged starts the list.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Views missing from the layout come back as null. setContext and initDiscussionList run only
     * after all five fields are assigned, so they can use them.
     */
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        progress = ((ProgressBar) hasViews.internalFindViewById(android.R.id.progress));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        setContext();
        initDiscussionList();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // If there are no arguments or no CATEGORY_ARG key, category keeps whatever value it
        // already had.
        if (args_!= null) {
            if (args_.containsKey(CATEGORY_ARG)) {
                category = ((DiscussionCategoryJson) args_.getParcelable(CATEGORY_ARG));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Only add_discussion is consumed here; any other item goes to the superclass.
        if (id == R.id.add_discussion) {
            startNewDiscussionActivity(); 
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 2 the UPDATED_DISCUSSION extra goes to onDiscussionUpdated, and for code 3 the
        // NEW_DISCUSSION extra goes to onNewDiscussion. Each gets the raw resultCode and null when
        // the intent or its extras are absent. Other codes get only the superclass handling.
        switch (requestCode) {
            case 2:
                DiscussionJson result = null;
                Bundle bundle;
                if (((data)!= null)&&((data.getExtras())!= null)) {
                    bundle = data.getExtras();
                    result = bundle.getParcelable(UPDATEDDISCUSSION_EXTRA);
                } else {
                    bundle = new Bundle();
                }
                onDiscussionUpdated(resultCode, result);
                break;
            case 3:
                DiscussionJson new_discussion = null;
                Bundle bundle2;
                if (((data)!= null)&&((data.getExtras())!= null)) {
                    bundle2 = data.getExtras();
                    new_discussion = bundle2.getParcelable(NEWDISCUSSION_EXTRA);
                } else {
                    bundle2 = new Bundle();
                }
                onNewDiscussion(resultCode, new_discussion);
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int duration) {
        // Posted with delay 0 to the main thread. The destroyed check happens when the task runs,
        // so a message queued just before onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    DiscussionSpecificListFragment_.super.showMessage(message, duration);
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
                    DiscussionSpecificListFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    protected void updateListOnUI(final List<DiscussionJson> discussions, final int size) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    DiscussionSpecificListFragment_.super.updateListOnUI(discussions, size);
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> error, final int duration) {
        // Unlike the showMessage variants, this and showErrorMessage have no viewDestroyed_ check
        // and run even after the view is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionSpecificListFragment_.super.showMessages(error, duration);
            }

        }
        , 0);
    }

    @Override
    protected void showErrorMessage() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DiscussionSpecificListFragment_.super.showErrorMessage();
            }

        }
        , 0);
    }

    @Override
    protected void fetchInitialData() {
        // The superclass fetch runs on a BackgroundExecutor worker. Any Throwable is handed to the
        // default uncaught exception handler as if the worker thread had thrown it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DiscussionSpecificListFragment_.super.fetchInitialData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    protected void loadDiscussionsNextPage(final int skip) {
        // skip is passed through unchanged to the superclass, off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DiscussionSpecificListFragment_.super.loadDiscussionsNextPage(skip);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void filter(final String filter) {
        // The filter string is applied off the main thread. The superclass is expected to post
        // results back through updateListOnUI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    DiscussionSpecificListFragment_.super.filter(filter);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Example: builder().category(c).build() returns a DiscussionSpecificListFragment_ whose
     * arguments hold c under CATEGORY_ARG, so category equals c after its onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DiscussionSpecificListFragment_.FragmentBuilder_, DiscussionSpecificListFragment>
    {


        @Override
        public DiscussionSpecificListFragment build() {
            DiscussionSpecificListFragment_ fragment_ = new DiscussionSpecificListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DiscussionSpecificListFragment_.FragmentBuilder_ category(DiscussionCategoryJson category) {
            args.putParcelable(CATEGORY_ARG, category);
            return this;
        }
    }

}
