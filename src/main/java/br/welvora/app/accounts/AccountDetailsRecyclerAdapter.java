/*
 * Shows an account's transaction history as one flat RecyclerView list: a header row at position
 * 0, then for each month a header row followed by that month's transactions, then a trailing
 * loading or load-more row. Pages of ledger data arrive through addTransactions, which merges them
 * into the items list of month tuples. getItemCount, getItemViewType, getTupleForPosition and
 * getTransactionForPosition all walk that same list with matching arithmetic, so they must stay in
 * step. The loading and endReached flags, set by notifyLoading and notifyEndReached, decide the
 * trailing row and the empty state. With a null account the header uses the all-transactions
 * layout and each page is filtered by inquiry permission.
 */
package br.welvora.app.accounts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;

import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.accounts.AccountInfo;
import io.solmetia.core.data.accounts.AccountLedger;
import io.solmetia.core.data.accounts.TransactionJson;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Items are TransactionMonthTuple objects; each one takes one row for its month header plus one
 * row per transaction.
 */
public class AccountDetailsRecyclerAdapter extends SCRecyclerAdapter<TransactionMonthTuple, AccountDetailsRecyclerAdapter.AccountDetailsViewHolder>
{
    // region Fields

    private static int ACCOUNT_DETAIL_VIEW_TYPE = 5;
    /**
     * These view type ids run from 5 to 11 in declaration order. Each must stay distinct, since
     * onCreateViewHolder and the view holder pick layouts and lookups by comparing against them.
     */
    private static int DATE_HEADER_VIEW_TYPE = ACCOUNT_DETAIL_VIEW_TYPE + 1;
    private static int TRANSACTION_ITEM_VIEW_TYPE = DATE_HEADER_VIEW_TYPE + 1;
    private static int LOAD_MORE_VIEW_TYPE = TRANSACTION_ITEM_VIEW_TYPE + 1;
    private static int LOADING_VIEW_TYPE = LOAD_MORE_VIEW_TYPE + 1;
    private static int NO_TRANSACTIONS = LOADING_VIEW_TYPE + 1;
    private static int ALL_TRANSACTIONS_DETAIL_VIEW_TYPE = NO_TRANSACTIONS + 1;

    /**
     * Null selects the all-transactions mode: a different header layout, inquiry filtering in
     * addTransactions, and the address label and circle shown on each transaction row.
     */
    private AccountInfo account;

    /**
     * When true, the last row is the loading spinner, which takes precedence over the load-more
     * row.
     */
    private boolean loading = false;
    /**
     * Once true, no load-more row is added, and an empty items list shows the empty-state row
     * instead.
     */
    private boolean endReached = false;

    /**
     * Built once for the default locale; it supplies the short month names for month headers.
     */
    private DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();

    /**
     * Read only when a header holder is constructed; if it is non-null then, that header's actions
     * and divider are hidden.
     */
    private String residentId;

    // endregion

    // region Constructors

    public AccountDetailsRecyclerAdapter(Context context, List<TransactionMonthTuple> monthlyTransactions, UserContext userContext, @Nullable AccountInfo account) {
        super(context, monthlyTransactions, userContext);
        this.account = account;
    }

    // endregion

    // region Adapter Overrides

    public void notifyLoading(boolean loading) {
        // The whole list is rebound because the trailing row switches between loading and
        // load-more, and getItemCount may change by one.
        this.loading = loading;
        notifyDataSetChanged();
    }

    public void notifyEndReached() {
        // No method of this adapter clears this flag again, so after this call the load-more row
        // does not come back.
        this.endReached = true;
        notifyDataSetChanged();
    }

