/*
 * RecyclerView adapter listing the entries of PaymentTypes.getTypes, one row per type with its
 * icon and display name. Each holder remembers the type it was last bound to. On a row click it
 * hands that type to the listener set through setOnItemClickListener.
 */
package br.welvora.app.payments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.welvora.app.R;

public class PaymentTypesAdapter extends RecyclerView.Adapter<PaymentTypesAdapter.PaymentTypeHolder>{

    private OnItemClickListener onItemClickListener;

    @Override
    public PaymentTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.payment_type_item, parent, false);
        return new PaymentTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(PaymentTypeHolder holder, int position) {
        // The position indexes straight into the shared list, so getItemCount's size and this
        // lookup must stay in step.
        holder.bind(PaymentTypes.getTypes().get(position));
    }

    @Override
    public int getItemCount() {
        return PaymentTypes.getTypes().size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the raw type key, not the display name.
     */
    interface OnItemClickListener {
        void onClick(String type);
    }

    /**
     * Inner class, so clicks read the adapter's current listener; a listener set after rows were
     * bound still gets the clicks.
     */
    public class PaymentTypeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public String paymentType;

        public ImageView typeImage;
        public TextView typeName;

        public PaymentTypeHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            typeImage = (ImageView) itemView.findViewById(R.id.type_image);
            typeName = (TextView) itemView.findViewById(R.id.type_name);
        }

        public void bind(String type) {
            paymentType = type;
            typeImage.setImageResource(PaymentTypes.getDrawable(type));
            typeName.setText(PaymentTypes.getDisplayName(typeName.getContext(), type));
        }

        @Override
        public void onClick(View view) {
            // A click before the first bind, or with no listener set, is ignored.
            if (paymentType != null && onItemClickListener != null) {
                onItemClickListener.onClick(paymentType);
            }
        }
    }
}
