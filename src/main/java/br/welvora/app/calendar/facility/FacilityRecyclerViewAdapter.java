/*
 * Binds a list of FacilityJson to rows that show the name, price and capacity, and passes row taps
 * to a single listener. Items come either from the list constructor or from setItems. setItems
 * does not notify, so whoever sets the list must trigger the refresh. The layout resource id also
 * serves as the view type: getItemViewType returns it and onCreateViewHolder inflates it directly.
 */
package br.welvora.app.calendar.facility;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.rest.entities.FacilityJson;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for the facility list
 *
 */
public class FacilityRecyclerViewAdapter
        extends RecyclerView.Adapter<FacilityRecyclerViewAdapter.ViewHolder> {
    /**
     * Holds the row's views so onBindViewHolder can set them without further lookups. It also acts
     * as the click handler for the whole row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleView;
        public TextView priceView;
        public TextView capacityView;
        public View priceLayout;


        public ViewHolder(View view) {
            super(view);

            titleView = (TextView) view.findViewById(android.R.id.title);
            priceView = (TextView) view.findViewById(R.id.facility_price);
            priceLayout = view.findViewById(R.id.price_layout);
            capacityView = (TextView) view.findViewById(R.id.facility_capacity);

            // onClick calls the listener without a null check, so setOnItemClickListener must be
            // called before rows can be tapped.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both the position and the item come from the holder's current adapter position, so
            // they follow insertions made after the row was bound.
            onItemClickListener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, FacilityJson facility);
    }

    private OnItemClickListener onItemClickListener;
    private List<FacilityJson> items;
    private Context context;

    public FacilityRecyclerViewAdapter(List<FacilityJson> items) {
        this.items = items;
    }

    /**
     * Leaves items null until setItems. With the list constructor, context stays null instead.
     */
    public FacilityRecyclerViewAdapter( Context context )
    {
        this.context = context;
    }

    /**
     * The item is inserted at position, which is also passed to notifyItemInserted.
     */
    public void add(FacilityJson facility, int position) {
        // items must be non-null and mutable, and position must be between 0 and size. The same
        // index tells RecyclerView where to animate the insertion.
        items.add(position, facility);
        notifyItemInserted(position);
    }

    @Override
    public FacilityRecyclerViewAdapter.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        // viewType is the layout resource returned by getItemViewType, so it can be passed
        // straight to inflate.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                viewType, parent, false);

        return new FacilityRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FacilityRecyclerViewAdapter.ViewHolder holder, int position) {
        FacilityJson facility = items.get( position );

        holder.titleView.setText( facility.name );

        // Holders are recycled, so visibility is set explicitly in both branches. Otherwise a row
        // reused from a zero-price item would keep its price row hidden.
        if(facility.getPrice() == 0)
        {
            holder.priceLayout.setVisibility(View.GONE);
        }
        else
        {
            holder.priceLayout.setVisibility(View.VISIBLE);
            // Only the currency symbol comes from the resource-built locale. The amount goes
            // through String.format with two decimals in the default locale. For example, 25.5
            // gives a leading space, the symbol, then 25.50 with that locale's decimal separator.
            holder.priceView.setText( String.format(" %s %.2f", NumberFormat.getCurrencyInstance(new Locale( holder.itemView.getContext().getResources().getString(R.string.locale_language_code), holder.itemView.getContext().getResources().getString(R.string.locale_country_code))).getCurrency().getSymbol(), facility.getPrice()));
        }

        holder.capacityView.setText( String.format(" %s", facility.capacity));
    }

    @Override
    public int getItemCount() {
        // items stay unset until setItems when built from a Context
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single row layout, so every position reports the same view type.
        return R.layout.facility_list_item;
    }

    public void setOnItemClickListener( OnItemClickListener listener )
    {
        this.onItemClickListener = listener;
    }

    public List<FacilityJson> getItems() {
        return items;
    }

    public void setItems(List<FacilityJson> items) {
        // The list is only replaced here, and the caller must call notifyDataSetChanged itself, as
        // FacilitySelectionFragment does.
        this.items = items;
    }
}
