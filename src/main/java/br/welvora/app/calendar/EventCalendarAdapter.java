/*
 * Caldroid grid adapter that draws each month-day cell: its text style comes from the disabled,
 * selected and today state, and its background and up to four dots summarise the events that start
 * on that day. Events are kept in a Vector copy that refreshEventList replaces. getView filters
 * them by calendar day in the America/Sao_Paulo zone, then helper predicates check per-event flags
 * and TimeSlotItem ownership against the current UserContext. A day whose event count equals the
 * facility's time-slot count is drawn as full. Disabled days come from minDate together with the
 * parent's maxDateTime and disableDates.
 */
package br.welvora.app.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.calendar.timeslot.TimeSlotItem;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.widget.SCCalendarFragment;

import com.google.common.base.Optional;
import com.roomorama.caldroid.CaldroidGridAdapter;

import hirondelle.date4j.DateTime;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.UserContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Vector;

public class EventCalendarAdapter extends CaldroidGridAdapter
{

    /**
     * Holds a copy, so later changes to the caller's list do not show up here; getView replaces a
     * null list with an empty one.
     */
    private Vector<EventJson> eventList = null;
    private DateTime minDate;

    private FacilityJson currentFacility;
    private SCCalendarFragment calendarFragment;
    /**
     * All day matching uses this zone whatever the device's zone is.
     */
    private TimeZone brazilTimeZone = TimeZone.getTimeZone("America/Sao_Paulo");

    public static final String EVENT_LIST = "eventList";

    // Constructor
    public EventCalendarAdapter(Context context, int month, int year,
                                HashMap<String, Object> caldroidData,
                                HashMap<String, Object> extraData,
                                ArrayList<EventJson> eventList,
                                DateTime minDate,
                                FacilityJson currentFacility) {
        super(context, month, year, caldroidData, extraData);
        this.minDate = minDate;
        this.currentFacility = currentFacility;
        // new Vector<>(list) throws NullPointerException on a null list, so callers must pass a
        // list, even an empty one.
        this.eventList = new Vector<>(eventList);
    }

    /**
     * An absent Optional keeps the current events; a present one replaces them wholesale. Nothing
     * here redraws the grid.
     */
    public void refreshEventList(Optional<ArrayList<EventJson>> eventList) {
        if (eventList.isPresent()) {
            this.eventList = new Vector<>();
            this.eventList.addAll(eventList.get());
        }
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Recycled cells are reused, so every style below must be set explicitly each time or it
        // leaks from the previous day.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.month_list_item, null);
        }

        TextView cellView = (TextView) convertView.findViewById(R.id.calendar_tv);
        View myEventDot      = convertView.findViewById(R.id.my_event_dot);
        View inQueueDot      = convertView.findViewById(R.id.in_queue_dot);
        View pendingApprovalDot     = convertView.findViewById(R.id.pending_approval_dot);
        View pendingConfirmationDot = convertView.findViewById(R.id.pending_confirmation_dot);

        // Normal styling is applied only when the day is neither disabled nor selected.
        boolean shouldResetDisabledView = true;
        boolean shouldResetSelectedView = true;

