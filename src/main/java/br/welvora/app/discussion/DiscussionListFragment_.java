/*
 * Extends DiscussionListFragment to inject its collaborators, bind its views and move selected
 * calls onto the UI thread or a background thread. init_ runs inside onCreate while the fragment's
 * own OnViewChangedNotifier is installed, which registers this fragment as a listener. Later,
 * onViewCreated notifies that listener, and onViewChanged looks up the views before running the
 * parent's setup methods. viewDestroyed_ is the shared guard: it is false only between
 * onCreateView and onDestroyView, and the UI-side overrides drop the parent call while it is true.
 * The background overrides run the parent method through BackgroundExecutor and send any Throwable
 * to the thread's default uncaught exception handler.
 */
package br.welvora.app.discussion;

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
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@Deprecated
public final class DiscussionListFragment_ extends DiscussionListFragment implements HasViews, OnViewChangedListener {

    /**
     * Collects the listeners registered while onCreate has this notifier installed; onViewCreated
     * fires it so that onViewChanged binds the views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    public static final String UPDATEDDISCUSSION_EXTRA = "UPDATED_DISCUSSION";

    public static final String NEWDISCUSSION_EXTRA = "NEW_DISCUSSION";

    /**
     * Starts true, so UI calls made before onCreateView are ignored. It is volatile because
     * background tasks can trigger the guarded methods, and the posted runnables must see the
     * latest value.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was active before; restoring it afterwards
        // keeps later registrations elsewhere from landing in this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends android.view.View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent may build its own view. Only when it returns null is fragment_list_and_tabs
        // inflated, with attachToRoot false because the fragment manager attaches the view itself.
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
        // Drops every bound view reference so the destroyed hierarchy is not retained;
        // viewDestroyed_ is set last, after the references are cleared.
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

    /**
     * Runs before super.onCreate, so the parent's onCreate already sees the injected preferences,
     * services and bus.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        // Without this call onCreateOptionsMenu would not be invoked, and the add_discussion item
        // would never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the notifier, so the view binding and list setup happen only
        // after the parent's onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views must be assigned before setContext, setup, segments and initDiscussionList
        // run, because those methods work on these fields.
        recyclerView = hasViews.internalFindViewById(android.R.id.list);
        zeroDataView = hasViews.internalFindViewById(android.R.id.empty);
        content = hasViews.internalFindViewById(android.R.id.content);
        swipeRefreshContainer = hasViews.internalFindViewById(R.id.swipe_container);
        tabsView = hasViews.internalFindViewById(R.id.tabs_header);
        tabRadioGroup = hasViews.internalFindViewById(R.id.tab_radio_group);
        segments = hasViews.internalFindViewById(R.id.segments);
        setContext();
        setup();
        segments();
        initDiscussionList();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.discussion_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only add_discussion is handled here; any other item falls through to the parent's
        // result.
        if (item.getItemId() == R.id.add_discussion) {
            startNewDiscussionActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 reads UPDATED_DISCUSSION and request code 3 reads NEW_DISCUSSION; other
        // codes are ignored. A null intent or missing extras is replaced by an empty Bundle, so a
        // cancelled screen passes its resultCode with a null discussion.
        switch (requestCode) {
            case 2:
                onDiscussionUpdated(resultCode, (DiscussionJson) ((data != null && data.getExtras() != null) ? data.getExtras()
                        : new Bundle()).getParcelable(UPDATEDDISCUSSION_EXTRA));
                break;
            case 3:
                onNewDiscussion(resultCode, (DiscussionJson) ((data != null && data.getExtras() != null) ? data.getExtras()
                        : new Bundle()).getParcelable(NEWDISCUSSION_EXTRA));
                break;
        }
    }

    @Override
    public void showMessage(final String errorMessage, final int animationResource) {
        // Posts to the UI thread with zero delay. viewDestroyed_ is checked when the runnable
        // runs, not when it is posted, so a message arriving after onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!DiscussionListFragment_.this.viewDestroyed_) {
                    DiscussionListFragment_.super.showMessage(errorMessage, animationResource);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!DiscussionListFragment_.this.viewDestroyed_) {
                    DiscussionListFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!DiscussionListFragment_.this.viewDestroyed_) {
                    DiscussionListFragment_.super.afterDataLoaded(segment, adapter);
                }
            }
        }, 0L);
    }

    @Override
    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!DiscussionListFragment_.this.viewDestroyed_) {
                    DiscussionListFragment_.super.refresh();
                }
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        // Unlike the posted methods, this one runs on the caller's thread and only checks the
        // guard.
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
    protected void showErrorMessage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // This method checks for an attached activity rather than viewDestroyed_, so it
                // still runs when the view is gone but the activity remains.
                if (getActivity() != null) {
                    DiscussionListFragment_.super.showErrorMessage();
                }
            }
        }, 0L);
    }

    @Override
    protected void updateListOnUI(final List<DiscussionJson> discussions, final int targetPage) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!DiscussionListFragment_.this.viewDestroyed_) {
                    DiscussionListFragment_.super.updateListOnUI(discussions, targetPage);
                }
            }
        }, 0L);
    }

    @Override
    protected void setupInitialData() {
        if (!viewDestroyed_) {
            super.setupInitialData();
        }
    }

    @Override
    public void showMessages(final List<String> messages, final int icon) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // This method has no guard: the parent's showMessages runs on the UI thread even
                // after the view has been destroyed.
                DiscussionListFragment_.super.showMessages(messages, icon);
            }
        }, 0L);
    }

    @Override
    protected void callLoadData() {
        // Runs the parent's load off the main thread. A failure is not swallowed: it is handed to
        // the default uncaught exception handler, which normally ends the process.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscussionListFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void callLoadNextPage(final int currentItemCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscussionListFragment_.super.callLoadNextPage(currentItemCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void fetchInitialData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscussionListFragment_.super.fetchInitialData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void reloadData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscussionListFragment_.super.reloadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void loadDiscussionsNextPage(final int currentItemCount) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscussionListFragment_.super.loadDiscussionsNextPage(currentItemCount);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void filter(final String searchWords) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    DiscussionListFragment_.super.filter(searchWords);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() creates this subclass rather than the plain parent, so injection and view binding
     * still apply, and it passes along the arguments collected by the builder.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, DiscussionListFragment> {

        @Override
        public DiscussionListFragment build() {
            DiscussionListFragment_ fragment_ = new DiscussionListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
