/*
 * Adapter for a RecyclerView that lists recurring charges below one header row. The backing list
 * starts empty and grows through addCharges, which also clears the loading state. Position 0 is
 * always the header, so each charge row maps to the item one index lower. When the adapter has no
 * account, rows come from several accounts, so each row shows its address.
 */
package br.welvora.app.accounts;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.entities.RecurringChargeJson;

import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.accounts.AccountInfo;

import java.util.ArrayList;
import java.util.List;

public class RecurringChargesRecyclerAdapter extends SCRecyclerAdapter<RecurringChargeJson,
        RecurringChargesRecyclerAdapter.RecurringChargesViewHolder> {

    /**
     * View-type codes only need to differ from each other; getItemViewType and onCreateViewHolder
     * compare against them.
     */
    private static int CHARGE_VIEW_TYPE = 6;
    private static int HEADER_VIEW_TYPE = 7;
    private static int LOADING_VIEW_TYPE = 5;

    /**
     * While true, the list shows only the header plus one loading row, whatever items holds.
     */
    private boolean loading = false;
    protected AccountInfo account = null;

    public RecurringChargesRecyclerAdapter(Context context, UserContext userContext,
                                           @Nullable AccountInfo account) {
        super(context, new ArrayList<RecurringChargeJson>(), userContext);
        this.account = account;
    }

    public void addCharges(List<RecurringChargeJson> charges) {
        // The loading state is cleared before the null check, so a null list drops the loading
        // flag but adds nothing and sends no notification.
        this.loading = false;

        if (charges != null) {
            items.addAll(charges);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public RecurringChargesRecyclerAdapter.RecurringChargesViewHolder onCreateViewHolder(ViewGroup
                                                                                                 parent, int viewType) {
        View listView;
        // Any type other than charge or header, including the loading code, gets the loading
        // layout.
        if (viewType == CHARGE_VIEW_TYPE)
            listView = LayoutInflater.from(context).inflate(R.layout.recurrent_charge_list_item,
                    parent, false);
        else if (viewType == HEADER_VIEW_TYPE)
            listView = LayoutInflater.from(context).inflate(R.layout.recurrent_charges_header, parent,
                    false);
        else
            listView = LayoutInflater.from(context).inflate(R.layout.loading_item, parent, false);

        return new RecurringChargesRecyclerAdapter.RecurringChargesViewHolder(listView, viewType);
    }

    @Override
    public int getItemCount() {
        // Example: three charges and not loading give 4 rows (header plus three); while loading it
        // is always 2.
        return loading ? 2 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The header stays at position 0 even while loading, and every later position is either
        // loading or a charge.
        if (position == 0) return HEADER_VIEW_TYPE;
        else if (loading) return LOADING_VIEW_TYPE;
        else return CHARGE_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecurringChargesRecyclerAdapter.RecurringChargesViewHolder holder,
                                 int position) {
        if (getItemViewType(position) == CHARGE_VIEW_TYPE) {
            // Shifted by one for the header, so position 1 reads items[0].
            RecurringChargeJson charge = items.get(position - 1);

            // The address is shown only when no single account was given, because each row may
            // then belong to a different account.
            if (account == null) {
                holder.addressLabel.setVisibility(View.VISIBLE);
                holder.addressLabel.setText(charge.account.getFormattedAddress());
            } else holder.addressLabel.setVisibility(View.GONE);

            // If chargeType is missing, fixed text is shown instead of a description.
            holder.typeLabel.setText(charge.chargeType != null ? charge.chargeType.description :
                    "Recurring charge");
            holder.frequencyLabel.setText(charge.frequency);
            holder.balanceLabel.setText(charge.getFormattedAmount());
        }
    }

    protected class RecurringChargesViewHolder extends RecyclerView.ViewHolder {

        public TextView addressLabel;
        public TextView typeLabel;
        public TextView balanceLabel;
        public TextView frequencyLabel;

        public RecurringChargesViewHolder(View itemView, int viewType) {
            super(itemView);

            // The label fields stay null for header and loading holders; onBindViewHolder touches
            // them only for charge rows.
            if (viewType == CHARGE_VIEW_TYPE) {
                addressLabel = (TextView) itemView.findViewById(R.id.accountAddress);
                typeLabel = (TextView) itemView.findViewById(R.id.typeLabel);
                frequencyLabel = (TextView) itemView.findViewById(R.id.frequencyLabel);
                balanceLabel = (TextView) itemView.findViewById(R.id.amountLabel);
            }
        }
    }

}
