/*
 * Subclass that wires AccountListFragment at run time: it injects the resident argument and the
 * service catalog, logger, user-context and bus helpers, finds the layout's views, and moves the
 * annotated methods onto the UI thread or a background executor. onCreate installs its own
 * view-change notifier around init_, and onViewCreated fires it, so onViewChanged binds every view
 * field and then calls setContext and setup. The viewDestroyed_ flag is cleared in onCreateView
 * and set in onDestroyView, which lets most UI-thread tasks drop themselves when they run after
 * the view is gone. FragmentBuilder_ creates instances with the resident id stored in the
 * arguments bundle.
 */
package br.welvora.app.accounts;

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
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.widgets.EmptyStateView;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountListFragment_ extends AccountListFragment
        implements HasViews, OnViewChangedListener {

    public static final String RESIDENT_ID_ARG = "resident";
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Starts true, so tasks that run before onCreateView are skipped; it is volatile because it
     * may be read on threads other than the one that set it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only during init_ and super.onCreate, so
        // registerOnViewChangedListener in init_ binds this fragment to its own notifier; the
        // previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then find no
        // views.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it built one, and otherwise inflates the layout named in the
        // annotation.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_and_tabs, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every view reference so the fragment no longer holds the destroyed view tree, and
        // sets the flag that stops UI tasks still pending.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        zeroDataView = null;
        content = null;
        swipeRefreshContainer = null;
        tabsView = null;
        tabRadioGroup = null;
        segments = null;
        emptyStateView = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so residentId and the injected helpers are already set when
        // the base class's onCreate runs.
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier once contentView_ is set, so onViewChanged can find the views through
        // internalFindViewById.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static br.welvora.app.accounts.AccountListFragment_.FragmentBuilder_ builder() {
        return new br.welvora.app.accounts.AccountListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.vHolder));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segments));
        emptyStateView = ((EmptyStateView) hasViews.internalFindViewById(R.id.emptyStateView));
        // setContext and setup run only after all view fields are bound, so the base setup can
        // rely on recyclerView and the other views.
        setContext();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // Leaves residentId null when the key is absent, which sends getPopulatedAdapter down
            // the all-accounts path.
            if (args.containsKey(RESIDENT_ID_ARG)) {
                residentId = args.getString(RESIDENT_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_ extends FragmentBuilder<br.welvora.app.accounts.AccountListFragment_.FragmentBuilder_, br.welvora.app.accounts.AccountListFragment> {

        @Override
        public br.welvora.app.accounts.AccountListFragment build() {
            br.welvora.app.accounts.AccountListFragment_ fragment_ = new br.welvora.app.accounts.AccountListFragment_();
            // args holds whatever residentId(...) stored; for example,
            // builder().residentId(id).build() yields a fragment whose onCreate restores that id.
            fragment_.setArguments(args);
            return fragment_;
        }

        public br.welvora.app.accounts.AccountListFragment_.FragmentBuilder_ residentId(String residentId) {
            args.putString(RESIDENT_ID_ARG, residentId);
            return this;
        }

    }

    @Override
    public void showMessage(final String msg, final int error) {
        // Posted with no delay; the flag is checked when the task runs, so a message queued just
        // before the view is destroyed is dropped.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    br.welvora.app.accounts.AccountListFragment_.super.showMessage(msg, error);
                }
            }
        }, 0);
    }

    @Override
    protected void showMessage(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    br.welvora.app.accounts.AccountListFragment_.super.showMessage(msg);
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
                    br.welvora.app.accounts.AccountListFragment_.super.afterDataLoaded(segment, adapter);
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
                    br.welvora.app.accounts.AccountListFragment_.super.refresh();
                }
            }
        }, 0);
    }

    @Override
    protected void hideProgress() {
        // Not posted: it runs on the caller's thread and skips the call once the view is gone.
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
    public void showMessages(final List<String> message, final int error) {
        // Unlike showMessage, this task runs without the viewDestroyed_ check, so it still runs
        // after the view is destroyed.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                br.welvora.app.accounts.AccountListFragment_.super.showMessages(message, error);
            }
        }, 0);
    }

    @Override
    protected void showEmptyState() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!viewDestroyed_) {
                    br.welvora.app.accounts.AccountListFragment_.super.showEmptyState();
                }
            }
        }, 0);
    }

    @Override
    protected void goToAccountDetails(final AccountInfo account) {
        // Posted without the destroyed-view check; AccountListFragment.goToAccountDetails guards
        // itself with isAdded and getActivity instead.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                br.welvora.app.accounts.AccountListFragment_.super.goToAccountDetails(account);
            }
        }, 0);
    }

    @Override
    protected void onError() {
        // Also posted without the flag check; the parent method guards on getContext instead.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                br.welvora.app.accounts.AccountListFragment_.super.onError();
            }
        }, 0);
    }

    @Override
    protected void callLoadData() {
        // Runs the load on a background thread and hands any throwable to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    br.welvora.app.accounts.AccountListFragment_.super.callLoadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void callLoadNextPage(final int page) {
        // Same background routing and error handling as callLoadData, with the page number
        // captured for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    br.welvora.app.accounts.AccountListFragment_.super.callLoadNextPage(page);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
