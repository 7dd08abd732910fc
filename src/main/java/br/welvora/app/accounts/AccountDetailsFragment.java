/*
 * Lists one account's ledger, fetching transactions backwards in three-month windows on a
 * background thread and handing each non-empty result to the adapter on the UI thread. lastFetched
 * marks the end of the next window to fetch and moves one window further into the past after each
 * successful fetch. Paging ends once that point falls before lastDate or before 1999. Rows are
 * added through the adapter's click callback rather than by scrolling, and header actions open the
 * payments screen or the recurring charges screen. When the user comes back to the screen, paging
 * restarts from the present and the account header is refreshed.
 */
package br.welvora.app.accounts;

import android.util.Log;
import android.view.View;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.payments.PaymentsActivity_;
import br.welvora.app.rest.services.TransactionService;
import br.welvora.app.widget.welvora.SCZeroDataView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.data.accounts.AccountLedger;
import io.solmetia.core.data.accounts.TransactionJson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_list_and_tabs)
@OptionsMenu(R.menu.account_details)
public class AccountDetailsFragment extends SCListFragment {
    public static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    public static final String ARG_RESIDENT_ID = "resident";
    /**
     * Width of each backward fetch window, in months.
     */
    private static final int monthsPerFetch = 3;

    @FragmentArg(ARG_RESIDENT_ID)
    String residentId;

    private TransactionService transactionService;
    private AccountDetailsRecyclerAdapter recyclerAdapter;
    /**
     * End of the next window to fetch. It starts at the current time and moves back only after a
     * fetch succeeds.
     */
    private Date lastFetched = new Date();
    /**
     * Earliest date worth fetching. Once lastFetched falls before it, paging is marked as
     * finished.
     */
    private Date lastDate;
    private boolean loading = false;
    private boolean endReached = false;
    /**
     * Lets onResume tell the first resume apart from a later return to the screen.
     */
    private boolean resumedBefore = false;

    @FragmentArg(EXTRA_ACCOUNT)
    AccountInfo account = null;

    @AfterInject
    public void fetchTransactionService() {
        transactionService = getServiceCatalog().getTransactionService();
    }