    @Override
    public AccountDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Any view type not matched below falls through to the transaction row layout;
        // TRANSACTION_ITEM_VIEW_TYPE relies on that final else branch.
        if (viewType == ACCOUNT_DETAIL_VIEW_TYPE || viewType == ALL_TRANSACTIONS_DETAIL_VIEW_TYPE) {
            if (viewType == ALL_TRANSACTIONS_DETAIL_VIEW_TYPE) {
                v = LayoutInflater.from(context).inflate(R.layout.all_transactions_details_item, parent, false);
            } else {
                v = LayoutInflater.from(context).inflate(R.layout.account_details_item, parent, false);
            }
        } else if (viewType == DATE_HEADER_VIEW_TYPE) {
            v = LayoutInflater.from(context).inflate(R.layout.month_transaction_header_item, parent, false);
        } else if (viewType == LOADING_VIEW_TYPE) {
            v = LayoutInflater.from(context).inflate(R.layout.loading_item, parent, false);
        } else if (viewType == LOAD_MORE_VIEW_TYPE) {
            v = LayoutInflater.from(context).inflate(R.layout.load_more_transactions_item, parent, false);
        } else if (viewType == NO_TRANSACTIONS) {
            v = LayoutInflater.from(context).inflate(R.layout.items_account_empty_state, parent, false);
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, parent, false);
        }

        // The view type is passed on so the holder looks up only the views that exist in that
        // layout.
        return new AccountDetailsViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(AccountDetailsViewHolder holder, int position) {
        // bindHeader does nothing unless both account and its inner account are non-null.
        if (position == 0) { bindHeader(holder); }
        int type = getItemViewType(position);
        // Only month-header rows use the tuple; other row types ignore it.
        TransactionMonthTuple tuple = getTupleForPosition(position);
        // Loading, load-more and empty-state rows need no binding; their content comes from the
        // layout, and the load-more click listener is set in the holder.
        if (type == DATE_HEADER_VIEW_TYPE) {
            bindMonthHeader(tuple, holder);
        } else if (type == ACCOUNT_DETAIL_VIEW_TYPE) {
            bindHeader(holder);
        } else if (type == TRANSACTION_ITEM_VIEW_TYPE) {
            TransactionJson transaction = getTransactionForPosition(position);
            bindTransaction(holder, transaction);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: header first, then the empty state, then the trailing row,
        // and only then the walk over months.
        if (position == 0) {
            return account == null ? ALL_TRANSACTIONS_DETAIL_VIEW_TYPE : ACCOUNT_DETAIL_VIEW_TYPE;
        }

        // Pairs with getItemCount returning 2 for an empty list whose end has been reached.
        if (items.size() == 0 && position == 1 && endReached) {
            return NO_TRANSACTIONS;
        }

        // When loading is false and endReached is true there is no trailing row, so the last
        // position falls through to the month walk.
        if (position == getItemCount() - 1) {
            if (loading) {
                return LOADING_VIEW_TYPE;
            } else if (!endReached) {
                return LOAD_MORE_VIEW_TYPE;
            }
        }

        // pivot is the position of the current month's header, and each month moves it on by its
        // transaction count plus one. With months of 2 and 3 transactions, position 1 is a header,
        // 2 and 3 are transactions, 4 is a header and 5 to 7 are transactions.
        int pivot = 1;
        for (TransactionMonthTuple t : items) {
            if (position == pivot) {
                return DATE_HEADER_VIEW_TYPE;
            }
            pivot += t.getNumberOfTransactions() + 1;
            if (position < pivot) {
                return TRANSACTION_ITEM_VIEW_TYPE;
            }
        }

        // Positions beyond every month fall back to the transaction type.
        return TRANSACTION_ITEM_VIEW_TYPE;
    }

    // endregion

    // region Public Methods

    public void addTransactions(AccountLedger ledger) {
        List<TransactionJson> transactions = ledger.getTransactions();

        // A null or empty page changes nothing and sends no notification.
        if (transactions == null || transactions.size() == 0) {
            return;
        }

        // The condition reads only the ledger's account, not t, so a page is kept whole or dropped
        // whole; a page from an account without inquiry permission leaves the list untouched.
        if (account == null) {
            List<TransactionJson> filterNewJsonList = new ArrayList<>();
            for (TransactionJson t : transactions) {
                if (ledger.getAccount() != null && ledger.getAccount().getAccount().getAllowInquiry()) {
                    filterNewJsonList.add(t);
                }
            }
            transactions = filterNewJsonList;
            if (transactions.isEmpty()) {
                return;
            }
        }

        TransactionMonthTuple tuple, pivot;

        // Starts from the last month already in the list, taken off it, so a page that continues
        // that month merges into it rather than adding a second header for the same month.
        pivot = new TransactionMonthTuple();

        if (items.size() > 0) {
            pivot = items.get(items.size() - 1);
            items.remove(items.size() - 1);
        }

        tuple = pivot;

        int pivotMonth, pivotYear;

        Calendar cal = Calendar.getInstance();

        for (TransactionJson t : transactions) {
            cal.setTime(t.getPostDate());

            // Calendar.MONTH is zero-based, so one is added to store months as 1 to 12.
            pivotMonth = cal.get(Calendar.MONTH) + 1;
            pivotYear = cal.get(Calendar.YEAR);

            // A month of -1 marks a tuple with no month assigned yet; it takes the month and year
            // of its first transaction.
            if (tuple.month == -1) {
                tuple.month = pivotMonth;
                tuple.year = pivotYear;
                // Each transaction is inserted at the front, so a tuple's list holds its month in
                // reverse ledger order; getTransactionForPosition reads it back from the end.
                tuple.transactions.add(0, t);
            } else if (pivotMonth == tuple.month && pivotYear == tuple.year) {
                tuple.transactions.add(0, t);
            } else {
                // A change of month or year closes the current tuple and starts a new one, so only
                // consecutive transactions are grouped: ledger order January, February, January
                // gives three month sections.
                items.add(tuple);
                tuple = new TransactionMonthTuple();
                tuple.month = pivotMonth;
                tuple.year = pivotYear;
                tuple.transactions.add(0, t);
            }
        }

        // The last open tuple is always appended, including one that was taken off the list above.
        items.add(tuple);

        notifyDataSetChanged();
    }

    private TransactionMonthTuple getTupleForPosition(int position) {
        // Shifts out the header row, then returns the first month whose header and transactions
        // reach past the shifted position, or null for positions after the last month.
        int pivot = 0;
        position--;
        for (TransactionMonthTuple t : items) {
            pivot += t.getNumberOfTransactions() + 1;
            if (position < pivot) { return t; }
        }
        return null;
    }

    public TransactionJson getTransactionForPosition(int position) {
        int pivot = 0;
        position--;
        for (TransactionMonthTuple t : items) {
            pivot += t.getNumberOfTransactions() + 1;
            // pivot - position - 1 counts back from the end of the stored list. For a single month
            // stored as [c, b, a], position 2 gives index 2 (a) and position 4 gives index 0 (c),
            // so rows appear in ledger order. This holds only for transaction rows; a month
            // header's position gives an index one past the end.
            if (position < pivot) { return t.transactions.get(pivot - position - 1); }
        }
        return null;
    }

    // endregion

    // region Private Methods

    private void bindTransaction(AccountDetailsViewHolder holder, TransactionJson transaction) {
        holder.typeLabel.setText(transaction.getType());
        holder.commentsLabel.setText(transaction.getComment());
        holder.referenceLabel.setText(transaction.getReference());
        holder.dateLabel.setText(transaction.getCardinalDate());

        String amount = transaction.getFormattedAmount();
        holder.amountLabel.setText(amount);

        // The colour comes from the sign in the formatted amount string, not from a numeric value:
        // a leading minus gives avocado text and the orange date background, anything else grey
        // text and the blue background.
        if (amount.startsWith("-")) {
            int color = ContextCompat.getColor(context, R.color.solmetia_avocado);
            holder.typeLabel.setTextColor(color);
            holder.commentsLabel.setTextColor(color);
            holder.referenceLabel.setTextColor(color);
            holder.amountLabel.setTextColor(color);
            holder.dateBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.date_background_orange));
        } else {
            int color = ContextCompat.getColor(context, R.color.solmetia_battleship_grey);
            holder.typeLabel.setTextColor(color);
            holder.commentsLabel.setTextColor(color);
            holder.referenceLabel.setTextColor(color);
            holder.amountLabel.setTextColor(color);
            holder.dateBackground.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.date_background_blue));
        }
    }

    private void bindHeader(AccountDetailsViewHolder holder) {
        // Nothing is bound without an account, which is the case for the all-transactions header.
        if (account != null && account.getAccount() != null) {

            holder.accountAddress.setText(account.getProperty().getFineDescription());

            // Without inquiry permission the balance shows the unavailable string instead of an
            // amount.
            if (this.account.getAccount().getAllowInquiry()) {
                holder.balanceLabel.setText(account.getAccount().getFormattedBalance());
            } else {
                holder.balanceLabel.setText(R.string.unavailable);
            }

            holder.accountId.setText(account.getAccount().getAccountName());

            if (!account.getPaymentEnabled()) {
                holder.makePayment.setVisibility(View.GONE);
            }

            if (!account.getRecurringChargesDisplayable()) {
                holder.recurringChargesButton.setVisibility(View.GONE);
            }

            // The actions container is hidden only when both buttons have ended up hidden.
            if (holder.recurringChargesButton.getVisibility() == View.GONE && holder.makePayment.getVisibility() == View.GONE) {
                holder.headerActions.setVisibility(View.GONE);
            }

            // A last payment of 12.5 becomes "$ 12.50"; without inquiry permission the text is " -
            // ".
            DecimalFormat dfLastPayment = new DecimalFormat("0.00");

            String lastPayment = this.account.getAccount().getAllowInquiry() ? String.format("$ %s", dfLastPayment.format(account.getAccount().getLastPaymentAmount())) : " - ";
            String lastPaymentDate = " - ";

            holder.lastPayment.setText(lastPayment);

            // With no last-payment date the whole received-on container is hidden; a date shown
            // without inquiry permission reads " - ".
            if (this.account.getAccount().getLastPaymentDate() != null) {
                DateFormat dateFormat = DateFormat.getDateInstance();
                lastPaymentDate = this.account.getAccount().getAllowInquiry() ? dateFormat.format(account.getAccount().getLastPaymentDate()) : " - ";
                holder.lastPaymentDate.setText(lastPaymentDate);

            } else {
                holder.receivedOnContainer.setVisibility(View.GONE);
            }
        }
    }

    private void bindMonthHeader(TransactionMonthTuple tuple, AccountDetailsViewHolder holder) {
        // A month with no transactions gets the grey timeline image, and any other month gets the
        // blue one.
        if (tuple.getNumberOfTransactions() == 0) {
            holder.monthHeaderImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.timeline_gray));
        } else {
            holder.monthHeaderImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.timeline_blue));
        }
        holder.yearLabel.setText(String.format("%d", tuple.year));
        // Months are stored 1 to 12 and the short-name array is zero-based, so month 3 reads index
        // 2, the third name; the modulo keeps month values above 12 inside 0 to 11.
        holder.monthLabel.setText(dateFormatSymbols.getShortMonths()[(tuple.month - 1) % 12]);
    }

    @Override
    public int getItemCount() {
        // Header plus the empty-state row, matching the NO_TRANSACTIONS case in getItemViewType.
        if (items.size() == 0 && endReached) {
            return 2;
        }

        //Verify if the user can not see the inquiry, should not be shown an actual amount
        if (account != null && account.getAccount() != null && !account.getAccount().getAllowInquiry())
            return 1;

        // Header, plus one row per month and its transactions, plus the loading or load-more row.
        int itemCount = 1;
        // Counts transactions.size() directly, while getItemViewType and the position lookups use
        // getNumberOfTransactions; the two must agree for rows to line up.
        for (TransactionMonthTuple t : items) {
            itemCount++;
            if (t.transactions != null) {
                itemCount += t.transactions.size();
            }
        }

        // Adds one trailing row while loading, or while more pages remain.
        if (loading || !endReached) {
            itemCount++;
        }

        return itemCount;
    }

    // endregion

    // region Public Methods

    public void setResidentId(String residentId) {
        // Only header holders created after this call see the new value.
        this.residentId = residentId;
    }

    public void setAccount(AccountInfo account) {
        // Rebinds only row 0; the header's view type also depends on whether account is null.
        this.account = account;
        notifyItemChanged(0);
    }


    // endregion

    // region View Holder

    protected class AccountDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Only the fields for the view type this holder was created with are filled; the rest stay
         * null.
         */
        public View actionsDivider;
        public View blueCircle;
        public TextView addressLabel;
        public TextView dateLabel;
        public TextView typeLabel;
        public TextView referenceLabel;
        public TextView commentsLabel;
        public TextView amountLabel;
        public ImageView monthHeaderImage;
        public ImageView dateBackground;
        public TextView monthLabel;
        public TextView yearLabel;
        public TextView accountAddress;
        public TextView balanceLabel;
        public TextView lastPayment;
        public TextView lastPaymentDate;
        public TextView accountId;
        public Button makePayment;
        public Button recurringChargesButton;
        public LinearLayout headerActions;
        public LinearLayout receivedOnContainer;

        /**
         * Views are looked up and click listeners wired once per holder; onBindViewHolder later
         * only fills in values.
         */
        public AccountDetailsViewHolder(View itemView, int viewType) {
            super(itemView);

            if (viewType == TRANSACTION_ITEM_VIEW_TYPE) {
                bindTransactionDetails();
            } else if (viewType == DATE_HEADER_VIEW_TYPE) {
                bindMonthHeader();
            } else if (viewType == ACCOUNT_DETAIL_VIEW_TYPE || viewType == ALL_TRANSACTIONS_DETAIL_VIEW_TYPE) {
                // Recurring charges reports to the listener with a null view and RECURRING_CHARGES
                // in the position argument.
                itemView.findViewById(R.id.recurringCharges).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onRecyclerItemClicked(null, RECURRING_CHARGES, null);
                    }
                });
                // Header fields are looked up only if an account exists when the holder is
                // created; with none, the adapter's bindHeader skips them too.
                if (account != null) { bindHeader(); }
            } else if (viewType == LOAD_MORE_VIEW_TYPE) {
                // Load-more clicks go through onClick below, which passes the clicked view and the
                // adapter position.
                itemView.findViewById(R.id.loadMoreButton).setOnClickListener(this);
            }
        }

        /**
         * These codes go in the position argument alongside a null view; since MAKE_PAYMENT equals
         * the header's position 0, the non-null view sent by onClick is what tells load-more
         * clicks apart from these.
         */
        public final static int MAKE_PAYMENT = 0;
        public final static int RECURRING_CHARGES = 1;

        private void bindTransactionDetails() {
            blueCircle = itemView.findViewById(R.id.blueCircle);
            addressLabel = (TextView) itemView.findViewById(R.id.addressLabel);
            dateLabel = (TextView) itemView.findViewById(R.id.dateLabel);
            typeLabel = (TextView) itemView.findViewById(R.id.typeLabel);
            referenceLabel = (TextView) itemView.findViewById(R.id.referenceLabel);
            commentsLabel = (TextView) itemView.findViewById(R.id.commentsLabel);
            amountLabel = (TextView) itemView.findViewById(R.id.amountLabel);
            dateBackground = (ImageView) itemView.findViewById(R.id.dateBackground);

            // The address label and circle show only when the adapter has no account.
            if (account == null) {
                blueCircle.setVisibility(View.VISIBLE);
                addressLabel.setVisibility(View.VISIBLE);
            } else {
                blueCircle.setVisibility(View.GONE);
                addressLabel.setVisibility(View.GONE);
            }
        }

        private void bindMonthHeader() {
            monthHeaderImage = (ImageView) itemView.findViewById(R.id.timelineImage);
            monthLabel = (TextView) itemView.findViewById(R.id.monthLabel);
            yearLabel = (TextView) itemView.findViewById(R.id.yearLabel);
        }

        private void bindHeader() {
            if (account != null) {
                makePayment = (Button) itemView.findViewById(R.id.makePayment);
                makePayment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClickListener.onRecyclerItemClicked(null, MAKE_PAYMENT, null);
                    }
                });
                recurringChargesButton = (Button) itemView.findViewById(R.id.recurringCharges);
                balanceLabel = (TextView) itemView.findViewById(R.id.balanceLabel);
                accountAddress = (TextView) itemView.findViewById(R.id.accountAddress);
                accountId = (TextView) itemView.findViewById(R.id.accountId);
                lastPayment = (TextView) itemView.findViewById(R.id.lastPayment);
                lastPaymentDate = (TextView) itemView.findViewById(R.id.lastPaymentDate);
                headerActions = (LinearLayout) itemView.findViewById(R.id.actions);
                actionsDivider = itemView.findViewById(R.id.actions_divider);
                receivedOnContainer = (LinearLayout) itemView.findViewById(R.id.receivedOnContainer);

                // A non-null residentId hides the action buttons and their divider.
                if (residentId != null) {
                    headerActions.setVisibility(View.GONE);
                    actionsDivider.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition may return RecyclerView.NO_POSITION while the row is not bound to
            // a position.
            if (onItemClickListener != null) {
                onItemClickListener.onRecyclerItemClicked(v, getAdapterPosition(), null);
            }
        }
    }

    // endregion

}
