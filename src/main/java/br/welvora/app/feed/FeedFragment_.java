/*
 * Extends FeedFragment to supply its services, bind its views and run selected base methods on the
 * right thread. onCreate looks up shared services through the activity and registers this fragment
 * for view-change notification. onViewCreated then triggers onViewChanged, which binds the view
 * fields and runs the base setup steps. Overridden methods either post the base call to the main
 * thread or queue it on a background executor. Many of the main-thread calls are skipped once
 * viewDestroyed_ shows the view is gone, and onDestroyView clears all view fields.
 */
package br.welvora.app.feed;

import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.util.FileUtils_;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FeedFragment_ extends FeedFragment
        implements HasViews, OnViewChangedListener {

    /**
     * Collects the listener registered in init_; this fragment fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so guarded calls arriving before onCreateView are dropped, and is false only
     * between onCreateView and onDestroyView. It is volatile so a caller of showProgress or
     * hideProgress on another thread reads the latest lifecycle write.
     */
    private volatile boolean viewDestroyed_ = true;
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is made current before init_, so the listener registered
        // there lands on it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the base onCreate, so the service fields are already set while the
        // base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups search only the root kept from onCreateView; before that call or after
        // onDestroyView this returns null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the feed layout is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(br.welvora.app.R.layout.fragment_feed, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets the old view hierarchy be collected; onViewChanged binds
        // them again for the next view.
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        relativeLayout = null;
        root = null;
        parentScroll = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Every lookup goes through getActivity(), so this needs the fragment attached, which
        // holds by the time onCreate runs.
        imageChooserPref = new ImageChooserPref_(getActivity());
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        fileUtils = FileUtils_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after the base onViewCreated, so onViewChanged sees a complete view and binds
        // through internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FeedFragment_.FragmentBuilder_ builder() {
        return new FeedFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = (RecyclerView) hasViews.internalFindViewById(android.R.id.list);
        zeroDataView = (SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty);
        content = (RelativeLayout) hasViews.internalFindViewById(android.R.id.content);
        swipeRefreshContainer = (SwipeRefreshLayout) hasViews.internalFindViewById(br.welvora.app.R.id.swipe_container);
        tabsView = (LinearLayout) hasViews.internalFindViewById(br.welvora.app.R.id.feed_tab_logos);
        tabRadioGroup = (RadioGroup) hasViews.internalFindViewById(br.welvora.app.R.id.tab_radio_group);
        segments = (SegmentView) hasViews.internalFindViewById(br.welvora.app.R.id.segments);
        root = (LinearLayout) hasViews.internalFindViewById(br.welvora.app.R.id.root);
        parentScroll = (NestedScrollView) hasViews.internalFindViewById(br.welvora.app.R.id.parentScroll);
        // relativeLayout and content end up pointing at the same view.
        relativeLayout = content;
        // The setup steps run only after every view field is assigned, in this order, with
        // setInfiniteScroll after setupRecyclerView.
        setContext();
        setup();
        setupRecyclerView();
        setInfiniteScroll();
    }

    @Override
    public void showMessage(final String message, final int duration) {
        // Posts the base call to the main thread, so it may be called from any thread; the
        // destroyed check runs when the message is handled, so a call queued just before
        // onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FeedFragment_.super.showMessage(message, duration);
                }
            }
        }, 0);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FeedFragment_.super.showMessage(message);
                }
            }
        }, 0);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FeedFragment_.super.afterDataLoaded(segment, adapter);
                }
            }
        }, 0);
    }

    @Override
    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FeedFragment_.super.refresh();
                }
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        // Unlike the posted methods, this runs on the caller's thread; only the destroyed-view
        // check guards it.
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
    protected void handleUpdatedStories() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FeedFragment_.super.handleUpdatedStories();
                }
            }
        }, 0);
    }

    @Override
    protected void addUpdatedStoriesToFeed() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FeedFragment_.super.addUpdatedStoriesToFeed();
                }
            }
        }, 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int duration) {
        // Posted to the main thread like the methods above but with no viewDestroyed_ check, so it
        // runs even after onDestroyView; the same holds for each posted method down to
        // updateListOnUi.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FeedFragment_.super.showMessages(messages, duration);
            }
        }, 0);
    }

    @Override
    protected void addPageToList(final List<FeedStoryJson> page) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FeedFragment_.super.addPageToList(page);
            }
        }, 0);
    }

    @Override
    protected void setupUpdateHandler() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FeedFragment_.super.setupUpdateHandler();
            }
        }, 0);
    }

    @Override
    protected void unableToDownload(final MaterialDialog dialog) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FeedFragment_.super.unableToDownload(dialog);
            }
        }, 0);
    }

    @Override
    protected void setLoading(final boolean loading) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FeedFragment_.super.setLoading(loading);
            }
        }, 0);
    }

    @Override
    protected void updateListOnUi(final List<FeedStoryJson> data, final int newPage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FeedFragment_.super.updateListOnUi(data, newPage);
            }
        }, 0);
    }

    @Override
    protected void callLoadData() {
        // Queues the base call on the background executor and returns at once; any Throwable is
        // handed to the default uncaught-exception handler instead of ending inside the executor.
        // The other background wrappers below follow the same pattern.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FeedFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void callLoadNextPage(final int newPage) {
        // newPage is captured as a final value, so the task uses the page number from the moment
        // of the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FeedFragment_.super.callLoadNextPage(newPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadNext() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FeedFragment_.super.loadNext();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkHasUpdates() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FeedFragment_.super.checkHasUpdates();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void approveEventOnBackground(final String eventId) {
        // eventId is passed through unchanged; approving and rejecting each run as their own
        // background task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FeedFragment_.super.approveEventOnBackground(eventId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void rejectEventOnBackground(final String eventId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    FeedFragment_.super.rejectEventOnBackground(eventId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Subscribe
    @Override
    public void onCommentAdded(FeedFragment.FeedCommentEvent event) {
        super.onCommentAdded(event);
    }

    @Subscribe
    @Override
    public void onEntityDeleted(FeedFragment.FeedDeleteEvent feedDeleteEvent) {
        super.onEntityDeleted(feedDeleteEvent);
    }

    /**
     * Builds a FeedFragment_ rather than a plain FeedFragment, so the instance gets the wiring
     * above; arguments collected by the builder become the fragment's arguments.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FeedFragment_.FragmentBuilder_, FeedFragment> {

        @Override
        public FeedFragment build() {
            FeedFragment_ fragment_ = new FeedFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