    @AfterInject
    public void setupLastDate() {
        // When lastDate is unset and an account is given, the floor is the account's first
        // transaction date. Every other case uses new Date(100, 0, 1), which is 1 Jan 2000 because
        // that constructor counts years from 1900.
        if (lastDate == null) {
            if (account != null) {
                lastDate = account.getAccount().getFirstTransactionDate();
                return;
            }
        }
        lastDate = new Date(100, 0, 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume comes while the first load runs; only a return to the screen reloads.
        if (recyclerAdapter != null && resumedBefore) {
            // An empty list is left as it is. Otherwise paging restarts from the present, the
            // header is fetched again and the list is refreshed.
            if (recyclerAdapter.getItemCount() > 0) {
                lastFetched = new Date();
                endReached = false;
                if (account != null) {
                    getUpdatedAccount(account.getAccount().getAccountUuid());
                }
                refresh();
            }
        }
        resumedBefore = true;
    }

    @AfterViews
    protected void setAccountContext() {
        if (account != null) {
            // Publishes the account to the shared AccountContext singleton. A null account leaves
            // whatever value was there before.
            AccountContext.getInstance().setCurrentAccount(account);
        }
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter() {
        // Swipe-to-refresh is turned off and the scroll listeners already on the list are removed.
        disableRefreshContainer();
        recyclerView.clearOnScrollListeners();
        recyclerAdapter =
                new AccountDetailsRecyclerAdapter(getContext(), new ArrayList(),
                        getUserContext(), account);

        if (residentId != null) {
            recyclerAdapter.setResidentId(residentId);
        }
        // The first load starts in the background before the adapter is returned. Its results
        // reach this adapter later, on the UI thread.
        loadTransactions();

        return recyclerAdapter;
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void disableRefreshContainer() {
        if (swipeRefreshContainer != null) {
            swipeRefreshContainer.setEnabled(false);
        }
    }

    @Background
    public void loadTransactions() {
        // An account that does not allow inquiry is never fetched, and no loading indicator is
        // shown for it.
        if (account != null && !account.getAccount().getAllowInquiry()) {
            return;
        }
        loading = true;
        notifyLoading(true);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTime(lastFetched);

        // Paging stops when it was already marked as finished or when the window end is before
        // 1999, and the adapter is told that the end has been reached.
        if (endReached || endCalendar.get(Calendar.YEAR) < 1999) {
            notifyLoading(false);
            notifyEndReached();
            return;
        }

        // Example: lastFetched 15 May gives startDate 1 Feb 00:00. The next lastFetched becomes the
        // millisecond before, 31 Jan 23:59:59.999.
        endCalendar.add(Calendar.MONTH, -monthsPerFetch);
        endCalendar.set(Calendar.DAY_OF_MONTH, 1);
        endCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endCalendar.set(Calendar.MINUTE, 0);
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);

        final Date startDate = endCalendar.getTime();

        AccountLedger accountLedger = null;
        try {
            // With a resident id, the ledger is fetched for that user. Both calls take the window
            // as epoch milliseconds, start first and then end.
            if (residentId != null) {
                accountLedger = transactionService.listTransactionsForAccountByUser(
                    residentId, account.getAccount().getAccountUuid(), startDate.getTime(),
                    lastFetched.getTime()
                );
            } else {
                accountLedger = transactionService.listTransactionsForAccount(
                    account.getAccount().getAccountUuid(),
                    startDate.getTime(), lastFetched.getTime()
                );
            }
        } catch (Exception e) {
            Log.e(AccountDetailsFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
        // A failed call, whose connection errors the service's error handler turns into null,
        // leaves the window unfetched, so loading more asks for it again.
        if (accountLedger == null) {
            loading = false;
            notifyLoading(false);
            if (isAdded()) {
                showMessage(getString(R.string.server_error));
            }
            return;
        }

        List<TransactionJson> items = accountLedger.getTransactions();
        loading = false;

        // The next window ends just before this one starts, so no transaction is fetched twice or
        // skipped.
        endCalendar.add(Calendar.MILLISECOND, -1);
        lastFetched = endCalendar.getTime();

        // Example: with lastDate at 1 Jan 2000 and a window that began on 1 Feb 2000, lastFetched
        // becomes 31 Jan 23:59:59.999. That is before lastDate, so the next call only reports the
        // end.
        if (lastFetched.before(lastDate)) {
            endReached = true;
        }

        notifyLoading(false);
        // A ledger with no transaction list is treated as empty.
        if (items == null) {
            items = new ArrayList<>();
        }
        if (items.size() == 0) {
            // An empty window at once fetches the next older one, so a run of quiet months is
            // skipped without any action from the user. The lastDate and 1999 checks end this
            // chain.
            loadTransactions();
        } else {
            addOnUiThread(accountLedger);
        }
    }

    @OptionsItem(R.id.multiple_accounts_tooltip)
    public void showMultipleAccountsTooltip() {
        new MaterialDialog.Builder(getContext())
                .title("Your accounts")
                .content("Please be advised that online balances may not reflect upcoming assessments due and should not be used for resale processing. Please pay the balance reflected on your most recent billing statement or coupon book. For final payoff amounts, please contact your management company.\r\n" +
                        "\r\n" +
                        "To link more accounts to your user, please use the web version of ExampleApp.")
                .show();
    }

    @UiThread
    public void notifyLoading(boolean isLoading) {
        // These run on the UI thread because they change the adapter, while loadTransactions calls
        // them from the background.
        recyclerAdapter.notifyLoading(isLoading);
    }

    @UiThread
    public void notifyEndReached() {
        recyclerAdapter.notifyEndReached();
    }

    @UiThread
    public void addOnUiThread(AccountLedger accountLedger) {
        recyclerAdapter.addTransactions(accountLedger);
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        return new RecyclerItemClickListener() {
            @Override
            public void onRecyclerItemClicked(View view, int position, Object data) {
                // Header actions come with no view and their action as position; the load-more
                // row comes with its view and its place in the list.
                if (view != null) {
                    loadTransactions();
                } else if (position == AccountDetailsRecyclerAdapter.AccountDetailsViewHolder.MAKE_PAYMENT) {
                    PaymentsActivity_.intent(getContext()).start();
                } else if (position == AccountDetailsRecyclerAdapter.AccountDetailsViewHolder.RECURRING_CHARGES) {
                    RecurringChargesActivity_
                            .intent(getContext())
                            .extra(EXTRA_ACCOUNT, account)
                            .start();
                } else {
                    // Any other position that arrives without a view also loads the next window.
                    loadTransactions();
                }
            }
        };
    }

    @Override
    protected void loadNextPage(int page, SCRecyclerAdapter adapter) {
    }

    @Background
    protected void getUpdatedAccount(String accountUuid) {
        // The account listing is skipped when viewing as a resident, and the header keeps its
        // existing data.
        if (residentId != null) {
            return;
        }
        try {
            List<AccountInfo> accounts =
                getServiceCatalog().getAccountService().listAccounts().getContent();
            if (accounts != null) {
                for (AccountInfo a: accounts) {
                    // Each listed account whose uuid matches updates the header, and a failure is
                    // only logged.
                    if (a.getAccount().getAccountUuid().equals(accountUuid)) {
                        updateHeader(a);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(AccountDetailsFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
        }
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData() {
        return null;
    }

    @UiThread
    protected void updateHeader(AccountInfo account) {
        // Runs on the UI thread and replaces the account the adapter shows in its header.
        recyclerAdapter.setAccount(account);
    }
}
