/*
 * Adapter that shows one row per account, with the property description and either the formatted
 * balance or an unavailable label. Row clicks go from the holder to the adapter's
 * onItemClickListener with the adapter position and a null item, so listeners look the item up
 * themselves, as AccountListFragment does with its accounts list.
 */
package br.welvora.app.accounts;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;

import io.solmetia.core.data.UserContext;
import io.solmetia.core.data.accounts.AccountInfo;

import java.util.List;

public class AccountListRecyclerAdapter extends SCRecyclerAdapter<AccountInfo, AccountListRecyclerAdapter.AccountListViewHolder> {

    protected class AccountListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView accountName;
        public TextView accountBalance;

        public AccountListViewHolder(View itemView, int viewType) {
            super(itemView);
            itemView.setOnClickListener(this);
            accountName = (TextView) itemView.findViewById(R.id.vPropertyDescription);
            accountBalance = (TextView) itemView.findViewById(R.id.balanceLabel);
        }

        @Override
        public void onClick(View view) {
            if (onItemClickListener != null) {
                // getAdapterPosition can return NO_POSITION (-1) while the list is changing, and
                // the listener receives that value unchanged.
                onItemClickListener.onRecyclerItemClicked(view, getAdapterPosition(), null);
            }
        }
    }

    public AccountListRecyclerAdapter(Context context, List<AccountInfo> dataset, UserContext userContext) {
        super(context, dataset, userContext);
    }

    @Override
    public AccountListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.account_item, parent, false);
        return new AccountListViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(AccountListViewHolder holder, int position) {
        AccountInfo accountInfo = items.get(position);
        holder.accountName.setText(accountInfo.getProperty().getFineDescription());

        // A balance is shown only for accounts that allow inquiry; the others show the unavailable
        // string in place of a number.
        if (accountInfo.getAccount().getAllowInquiry()) {
            holder.accountBalance.setText(accountInfo.getAccount().getFormattedBalance());
        } else {
            holder.accountBalance.setText(R.string.unavailable);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, so an adapter built with an empty list shows
        // no rows.
        return items.size();
    }
}
