/*
 * Extends AccountDetailsFragment with dependency setup, fragment arguments, view binding and
 * thread dispatch around the parent's logic. onCreate runs init_ with this instance's notifier
 * installed, onCreateView records the root view, and onViewCreated fires onViewChanged, which
 * binds the views and then starts the parent's setup. UI-facing methods are posted to the main
 * thread, and most of them skip the parent call once viewDestroyed_ is set. Loading methods run on
 * BackgroundExecutor and forward any throwable to the default uncaught exception handler.
 * FragmentBuilder_ packs the account and resident id into the arguments that
 * injectFragmentArguments_ reads back.
 */
package br.welvora.app.accounts;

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
import br.welvora.app.widget.SegmentView;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.data.accounts.AccountLedger;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AccountDetailsFragment_
    extends AccountDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key for the AccountInfo parcelable; the builder writes it and
     * injectFragmentArguments_ reads it, so both sides must use this constant.
     */
    public static final String ACCOUNT_ARG = "EXTRA_ACCOUNT";
    public static final String RESIDENT_ID_ARG = "resident";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true, so guarded UI tasks are skipped before the first onCreateView; volatile makes
     * writes visible to tasks on other threads.
     */
    private volatile boolean viewDestroyed_ = true;

    public AccountDetailsFragment_() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registerOnViewChangedListener call in
        // init_ attach to it, and the old notifier is restored afterwards; init_ runs before
        // super.onCreate so the parent sees injected fields and arguments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView; the cast is unchecked, so a wrong
     * T fails with ClassCastException at the caller.
     */
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fallback layout is used only when the parent returns no view; attachToRoot is false
        // because the framework attaches the fragment's view itself.
        View view_ = super.onCreateView(inflater, container, savedInstanceState);
        if (view_ == null) {
            view_ = inflater.inflate(R.layout.fragment_list_and_tabs, container, false);
        }
        contentView_ = view_;
        // Cleared only after contentView_ is set, so guarded UI tasks start running against a view
        // that lookups can reach.
        viewDestroyed_ = false;
        return view_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping every view reference lets the old hierarchy be released while the fragment
        // instance lives on, and the flag then turns guarded UI tasks into no-ops.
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
     * Services and arguments are assigned before fetchTransactionService and setupLastDate run, so
     * those parent methods see them set; setHasOptionsMenu(true) is what enables the menu
     * callbacks below.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        fetchTransactionService();
        setupLastDate();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and delivers onViewChanged to this fragment
        // through its own notifier.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AccountDetailsFragment_.FragmentBuilder_ builder() {
        return new AccountDetailsFragment_.FragmentBuilder_();
    }

    /**
     * Any id absent from the inflated layout leaves its field null; setContext, setup and
     * setAccountContext run only after all seven fields are bound.
     */
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(android.R.id.list));
        zeroDataView = ((SCZeroDataView) hasViews.internalFindViewById(android.R.id.empty));
        content = ((RelativeLayout) hasViews.internalFindViewById(android.R.id.content));
        swipeRefreshContainer = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe_container));
        tabsView = ((LinearLayout) hasViews.internalFindViewById(R.id.tabs_container));
        tabRadioGroup = ((RadioGroup) hasViews.internalFindViewById(R.id.tab_radio_group));
        segments = ((SegmentView) hasViews.internalFindViewById(R.id.segment_view));
        setContext();
        setup();
        setAccountContext();
    }

    /**
     * Null arguments skip both reads, and a missing key leaves its field at its current value.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(ACCOUNT_ARG)) {
                account = ((AccountInfo) args.getParcelable(ACCOUNT_ARG));
            }
            if (args.containsKey(RESIDENT_ID_ARG)) {
                residentId = args.getString(RESIDENT_ID_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu is inflated first, so the parent's onCreateOptionsMenu can still change its
        // items.
        inflater.inflate(R.menu.account_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the tooltip item is consumed here by returning true; every other item goes to the
        // parent.
        if (item.getItemId() == R.id.multiple_accounts_tooltip) {
            showMultipleAccountsTooltip();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void showMessage(final String message, final int title) {
        // The viewDestroyed_ check runs when the task executes, not when it is posted, so a
        // message queued just before onDestroyView is dropped.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AccountDetailsFragment_.super.showMessage(message, title);
                }
            }

        }
        , 0);
    }

    @Override
    protected void showMessage(final String message) {
        // Same deferred view check as the two-argument showMessage.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AccountDetailsFragment_.super.showMessage(message);
                }
            }

        }
        , 0);
    }

    @Override
    protected void afterDataLoaded(final int segment, final SCRecyclerAdapter adapter) {
        // Posts the loaded adapter to the main thread; if the view is gone by then, the result is
        // discarded.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AccountDetailsFragment_.super.afterDataLoaded(segment, adapter);
                }
            }

        }
        , 0);
    }

    /**
     * refresh can be called from any thread; the parent's refresh runs on the main thread only
     * while a view exists.
     */
    public void refresh() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AccountDetailsFragment_.super.refresh();
                }
            }

        }
        , 0);
    }

    /**
     * No thread switch here: the flag is checked on the caller's thread and the parent runs on
     * that same thread.
     */
    protected void hideProgress() {
        if (!viewDestroyed_) {
            super.hideProgress();
        }
    }

    protected void showProgress() {
        if (!viewDestroyed_) {
            super.showProgress();
        }
    }

    @Override
    protected void disableRefreshContainer() {
        // Deferred and guarded like the other view-touching calls.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    AccountDetailsFragment_.super.disableRefreshContainer();
                }
            }

        }
        , 0);
    }

    @Override
    public void showMessages(final List<String> messages, final int title) {
        // Unlike showMessage, there is no viewDestroyed_ check, so this runs on the main thread
        // even after the view is destroyed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AccountDetailsFragment_.super.showMessages(messages, title);
            }

        }
        , 0);
    }

    @Override
    public void notifyLoading(final boolean loading) {
        // Unguarded main-thread post; the parent's notifyLoading runs whether or not a view
        // exists.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AccountDetailsFragment_.super.notifyLoading(loading);
            }

        }
        , 0);
    }

    @Override
    public void notifyEndReached() {
        // Unguarded main-thread post, like notifyLoading.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AccountDetailsFragment_.super.notifyEndReached();
            }

        }
        , 0);
    }

    @Override
    public void addOnUiThread(final AccountLedger item) {
        // The ledger item is captured as a final so the main-thread task adds the same instance
        // that was passed in.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AccountDetailsFragment_.super.addOnUiThread(item);
            }

        }
        , 0);
    }

    @Override
    protected void updateHeader(final AccountInfo account) {
        // Unguarded main-thread post of the header update for the given account.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                AccountDetailsFragment_.super.updateHeader(account);
            }

        }
        , 0);
    }

    protected void callLoadData() {
        // The parent's loading work runs off the main thread; its UI results come back through the
        // posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AccountDetailsFragment_.super.callLoadData();
                } catch (Throwable e) {
                    // A throwable thrown here goes to the process-wide default handler rather than
                    // ending only inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    protected void callLoadNextPage(final int currentPage) {
        // currentPage is captured at call time, so each request loads the page it was asked for
        // even if several are queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AccountDetailsFragment_.super.callLoadNextPage(currentPage);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public void loadTransactions() {
        // Same background dispatch and throwable forwarding as callLoadData.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AccountDetailsFragment_.super.loadTransactions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    protected void getUpdatedAccount(final String accountId) {
        // accountId is captured for the background task; the refreshed account then reaches the
        // screen through the posted updateHeader.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    AccountDetailsFragment_.super.getUpdatedAccount(accountId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builds instances with their arguments preset; each setter writes one key and returns the
     * builder for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<AccountDetailsFragment_.FragmentBuilder_, AccountDetailsFragment>
    {


        @Override
        public AccountDetailsFragment build() {
            // Always creates this subclass, so the injection and view binding above apply even
            // though the declared return type is the parent class.
            AccountDetailsFragment_ fragment_ = new AccountDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AccountDetailsFragment_.FragmentBuilder_ account(AccountInfo account) {
            // A repeated call overwrites the earlier value under the same key.
            args.putParcelable(ACCOUNT_ARG, account);
            return this;
        }

        public AccountDetailsFragment_.FragmentBuilder_ residentId(String residentId) {
            // Read back as residentId by injectFragmentArguments_ in onCreate.
            args.putString(RESIDENT_ID_ARG, residentId);
            return this;
        }

    }

}
