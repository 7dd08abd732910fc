/*
 * Binds a list of bookings to RecyclerView rows. Each row's layout is picked from the booking's
 * type and event flags, then its date, facility and time slot views are filled. The layout
 * resource id serves as the view type, so onCreateViewHolder inflates exactly what getItemViewType
 * returned. Row clicks are passed to the base adapter's item click listener along with the booking
 * at that position.
 */
package br.welvora.app.calendar.booking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.util.DateFormatter;

import io.solmetia.core.data.UserContext;

import java.util.List;

public class BookingRecyclerViewAdapter extends SCRecyclerAdapter<Booking, BookingRecyclerViewAdapter.ViewHolder> {

    public BookingRecyclerViewAdapter(Context context, List<Booking> values, UserContext userContext) {
        super(context, values, userContext);
    }

    /**
     * Pending confirmation is checked before approval, so an event that is both pending
     * confirmation and unapproved gets the confirmation layout. Any booking that is not an
     * EventJson, such as a queue position, gets the position layout.
     */
    @Override
    public int getItemViewType(int position) {
        Booking booking = items.get(position);
        if (booking instanceof EventJson) {
            EventJson eventJson = (EventJson) booking;

            if (eventJson.pendingConfirmation) {
                return R.layout.pending_confirmation_event_item;
            }
            if (!eventJson.approvedByAdmin) {
                return R.layout.pending_approval_event_item;
            }
            return R.layout.event_item;
        }
        return R.layout.position_item;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id here. attachToRoot is false because the RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(viewType, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Booking item = items.get(position);

        DateFormatter dateFormatter = new DateFormatter(context);
        // The date line shows only the start, while the interval line below combines start and end
        // into a single time slot.
        holder.dateView.setText(dateFormatter.getBookingDate(item.getStartDate()));

        holder.facilityView.setText(item.getFacilityName());


        holder.intervalView.setText(dateFormatter.getAsTimeSlot(item.getStartDate(), item.getEndDate()));
    }

    /**
     * Every layout returned by getItemViewType must contain display_date, facility and interval
     * views, because binding sets text on all three without null checks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView dateView;
        public TextView facilityView;
        public TextView intervalView;

        public ViewHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.display_date);
            facilityView = (TextView) itemView.findViewById(R.id.facility);
            intervalView = (TextView) itemView.findViewById(R.id.interval);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the tapped view, its current adapter position and the booking at that
            // position to the listener held by the base adapter.
            onItemClickListener.onRecyclerItemClicked(view, getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }
}
