/*
 * RecyclerView adapter that shows saved payment sources, one row each with a type icon, a type
 * name and a masked card number. Each row keeps the source it was last bound to. Tapping a row's
 * delete area opens a yes/no dialog, and on yes that source is handed to the OnDeleteClickListener
 * set by the owning screen. The whole list is replaced through setPaymentMethods, which redraws
 * every row.
 */
package br.welvora.app.payments;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.PaymentSourceJson;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<PaymentMethodsAdapter.PaymentMethodsHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before data arrives; setPaymentMethods swaps in the
     * caller's list by reference.
     */
    List<PaymentSourceJson> paymentSources;

    interface OnDeleteClickListener {

        void onDeleteClick(PaymentSourceJson paymentSource);

    }

    /**
     * May be null, in which case a confirmed delete does nothing.
     */
    OnDeleteClickListener onDeleteClickListener;

    public PaymentMethodsAdapter() {
        this.paymentSources = new ArrayList<>();
    }

    public class PaymentMethodsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Set by bind and null until the first bind, so a click before then is ignored.
         */
        PaymentSourceJson paymentSource;
        ImageView methodImage;
        TextView methodType;
        TextView methodId;
        FrameLayout methodDelete;

        public PaymentMethodsHolder(View itemView) {
            super(itemView);

            methodImage = (ImageView) itemView.findViewById(R.id.method_image);
            methodType = (TextView) itemView.findViewById(R.id.method_type);
            methodId = (TextView) itemView.findViewById(R.id.method_id);
            methodDelete = (FrameLayout) itemView.findViewById(R.id.method_delete);

            // Only the delete area reacts to clicks, not the whole row.
            methodDelete.setOnClickListener(this);

        }

        public void bind(PaymentSourceJson paymentSource) {
            this.paymentSource = paymentSource;
            // Both the icon and the display name are derived from paymentSubType through
            // PaymentTypes.
            methodImage.setImageResource(PaymentTypes.getDrawable(paymentSource.paymentSubType));
            methodType.setText(PaymentTypes.getDisplayName(methodType.getContext(), paymentSource.paymentSubType));
            // Only the last four digits are shown; for example, lastFour "4242" gives "•••• ••••
            // •••• 4242", and a null lastFour prints "null".
            methodId.setText(String.format("•••• •••• •••• %s", paymentSource.lastFour));
        }

        @Override
        public void onClick(View v) {
            if (paymentSource != null) {
                new MaterialDialog.Builder(v.getContext())
                        .theme(Theme.LIGHT)
                        .title(R.string.delete_payment_are_you_sure)
                        .content(R.string.are_you_sure_delete_card)
                        .positiveText(R.string.yes)
                        .negativeText(R.string.no)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The listener is read when the user confirms, not when the dialog
                                // opens.
                                if (onDeleteClickListener != null) {
                                    onDeleteClickListener.onDeleteClick(paymentSource);
                                }
                            }
                        })
                        .show();

            }
        }

    }

    @Override
    public PaymentMethodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_method_item, parent, false);

        return new PaymentMethodsHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PaymentMethodsHolder holder, int position) {
        // position indexes straight into paymentSources, which is the same list whose size
        // getItemCount reports.
        holder.bind(this.paymentSources.get(position));
    }

    @Override
    public int getItemCount() {
        return this.paymentSources.size();
    }

    public void setPaymentMethods(List<PaymentSourceJson> paymentSources) {
        this.paymentSources = paymentSources;
        // Full refresh with no per-item change events; every visible row is rebound.
        this.notifyDataSetChanged();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }
}
