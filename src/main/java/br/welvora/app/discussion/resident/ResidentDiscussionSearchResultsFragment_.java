/*
 * Wires dependencies, views, arguments, activity results and threading around
 * ResidentDiscussionSearchResultsFragment. onCreate injects preferences, service singletons and
 * the filter argument before the parent's onCreate runs. After onViewCreated fires, onViewChanged
 * binds the layout's views. UI-facing overrides post the parent's method to the main thread, and
 * several of them skip it when viewDestroyed_ shows the view is gone; the loading overrides run
 * the parent's method on a background executor. onActivityResult unpacks the Message extras and
 * dispatches by request code, and FragmentBuilder_ creates instances that carry the filter
 * argument.
 */
package br.welvora.app.discussion.resident;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ResidentDiscussionSearchResultsFragment_
    extends ResidentDiscussionSearchResultsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These keys equal the strings in the parent's result-extra and argument annotations; changing
     * only one side would leave the value unread.
     */
    public final static String NEWDISCUSSION_EXTRA = "NEW_DISCUSSION";
    public final static String UPDATEDDISCUSSION_EXTRA = "UPDATED_DISCUSSION";
    public final static String RESIDENT_DISCUSSION_FILTERS_ARG = "FILTER_ARGS";
    /**
     * Root view from onCreateView. It is null before that and after onDestroyView, and
     * internalFindViewById searches only under it.
     */
    private View contentView_;
    /**
     * Collects this fragment as a listener during onCreate and fires onViewChanged from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * True until onCreateView runs and again after onDestroyView; volatile so a write is seen by
     * the threads that check it, letting posted work that arrives after the view is gone be
     * dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that registerOnViewChangedListener in init_
        // attaches to it, then restores the previous notifier after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate so the fields are already set when the parent's
        // code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // With no view there is nothing to search, so any binding done at that point is null.
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates the annotated layout only if the parent supplied no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_and_tabs, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference so the destroyed view is not held, then marks it destroyed
        // for the guarded main-thread tasks.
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
        super.imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Reads the filter argument; this needs the arguments set before onCreate, as
        // FragmentBuilder_ does.
        injectFragmentArguments_();
        // Service catalog, logger, user context and bus are each obtained through getInstance_
        // with the activity.
        super.serviceCatalog = RestCatalog_.getInstance_(getActivity());
        super.remoteLogger = RemoteLogger_.getInstance_(getActivity());
        super.userContextProvider = UserContextProvider_.getInstance_(getActivity());
        super.busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated so that onViewChanged binds views and calls setContext
        // and setup on a created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ResidentDiscussionSearchResultsFragment_.FragmentBuilder_ builder() {
        return new ResidentDiscussionSearchResultsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is bound by id; an id missing from the layout leaves its field null.
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.tabs_view));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        // setContext and setup run only after all views are bound.
        setContext();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments or no filter key, residentDiscussionFilters stays null, which the
        // parent's getters turn into empty strings.
        if (args_!= null) {
            if (args_.containsKey(RESIDENT_DISCUSSION_FILTERS_ARG)) {
                residentDiscussionFilters = ((ResidentDiscussionFilters) args_.getParcelable(RESIDENT_DISCUSSION_FILTERS_ARG));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Case 3 is NEW_RESIDENT_DISCUSSION and case 2 is UPDATE_DISCUSSION_REQUEST; other codes
        // get only the parent's handling.
        switch (requestCode) {
            case 3:
                Message newDiscussion = null;
                // A null intent or null extras becomes an empty bundle, so the handler still runs,
                // with a null message.
                Bundle extras_ = ((data!= null && data.getExtras()!= null)?data.getExtras(): new Bundle());
                if (extras_.containsKey(NEWDISCUSSION_EXTRA)) {
                    newDiscussion = ((Message) extras_.getParcelable(NEWDISCUSSION_EXTRA));
                }
                onNewDiscussion(resultCode, newDiscussion);
                break;
            case 2:
                Message updatedDiscussion = null;
                Bundle extras_0 = ((data!= null && data.getExtras()!= null)?data.getExtras(): new Bundle());
                if (extras_0.containsKey(UPDATEDDISCUSSION_EXTRA)) {
                    updatedDiscussion = ((Message) extras_0.getParcelable(UPDATEDDISCUSSION_EXTRA));
                }
                onDiscussionUpdated(resultCode, updatedDiscussion);
                break;
            default:
        }
    }

    @Override
    public void showMessage(final String message, final int title) {
        // Posted to the main thread with no delay and dropped if the view was destroyed meanwhile,
        // so background work such as loadDiscussionsNextPage can call it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionSearchResultsFragment_.this.viewDestroyed_) {
                    ResidentDiscussionSearchResultsFragment_.super.showMessage(message, title);
                }
            }

        }, 0L);
    }

    @Override
    protected void showMessage(final String error) {
        // Same main-thread posting and destroyed-view check as the two-argument showMessage.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionSearchResultsFragment_.this.viewDestroyed_) {
                    ResidentDiscussionSearchResultsFragment_.super.showMessage(error);
                }
            }

        }, 0L);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter recyclerAdapter) {
        // The parent's post-load step is posted to the main thread and skipped once the view is
        // destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionSearchResultsFragment_.this.viewDestroyed_) {
                    ResidentDiscussionSearchResultsFragment_.super.afterDataLoaded(segment, recyclerAdapter);
                }
            }

        }, 0L);
    }

    @Override
    public void refresh() {
        // Refresh is posted to the main thread and skipped once the view is destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!ResidentDiscussionSearchResultsFragment_.this.viewDestroyed_) {
                    ResidentDiscussionSearchResultsFragment_.super.refresh();
                }
            }

        }, 0L);
    }

    @Override
    protected void hideProgress() {
        // Runs on the calling thread with no posting, and does nothing when there is no view.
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
    protected void setRecyclerAdapter(final ResidentDiscussionPaginationJson paginationJson) {
        // Posted to the main thread; unlike showMessage, it is not skipped once the view is
        // destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResidentDiscussionSearchResultsFragment_.super.setRecyclerAdapter(paginationJson);
            }

        }, 0L);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResidentDiscussionSearchResultsFragment_.super.showMessages(messages, title);
            }

        }, 0L);
    }

    @Override
    protected void updateListOnUI(final List<Message> discussions, final int currentPage) {
        // Main-thread posting lets the background page load touch the adapter; no destroyed-view
        // check is made here.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ResidentDiscussionSearchResultsFragment_.super.updateListOnUI(discussions, currentPage);
            }

        }, 0L);
    }

    @Override
    protected void callLoadData() {
        // Runs the parent's load off the main thread; any throwable is handed to the default
        // uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionSearchResultsFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void callLoadNextPage(final int currentPage) {
        // Same background execution and throwable handoff as callLoadData, for a single page.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionSearchResultsFragment_.super.callLoadNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void loadDiscussionsNextPage(final int currentPage) {
        // Background run of the parent's page fetch; the parent catches its own failures, so this
        // handler only sees throwables that escape that catch.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ResidentDiscussionSearchResultsFragment_.super.loadDiscussionsNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Builds instances by storing arguments in a bundle and handing it to each new fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ResidentDiscussionSearchResultsFragment_.FragmentBuilder_, ResidentDiscussionSearchResultsFragment>
    {


        @Override
        public ResidentDiscussionSearchResultsFragment build() {
            ResidentDiscussionSearchResultsFragment_ fragment_ = new ResidentDiscussionSearchResultsFragment_();
            // Arguments are set before the fragment is attached, so injectFragmentArguments_ finds
            // them in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public ResidentDiscussionSearchResultsFragment_.FragmentBuilder_ residentDiscussionFilters(ResidentDiscussionFilters residentDiscussionFilters) {
            // Stored as a parcelable under the same key that injectFragmentArguments_ reads.
            args.putParcelable(RESIDENT_DISCUSSION_FILTERS_ARG, residentDiscussionFilters);
            return this;
        }

    }

}