        // Default text color and typeface for every cell
        cellView.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_battleship_grey, null));
        cellView.setTypeface(null, Typeface.NORMAL);


        DateTime dateTime = this.datetimeList.get(position);
        if (dateTime.getMonth() != month) {
            cellView.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_battleship_grey, null));
        }

        // Customize for disabled dates and date outside min/max dates
        if (isDisabledDate(dateTime)) {
            styleDisabledDay(cellView, dateTime);
            shouldResetDisabledView = false;
        }

        // Customize for selected dates
        if ( isSelectedDate(dateTime) ) {
            styleSelectedDate(cellView);
            shouldResetSelectedView = false;
        }

        // Reset to normal state
        if (shouldResetToNormalState(shouldResetDisabledView, shouldResetSelectedView)) {
            styleNormalState(cellView, dateTime);
        }

        cellView.setText(dateTime.getDay().toString());

        // Set custom color if required
        setCustomResources(dateTime, cellView, cellView);

        // Only the year and day-of-year are set, so the hour and minutes stay at the current
        // moment; the cell's date therefore has to be compared by day, not by instant.
        Calendar event_date = new GregorianCalendar(brazilTimeZone);
        event_date.set(GregorianCalendar.YEAR,dateTime.getYear());
        event_date.set(GregorianCalendar.DAY_OF_YEAR,dateTime.getDayOfYear());

        if(eventList == null)
            eventList = new Vector<>();

        ArrayList<EventJson> eventItems = getCurrentDateEvents(event_date);

        // Clears the background and hides every dot before deciding, because a recycled view may
        // still show the indicators of another day.
        cellView.setBackgroundResource(R.drawable.item_empty_circle);
        pendingConfirmationDot.setVisibility(View.GONE);
        myEventDot.setVisibility(View.GONE);
        inQueueDot.setVisibility(View.GONE);
        pendingApprovalDot.setVisibility(View.GONE);

        if (eventItems.size() > 0) {

            // For example, 3 events against a facility with 3 time slots gives the full
            // background, while 2 of 3 gives the event background; currentFacility must be
            // non-null whenever a day has events.
            if (currentFacility.timeSlots != null && eventItems.size() == currentFacility.timeSlots.size() && !eventItems.isEmpty()) {
                cellView.setBackgroundResource(R.drawable.day_full_background);
                cellView.setTextColor(resources.getColor(R.color.full_day));
            } else {
                cellView.setBackgroundResource(R.drawable.day_with_event_background);
            }

            if (anyEventPendingConfirmation(eventItems)) {
                pendingConfirmationDot.setVisibility(View.VISIBLE);
            } else {
                pendingConfirmationDot.setVisibility(View.GONE);
            }

            if (pendingAnyApproval(eventItems)) {
                pendingApprovalDot.setVisibility(View.VISIBLE);
            } else {
                pendingApprovalDot.setVisibility(View.GONE);
            }

            if (anyEventIsMine(eventItems)) {
                myEventDot.setVisibility(View.VISIBLE);
            } else {
                myEventDot.setVisibility(View.GONE);
            }

            if (amIinAnyQueue(eventItems)) {
                inQueueDot.setVisibility(View.VISIBLE);
            } else {
                inQueueDot.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * True when an event booked for or created by the current user still awaits confirmation;
     * anyEventIsMine tests the same ownership with confirmation done, so one day can show both
     * dots.
     */
    private boolean anyEventPendingConfirmation(ArrayList<EventJson> eventItems) {
        if (eventItems != null) {
            for (EventJson eventJson : eventItems) {

                TimeSlotItem eventSlot = new TimeSlotItem(eventJson, UserContext.get(context));
                if (eventSlot.isBookedForMe() || eventSlot.isCreatedByMe()) {
                    if (eventJson.pendingConfirmation) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Relies only on the per-event amIInWaitingQueue flag and not on ownership.
     */
    private boolean amIinAnyQueue(ArrayList<EventJson> eventItems) {
        if (eventItems != null) {
            for (EventJson eventJson : eventItems) {
                if (eventJson.amIInWaitingQueue)
                    return true;
            }
        }
        return false;
    }

    /**
     * An unapproved event counts on any event for a Calendars admin, but for other users only when
     * it is booked for them.
     */
    private boolean pendingAnyApproval(ArrayList<EventJson> eventItems) {
        UserContext user  = UserContext.get(context);
        if (eventItems != null) {
            for (EventJson eventJson: eventItems) {
                TimeSlotItem  eventSlot = new TimeSlotItem(eventJson, UserContext.get(context));
                if (!(eventJson.approvedByAdmin) && (user.isAdmin(Feature.Calendars) || eventSlot.isBookedForMe()))
                    return true;
            }
        }
        return false;
    }

    private boolean anyEventIsMine(ArrayList<EventJson> eventItems) {
        if (eventItems != null) {
            for (EventJson eventJson : eventItems) {

                TimeSlotItem eventSlot = new TimeSlotItem(eventJson, UserContext.get(context));
                if (eventSlot.isBookedForMe() || eventSlot.isCreatedByMe()) {
                    if (!eventJson.pendingConfirmation)
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the typeface in both branches so a bold "today" cell does not stay bold after reuse.
     */
    private void styleNormalState(TextView cellView, DateTime dateTime) {
        cellView.setTextColor(ResourcesCompat.getColor(resources, R.color.solmetia_battleship_grey, null));

        // Highlight today in bold
        if  (dateTime.equals(getToday())) {
            cellView.setTypeface(null, Typeface.BOLD);
        } else {
            cellView.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void styleSelectedDate(TextView cellView) {
            cellView.setBackgroundColor(resources
                    .getColor(R.color.caldroid_sky_blue));
            cellView.setTextColor(context.getResources().getColor(R.color.title_item_list));
    }

    /**
     * Membership is looked up in the parent's selectedDatesMap, keyed by DateTime.
     */
    private boolean isSelectedDate(DateTime dateTime) {
        return selectedDates != null
                && selectedDatesMap.containsKey(dateTime);
    }

    /**
     * Checks minDate, then maxDateTime, then the disabled map; lt and gt are strict, so minDate
     * and maxDateTime themselves stay enabled.
     */
    private boolean isDisabledDate(DateTime dateTime) {
        if (minDate != null && dateTime.lt(minDate)) {
            return true;
        } else if (maxDateTime != null && dateTime.gt(maxDateTime)) {
            return true;
        } else if (disableDates != null && disableDatesMap.containsKey(dateTime)) {
            return true;
        }
        return false;
    }

    /**
     * Today keeps its bold face even when disabled; other disabled days keep the typeface set
     * earlier in getView.
     */
    private void styleDisabledDay(TextView cellView, DateTime dateTime) {
        // Customize for disabled dates and date outside min/max dates
            cellView.setTextColor(resources.getColor(R.color.disabled_day));
            if (dateTime.equals(getToday())) {
                cellView.setTypeface(null, Typeface.BOLD);
            }
    }

    /**
     * Scans every event for every cell, converting each start into the Sao Paulo zone; an event
     * with a null start would fail here.
     */
    private ArrayList<EventJson> getCurrentDateEvents(Calendar event_date) {
        ArrayList<EventJson> eventItems = new ArrayList<>();
        for (EventJson event: eventList) {
            Calendar calendar = new GregorianCalendar(brazilTimeZone);
            calendar.setTime(event.start);
            if (CalendarUtility.isSameDay(calendar, event_date)) {
                eventItems.add(event);
            }
        }
        return eventItems;
    }

    private boolean shouldResetToNormalState(boolean shouldResetDisabledView, boolean shouldResetSelectedView) {
        return shouldResetDisabledView && shouldResetSelectedView;
    }

}
