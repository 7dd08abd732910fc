/*
 * Wraps RecurringChargesFragment to supply its dependencies, read the account argument, bind views
 * and move calls onto the right thread. The builder creates this subclass with an arguments
 * bundle. onCreate registers this fragment for view-change callbacks, and onViewCreated fires that
 * callback, which looks up the views and then calls setContext and setup. UI methods are posted to
 * the main thread, and the loading methods run on background threads. The viewDestroyed_ flag is
 * shared between the lifecycle callbacks and the posted tasks, so UI work that arrives after the
 * view is gone is dropped.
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
import br.welvora.app.rest.entities.RecurringChargeJson;
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.accounts.AccountInfo;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecurringChargesFragment_ extends RecurringChargesFragment
    implements HasViews, OnViewChangedListener
{

	/**
	 * Key the builder writes the account under and injectFragmentArguments_ reads it back from, so
	 * both sides must use this same string.
	 */
	public static final String ACCOUNT_ARG = "EXTRA_ACCOUNT";

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true so UI tasks posted before onCreateView are dropped; volatile so lifecycle writes
     * are seen by reads made on other threads, such as the direct checks in showProgress and
     * hideProgress.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so the
        // registerOnViewChangedListener call inside it attaches to this notifier; the previous
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected services and the account are already set when
        // the superclass creates itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null before onCreateView and after onDestroyView, so lookups made then leave the
        // view fields null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; only when it returns null is the list-and-tabs
        // layout inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_list_and_tabs, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass tears down, every view reference is cleared so the destroyed
        // hierarchy is not kept alive, and the flag is raised last to stop pending UI tasks.
        super.onDestroyView();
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
        injectFragmentArguments_();
        this.serviceCatalog = RestCatalog_.getInstance_(getActivity());
        this.remoteLogger = RemoteLogger_.getInstance_(getActivity());
        this.userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must follow super.onViewCreated; it triggers onViewChanged, which binds the fields and
        // calls setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static RecurringChargesFragment_.FragmentBuilder_ builder() {
        return new RecurringChargesFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in the inflated layout or the field stays null, and a view of another
        // class there makes the cast throw ClassCastException.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(android.R.id.list);
        zeroDataView = (SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty);
        content = (RelativeLayout) hasViews.internalFindViewById(android.R.id.content);
        swipeRefreshContainer = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container);
        tabsView = (LinearLayout) hasViews.internalFindViewById(R.id.tab_container);
        tabRadioGroup = (RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group);
        segments = (SegmentView) hasViews.internalFindViewById(R.id.tab_segments);
        // setContext and setup run only once every view field has been assigned.
        setContext();
        setup();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // A missing bundle or missing key leaves account at whatever value it already had.
        if (args != null) {
            if (args.containsKey(ACCOUNT_ARG)) {
                account = ((AccountInfo) args.getParcelable(ACCOUNT_ARG));
            }
        }
    }

    @Override
    public void showMessage(final String mensaje, final int appMessageType) {
        // Posted to the main thread with no delay; the flag is checked inside the task because the
        // view can be destroyed between posting and running.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if(!viewDestroyed_) {
                    RecurringChargesFragment_.super.showMessage(mensaje, appMessageType);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String mensaje) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if(!viewDestroyed_) {
                    RecurringChargesFragment_.super.showMessage(mensaje);
                }
            }
        }, 0L);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if(!viewDestroyed_) {
                    RecurringChargesFragment_.super.afterDataLoaded(segment, adapter);
                }
            }
        }, 0L);
    }

    @Override
    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if(!viewDestroyed_) {
                    RecurringChargesFragment_.super.refresh();
                }
            }
        }, 0L);
    }

    @Override
    protected void hideProgress() {
        // Unlike the posted methods, this runs on the calling thread and checks the flag right
        // away.
        if(!viewDestroyed_) {
            super.hideProgress();
        }
    }

    @Override
    protected void showProgress() {
        if(!viewDestroyed_) {
            super.showProgress();
        }
    }

    @Override
    public void showMessages(final List<String> mensajes, final int appMessageType) {
        // Posted like the other message methods, but it runs the superclass call without checking
        // viewDestroyed_.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecurringChargesFragment_.super.showMessages(mensajes, appMessageType);
            }
        }, 0L);
    }

    @Override
    protected void addCharges(final List<RecurringChargeJson> charges) {
        // Also posted without a viewDestroyed_ check, so the charges reach the superclass even
        // after the view is gone.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                RecurringChargesFragment_.super.addCharges(charges);
            }
        }, 0L);
    }

    @Override
    protected void callLoadData() {
        // Runs the superclass load on a background thread, and any Throwable is passed to the
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecurringChargesFragment_.super.callLoadData();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void callLoadNextPage(final int lastPosition) {
        // Same background pattern; lastPosition is captured as final for the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecurringChargesFragment_.super.callLoadNextPage(lastPosition);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void loadCharges() {
        // The superclass loadCharges runs off the main thread, and its results come back through
        // addCharges, which posts to the UI.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    RecurringChargesFragment_.super.loadCharges();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Typical use is builder().account(info).build(), which gives a fragment whose arguments
     * already hold the account.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<RecurringChargesFragment_.FragmentBuilder_ , RecurringChargesFragment>
    {


        @Override
        public RecurringChargesFragment build() {
            // Builds this subclass rather than the plain fragment so the wiring above applies, and
            // attaches the collected arguments.
            RecurringChargesFragment_ fragment_ = new RecurringChargesFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public RecurringChargesFragment_.FragmentBuilder_ account(AccountInfo account) {
            args.putParcelable(ACCOUNT_ARG, account);
            return this;
        }

    }

}
