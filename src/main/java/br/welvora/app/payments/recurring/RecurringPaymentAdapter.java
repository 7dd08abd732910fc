/*
 * Shows a list of recurring payments in a RecyclerView, one row per RecurringPaymentJson. Each row
 * gets its start and end dates, an active or inactive status, its amount, frequency and the
 * current account number. Rows are greyed out when inactive. setRecurringPayments replaces the
 * data and redraws every row. Binding an active row sets an adapter-wide flag that
 * hasActiveRecurringPayment reports. Tapping a row's delete area passes that row's payment to the
 * listener set through setOnDeleteClickedListener.
 */
package br.welvora.app.payments.recurring;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.payments.AccountContext;
import br.welvora.app.rest.entities.RecurringPaymentJson;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class RecurringPaymentAdapter extends RecyclerView.Adapter<RecurringPaymentAdapter.RecurringPaymentHolder> {

    /**
     * May be null; delete taps are then ignored until setOnDeleteClickedListener supplies one.
     */
    OnDeleteClickedListener onDeleteClickedListener;
    /**
     * Set to true by a holder's bind when it binds an active row, and cleared only by
     * setRecurringPayments, so it reflects the rows bound since the list was last replaced.
     */
    boolean hasActiveRecurringPayment = false;
    private Context context;
    /**
     * Starts empty so getItemCount returns 0 before any data arrives; setRecurringPayments swaps
     * in the caller's list rather than adding to this one.
     */
    List<RecurringPaymentJson> recurringPayments;

    public interface OnDeleteClickedListener {
        void onDeleteClick(RecurringPaymentJson recurringPaymentJson);
    }

    public RecurringPaymentAdapter(Context context) {
        this.context = context;
        this.recurringPayments = new ArrayList<>();
    }

    @Override
    public RecurringPaymentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attach lets the RecyclerView add the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recurring_payment_item, parent, false);
        return new RecurringPaymentHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecurringPaymentHolder holder, final int position) {
        holder.bind(recurringPayments.get(position));
    }

    @Override
    public int getItemCount() {
        return recurringPayments.size();
    }

    /**
     * Non-static so every holder can read the adapter's listener and write its active flag.
     */
    public class RecurringPaymentHolder extends RecyclerView.ViewHolder {
        RecurringPaymentJson recurringPaymentJson;
        TextView status, frequency, start, end, actNumber, amount;
        FrameLayout delete;
        Context context;
        /**
         * Decided in bind and read by setTextViewColors to pick colours and the delete visibility.
         */
        boolean active;

        public RecurringPaymentHolder(View itemView) {
            super(itemView);

            context = itemView.getContext();
            status = itemView.findViewById(R.id.status);
            frequency = itemView.findViewById(R.id.frequency);
            start = itemView.findViewById(R.id.start);
            end = itemView.findViewById(R.id.end);
            actNumber = itemView.findViewById(R.id.act_number);
            amount = itemView.findViewById(R.id.amount);
            delete = itemView.findViewById(R.id.delete_container);

            // Attached once per holder, but it reads recurringPaymentJson when tapped, so a reused
            // holder reports the payment it was last bound to.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onDeleteClickedListener != null) {
                        onDeleteClickedListener.onDeleteClick(recurringPaymentJson);
                    }
                }
            });
        }

        public void bind(RecurringPaymentJson recurringPaymentJson) {
            // Stored before the try block, so the delete tap still refers to this payment even if
            // date handling throws.
            this.recurringPaymentJson = recurringPaymentJson;

            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
                Date startDate = recurringPaymentJson.startDate;
                Date endDate = null;
                if (recurringPaymentJson.endDate != null) {
                    endDate = recurringPaymentJson.endDate;
                }
                Date now = new Date();

                // The dates are formatted in UTC, so the printed calendar day does not follow the
                // device's time zone.
                SimpleDateFormat format1 = new SimpleDateFormat("MM/dd/yyyy");
                format1.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedStart24 = format1.format(startDate);
                String formattedEnd24;
                // A missing end date means the payment has no end, shown with the indefinite
                // label.
                if (endDate == null) {
                    formattedEnd24 = context.getString(R.string.indefinite);
                } else {
                    formattedEnd24 = format1.format(endDate);
                }

                start.setText(formattedStart24);
                end.setText(formattedEnd24);

                // A payment whose end date has passed is no longer active
                if (endDate != null && (now.getTime() >= endDate.getTime())) {
                    status.setText(context.getString(R.string.inactive));
                    active = false;
                } else {
                    status.setText(context.getString(R.string.active));
                    active = true;
                    // Only an active row touches the adapter flag; an inactive row leaves it as it
                    // was.
                    hasActiveRecurringPayment = true;
                }
            } catch (Exception e) {
                // Failures here are only printed; the amount, frequency and account number below
                // are still bound.
                e.printStackTrace();
            }



            // The amount is in cents, e.g. 12345 / 100 gives "$ 123.45"; zero shows the recurring
            // label instead of a figure.
            if (recurringPaymentJson.amount != 0) {
                DecimalFormat df = new DecimalFormat("0.00");
                amount.setText(String.format("$ %s", df.format((double) recurringPaymentJson.amount / 100)));
            } else {
                amount.setText(R.string.recurring);
            }
            frequency.setText(getFrequency(recurringPaymentJson.frequency));
            // Every row shows the same number, taken from the account currently selected in
            // AccountContext.
            actNumber.setText(AccountContext.getInstance().getCurrentAccount().getAccount().getAccountNumber());

            // Must run after active has been decided above.
            setTextViewColors();

        }

        /**
         * Active rows use the darker grey and show delete. Inactive rows use the lighter grey and
         * hide delete with INVISIBLE, which keeps its space in the layout but stops it from taking
         * taps.
         */
        private void setTextViewColors() {
            int textColor;
            if (active) {
                textColor = ResourcesCompat.getColor(context.getResources(), R.color.solmetia_battleship_grey, null);
                delete.setVisibility(View.VISIBLE);
            } else {
                textColor = ResourcesCompat.getColor(context.getResources(), R.color.solmetia_grey_300, null);
                delete.setVisibility(View.INVISIBLE);
            }
            status.setTextColor(textColor);
            frequency.setTextColor(textColor);
            start.setTextColor(textColor);
            end.setTextColor(textColor);
            actNumber.setTextColor(textColor);
            amount.setTextColor(textColor);
        }

        // Maps the frequency in months to its label
        private String getFrequency(int value) {
            // Only 1, 3, 6 and 12 have labels; any other value, e.g. 2, returns "-".
            String frequency = "-";
            switch (value) {
                case 1:
                    frequency = context.getString(R.string.monthly 	);
                    break;
                case 3:
                    frequency = context.getString(R.string.quarterly);
                    break;
                case 6:
                    frequency = context.getString(R.string.semiannually);
                    break;
                case 12:
                    frequency = context.getString(R.string.annually);
                    break;

            }
            return frequency;
        }
    }

    /**
     * Clears the active flag before notifyDataSetChanged so the rebinding rows decide it afresh
     * for the new list.
     */
    public void setRecurringPayments(List<RecurringPaymentJson> recurringPayments) {
        this.recurringPayments = recurringPayments;
        this.hasActiveRecurringPayment = false;
        this.notifyDataSetChanged();
    }

    public void setOnDeleteClickedListener(OnDeleteClickedListener onDeleteClickedListener) {
        this.onDeleteClickedListener = onDeleteClickedListener;
    }

    /**
     * True only after at least one active row has been bound since the last setRecurringPayments.
     */
    public boolean hasActiveRecurringPayment() {
        return hasActiveRecurringPayment;
    }
}
