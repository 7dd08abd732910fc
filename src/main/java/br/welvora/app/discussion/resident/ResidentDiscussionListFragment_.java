/*
 * Subclass of ResidentDiscussionListFragment that carries out its AndroidAnnotations. In onCreate
 * it reads the Category argument and obtains the shared services. Once the view exists it binds
 * the list, empty, content, refresh and tab views, then calls setContext and setup. It inflates
 * the options menu and passes the add item and activity results to the annotated parent methods.
 * Methods marked for the UI thread are posted through UiThreadExecutor and methods marked for the
 * background are queued on BackgroundExecutor. Several of the UI posts are skipped once
 * viewDestroyed_ is set, and FragmentBuilder_ creates instances with the category stored under
 * FILTER_CATEGORY.
 */
package br.welvora.app.discussion.resident;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionListFragment_
    extends ResidentDiscussionListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String NEWDISCUSSION_EXTRA = "NEW_DISCUSSION";
    public final static String RESIDENT_DISCUSSION_CATEGORY_ARG = "FILTER_CATEGORY";
    public final static String UPDATEDDISCUSSION_EXTRA = "UPDATED_DISCUSSION";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true and is true whenever no view exists: onCreateView sets it to false and
     * onDestroyView sets it back to true. It is volatile so that a read on any thread sees the
     * latest write.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier while init_ registers the view listener, then restores
        // the previous notifier. This keeps registrations made by other components from landing on
        // this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the category and services are already set when the
        // parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Returns null instead of throwing when called before onCreateView or after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only when the parent returns no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_and_tabs, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference bound in onViewChanged, so the fragment does not hold the
        // destroyed view hierarchy until a new view is created.
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the Category argument into residentDiscussionCategory.
        injectFragmentArguments_();
        // Services are singletons obtained with the activity context, so every fragment instance
        // shares them.
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState) ;
        // Triggers onViewChanged through the notifier registered in init_, which binds the views
        // and then runs setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResidentDiscussionListFragment_.FragmentBuilder_ builder() {
        return new ResidentDiscussionListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the layout. setContext and setup run
        // only after all of the views have been assigned.
        this.recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        this.zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        this.content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        this.swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        this.tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.tabs_stub));
        this.tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        this.segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        setContext();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // The category is taken only when the key exists. Otherwise the field keeps its
            // current value, which is null on a new instance.
            if (args.containsKey(FILTER_CATEGORY)) {
                residentDiscussionCategory = ((Category) args.getParcelable(FILTER_CATEGORY));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.resident_discussion_list, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item is handled here and consumes the click by returning true. Every other item
        // goes to the parent.
        if (item.getItemId() == R.id.add_resident_discussion) {
            startNewResidentDiscussionActivity();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The parent sees the result first. After that, request codes 2 and 3, which are
        // UPDATE_DISCUSSION_REQUEST and NEW_RESIDENT_DISCUSSION, are sent to their handlers.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // A null Intent or an Intent without extras is replaced by an empty Bundle, so the
                // handler receives a null message instead of an exception.
                onDiscussionUpdated(resultCode, ((Bundle)(((data != null)&&(data.getExtras() != null))?data.getExtras():new Bundle())).getParcelable("UPDATED_DISCUSSION"));
                break;
            case 3:
                onNewDiscussion(resultCode, ((Bundle)(((data != null)&&(data.getExtras() != null))?data.getExtras():new Bundle())).getParcelable("NEW_DISCUSSION"));
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int resourceId) {
        // Posted to the UI thread so background tasks can call it. It is dropped if the view has
        // been destroyed by the time it runs.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionListFragment_.super.showMessage(message, resourceId);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionListFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter recyclerAdapter) {
        // Posted to the UI thread and skipped if the view is gone when it runs, just like
        // showMessage.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionListFragment_.super.afterDataLoaded(segment, recyclerAdapter);
                }
            }
        }, 0L);
    }

    @Override
    public void refresh() {
        // refresh is also posted and skipped once viewDestroyed_ is true.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    ResidentDiscussionListFragment_.super.refresh();
                }
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        // Unlike the posted methods, this runs on the caller's thread and only skips the work when
        // no view exists.
        if (!viewDestroyed_) {
            super.hideProgress();
        }
    }

    @Override
    protected void showProgress() {
        if (!viewDestroyed_) {
            super.showProgress();
        }
    }

    @Override
    public void showMessages(final List<String> messages, final int messageResourceId) {
        // This post and the two below carry no viewDestroyed_ check, so they run even after the
        // view is destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResidentDiscussionListFragment_.super.showMessages(messages, messageResourceId);
            }
        }, 0L);
    }

    @Override
    protected void setRecyclerAdapter(final ResidentDiscussionPaginationJson residentDiscussionsJson) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Runs the parent's version on the UI thread, so the adapter is set on the
                // RecyclerView from the main thread.
                ResidentDiscussionListFragment_.super.setRecyclerAdapter(residentDiscussionsJson);
            }
        }, 0L);
    }

    @Override
    protected void updateListOnUI(final List<Message> discussions, final int nextPage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Page rows from loadDiscussionsNextPage reach the adapter on the UI thread
                // through this post.
                ResidentDiscussionListFragment_.super.updateListOnUI(discussions, nextPage);
            }
        }, 0L);
    }

    @Override
    protected void callLoadData() {
        // Runs the parent's load on a background thread. Anything thrown goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionListFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void callLoadNextPage(final int nextPage) {
        // Same background wrapping for the base class's next-page call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionListFragment_.super.callLoadNextPage(nextPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadDiscussionsNextPage(final int nextPage) {
        // Queued on a background thread. The page number is passed to the parent, where it shadows
        // the currentPage field.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionListFragment_.super.loadDiscussionsNextPage(nextPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void filter(final String query) {
        // Runs the parent's filter on a background thread, because that method calls the service
        // directly through getPopulatedAdapter.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionListFragment_.super.filter(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ResidentDiscussionListFragment>
    {


        @Override
        public ResidentDiscussionListFragment build() {
            // Creates the subclass so the annotation wiring is active, then attaches the arguments
            // collected by the setter below.
            ResidentDiscussionListFragment_ fragment_ = new ResidentDiscussionListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ResidentDiscussionListFragment_.FragmentBuilder_ residentDiscussionCategory(Category residentDiscussionCategory) {
            // Stored under the same key that injectFragmentArguments_ reads in onCreate.
            args.putParcelable("FILTER_CATEGORY", residentDiscussionCategory);
            return this;
        }

    }

}
