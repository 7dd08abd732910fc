/*
 * Shows time slots in a RecyclerView, one row per TimeSlotItem, with its time range, price and
 * booking state. Each bind writes the time text, picks one of six row styles from the item's state
 * and sets the price; the styles turn the row's badges and buttons on or off. Taps on the time
 * range, the waiting-queue views and the approve button go through the ViewHolder to the
 * OnItemClickListener, along with the row position and its item. Items arrive only through
 * setItems, which redraws the whole list.
 */
package br.welvora.app.calendar.timeslot;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.welvora.app.R;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.UserContext;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TimeSlotRecyclerViewAdapter extends RecyclerView.Adapter<TimeSlotRecyclerViewAdapter.ViewHolder> {
    /**
     * Set only by setItems. getItemCount and onBindViewHolder read it directly, so it must be
     * supplied before the adapter is shown.
     */
    private List<TimeSlotItem> items;
    private Context context;
    private UserContext userContext;
    /**
     * When false, occupied rows show a generic occupied label instead of naming the occupant's
     * property.
     */
    private boolean showProperty = true;
    private OnItemClickListener onItemClickListener;

    public TimeSlotRecyclerViewAdapter(Context context,boolean showPropertyOnList) {
        this.context = context;
        // Looked up once here and used for the admin check when styling rows that await approval.
        userContext = UserContext.get(context);
        showProperty = showPropertyOnList;
    }

    public void setItems(List<TimeSlotItem> entries) {
        items = entries;
        // Replaces the list as a whole and redraws every row; no per-item change events are sent.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource id returned by getItemViewType, so it can be
        // inflated directly.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(viewType, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        final TimeSlotItem item = items.get(position);
        viewHolder.timeRangeView.setText(item.getTimeFineDescription(context));
        styleTimeSlot(viewHolder, item, position);
        setTimeSlotPrice(viewHolder, item);
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one kind of row, and returning its layout id lets onCreateViewHolder
        // inflate it without a lookup.
        return R.layout.timeslot_list_item;
    }

    /**
     * Branch order matters: a free slot comes first, then my booking awaiting confirmation, then
     * any booking awaiting admin approval, then other people's bookings (waiting queue or plain
     * occupied), and last my own confirmed booking. For example, an event booked for me that is
     * approved and not pending confirmation skips the first four branches and reaches
     * styleOccupiedByMe.
     */
    protected void styleTimeSlot(ViewHolder viewHolder, TimeSlotItem item, int position) {
        if (item.isAvailable()) {
            styleAvailable(viewHolder);
        } else if (item.getEvent() != null && item.isBookedForMe() && item.getEvent().pendingConfirmation) {
            stylePendingConfirmation(viewHolder);
        } else if(item.isPendingApproval() && !item.getEvent().approvedByAdmin){
            stylePendingApproval(viewHolder);
        }else if (!item.isBookedForMe()) {
            if (item.getEvent() != null && item.getEvent().amIInWaitingQueue) {
                styleWaitingQueue(viewHolder);
            } else {
                styleOccupied(viewHolder, item);
            }
        } else if (item.isBookedForMe()){
            styleOccupiedByMe(viewHolder);
        }

        // Every row except the last shows a divider. Both branches set the visibility because
        // recycled rows keep the state from their previous binding.
        if (position == getItemCount() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each style sets the visibility of every badge and button, so a recycled row never keeps a
     * view that its previous style showed.
     */
    protected void styleOccupiedByMe(ViewHolder viewHolder) {
        viewHolder.timeRangeView.setBackgroundResource(R.drawable.my_timeslot_background);
        viewHolder.timeRangeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        viewHolder.enterWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyInWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyMineView.setVisibility(View.VISIBLE);
        viewHolder.pendingConfirmationView.setVisibility(View.GONE);
        viewHolder.pendingApprovalView.setVisibility(View.GONE);
        viewHolder.occupiedBySomeoneView.setVisibility(View.GONE);
        viewHolder.approveEventView.setVisibility(View.GONE);
    }

    protected void stylePendingApproval(ViewHolder viewHolder) {
        viewHolder.timeRangeView.setBackgroundResource(R.drawable.pending_approval_timeslot_background);
        viewHolder.timeRangeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        viewHolder.enterWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyInWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyMineView.setVisibility(View.GONE);
        viewHolder.pendingConfirmationView.setVisibility(View.GONE);
        viewHolder.pendingApprovalView.setVisibility(View.VISIBLE);
        viewHolder.occupiedBySomeoneView.setVisibility(View.GONE);

        // The approve button appears only for users with admin rights on the Calendars feature.
        if(userContext.isAdmin(Feature.Calendars))
            viewHolder.approveEventView.setVisibility(View.VISIBLE);
        else
            viewHolder.approveEventView.setVisibility(View.GONE);
    }

    protected void styleWaitingQueue(ViewHolder viewHolder) {
        viewHolder.timeRangeView.setBackgroundResource(R.drawable.already_in_queue_timeslot_background);
        viewHolder.timeRangeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        viewHolder.enterWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyInWaitingQueueView.setVisibility(View.VISIBLE);
        viewHolder.alreadyMineView.setVisibility(View.GONE);
        viewHolder.pendingConfirmationView.setVisibility(View.GONE);
        viewHolder.pendingApprovalView.setVisibility(View.GONE);
        viewHolder.occupiedBySomeoneView.setVisibility(View.GONE);
        viewHolder.approveEventView.setVisibility(View.GONE);
    }

    protected void stylePendingConfirmation(ViewHolder viewHolder) {
        viewHolder.timeRangeView.setBackgroundResource(R.drawable.pending_confirmation_timeslot_background);
        viewHolder.timeRangeView.setTextColor(Color.WHITE);
        viewHolder.enterWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyInWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyMineView.setVisibility(View.GONE);
        viewHolder.pendingConfirmationView.setVisibility(View.VISIBLE);
        viewHolder.pendingApprovalView.setVisibility(View.GONE);
        viewHolder.occupiedBySomeoneView.setVisibility(View.GONE);
        viewHolder.approveEventView.setVisibility(View.GONE);
    }

    /**
     * The only style that offers joining the waiting queue, and the only one that names who
     * occupies the slot.
     */
    protected void styleOccupied(ViewHolder viewHolder, TimeSlotItem item) {
        viewHolder.timeRangeView.setBackgroundResource(R.drawable.occupied_timeslot_background);
        viewHolder.timeRangeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.solmetia_grey_600, null));
        viewHolder.enterWaitingQueueView.setVisibility(View.VISIBLE);
        viewHolder.alreadyInWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyMineView.setVisibility(View.GONE);
        viewHolder.pendingConfirmationView.setVisibility(View.GONE);
        viewHolder.pendingApprovalView.setVisibility(View.GONE);
        viewHolder.occupiedBySomeoneView.setVisibility(View.VISIBLE);
        viewHolder.approveEventView.setVisibility(View.GONE);

        // An empty property description hides the occupant label even with showProperty on; its
        // text is still set below.
        String userProperty = item.getEvent().propertyDescription;
        if(userProperty.equals(""))
            viewHolder.occupiedBySomeoneView.setVisibility(View.GONE);
        // With showProperty on, String.format fills the occupied_by_ template with the property
        // description; otherwise the plain occupied string is used.
        String occupiedBy = showProperty ? String.format(context.getString(R.string.occupied_by_), userProperty) : context.getString(R.string.occupied);
        viewHolder.occupiedBySomeoneView.setText(occupiedBy);
    }

    protected void styleAvailable(ViewHolder viewHolder) {
        viewHolder.timeRangeView.setBackgroundResource(R.drawable.available_timeslot_background);
        viewHolder.timeRangeView.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.solmetia_battleship_grey, null));
        viewHolder.enterWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyInWaitingQueueView.setVisibility(View.GONE);
        viewHolder.alreadyMineView.setVisibility(View.GONE);
        viewHolder.pendingConfirmationView.setVisibility(View.GONE);
        viewHolder.pendingApprovalView.setVisibility(View.GONE);
        viewHolder.occupiedBySomeoneView.setVisibility(View.GONE);
        viewHolder.approveEventView.setVisibility(View.GONE);
    }

    private void setTimeSlotPrice(ViewHolder viewHolder, TimeSlotItem timeSlotItem) {
        viewHolder.priceView.setText(getFormattedPrice(timeSlotItem.getSlot().price));
    }

    /**
     * Exactly zero shows the free label. Any other value is formatted as currency for the device's
     * default locale, so 50.0 reads "$50.00" under US English.
     */
    private String getFormattedPrice(Double price) {
        if (price == 0) {
            return context.getString(R.string.price_free_slot);
        }
        return NumberFormat.getCurrencyInstance(Locale.getDefault()).format(price);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must be set before any row is tapped, because onClick calls it without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Callbacks for the four tappable views of a row. Each receives the tapped view, the adapter
     * position and the item at that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, TimeSlotItem item);
        void onEnterWaitingQueue(View view, int position, TimeSlotItem item);
        void onWaitingQueue(View view, int position, TimeSlotItem item);
        void onApproveEventClick(View view, int position, TimeSlotItem item);
    }

    /**
     * Holds the row's views, which are found once when the row is created, and acts as the click
     * listener for four of them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView priceView;
        public TextView timeRangeView;
        public TextView alreadyInWaitingQueueView;
        public TextView alreadyMineView;
        public TextView pendingConfirmationView;
        public TextView pendingApprovalView;
        public TextView occupiedBySomeoneView;
        public Button enterWaitingQueueView;
        public Button approveEventView;
        public View dividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.timeRangeView = (TextView) itemView.findViewById(R.id.time_range);
            this.priceView = (TextView) itemView.findViewById(R.id.price_text);
            this.alreadyInWaitingQueueView = (TextView) itemView.findViewById(R.id.already_in_waiting_queue);
            this.alreadyMineView = (TextView) itemView.findViewById(R.id.already_mine);
            this.pendingConfirmationView = (TextView) itemView.findViewById(R.id.pending_confirmation);
            this.pendingApprovalView = (TextView) itemView.findViewById(R.id.pending_approval);
            this.occupiedBySomeoneView = (TextView) itemView.findViewById(R.id.occupied_someone);
            this.enterWaitingQueueView = (Button) itemView.findViewById(R.id.enter_waiting_queue);
            this.approveEventView = (Button) itemView.findViewById(R.id.approve_event);
            this.dividerView = itemView.findViewById(R.id.divider_line);
            // Only these four views take taps; the other badges only display state.
            this.timeRangeView.setOnClickListener(this);
            this.enterWaitingQueueView.setOnClickListener(this);
            this.alreadyInWaitingQueueView.setOnClickListener(this);
            this.approveEventView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A row that was removed or not yet laid out reports NO_POSITION, and ignoring the tap
            // avoids indexing items with -1.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // The tapped view is matched by identity to choose the callback. The position is read
            // fresh for each call, and the item comes from the current list.
            if (v == enterWaitingQueueView) {
                onItemClickListener.onEnterWaitingQueue(v, getAdapterPosition(), items.get(getAdapterPosition()));
            } else if (v == timeRangeView) {
                onItemClickListener.onItemClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
            } else if (v == alreadyInWaitingQueueView) {
                onItemClickListener.onWaitingQueue(v, getAdapterPosition(), items.get(getAdapterPosition()));
            } else if (v == approveEventView) {
                onItemClickListener.onApproveEventClick(v, getAdapterPosition(), items.get(getAdapterPosition()));
            }

        }
    }
}
