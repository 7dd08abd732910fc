/*
 * Shows one day of a facility's calendar as a vertical list that merges the configured time slots
 * with the facility's events, and opens the matching screen when a row is tapped.
 * createTimeSlotItems builds the sorted list from currentDay, currentFacility and the shared
 * facilityEvents list. Each screen's result handler or the background approval changes
 * facilityEvents first and then rebuilds the list, so any new change has to reach that list before
 * the rebuild runs. Where a tap leads depends on whether the slot is free, whether the booking is
 * the user's own, the date flag and the user's Calendars clearance.
 */
package br.welvora.app.calendar.timeslot;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.CalendarUtility;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.calendar.booking.event.EditEventActivity;
import br.welvora.app.calendar.booking.event.EditEventActivity_;
import br.welvora.app.calendar.booking.event.NewEventActivity;
import br.welvora.app.calendar.booking.event.NewEventActivity_;
import br.welvora.app.calendar.booking.waiting.queue.ConfirmEventActivity;
import br.welvora.app.calendar.booking.waiting.queue.ConfirmEventActivity_;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.rest.entities.TimeSlotJson;
import br.welvora.app.util.DateFormatter;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Permission;
import io.solmetia.core.util.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpStatusCodeException;

@EFragment(R.layout.fragment_calendar_day)
public class TimeSlotSelectionFragment extends SCFragment {

    /**
     * Keys for the fragment arguments; EXTRA_DATE and EXTRA_FACILITY are also used as extra names
     * for NewEventActivity, and CREATED_EVENT names both the extra read from that screen's result
     * and the extra handed back to the host activity.
     */
    public static final String EXTRA_EVENTS = "EXTRA_EVENTS";
    public static final String EXTRA_FACILITY = "EXTRA_FACILITY";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String IS_DISABLED_DATE = "IS_DISABLED_DATE";
    public static final String CREATED_EVENT = "CREATED_EVENT";

    @Bean
    RestCatalog restCatalog;
    /**
     * Starts as the argument, then the previous/next day buttons overwrite it; the header and the
     * list are rebuilt from it.
     */
    @FragmentArg(EXTRA_DATE)
    Date currentDay;
    @FragmentArg(EXTRA_FACILITY)
    FacilityJson currentFacility;
    /**
     * Read by every list rebuild and changed in place by the result handlers and approval; only
     * events on currentDay are shown, so it may hold events of other days.
     */
    @FragmentArg(EXTRA_EVENTS)
    ArrayList<EventJson> facilityEvents;
    /**
     * Keeps its argument value when the user moves to another day with the day buttons.
     */
    @FragmentArg(IS_DISABLED_DATE)
    boolean isDisabledDate;
    @ViewById(R.id.month_year_text)
    TextView monthYearText;
    @ViewById(R.id.day_text)
    TextView dayText;
    @ViewById(R.id.weekday_text)
    TextView weekDayText;
    @ViewById(android.R.id.list)
    RecyclerView recyclerView;
    /**
     * Replaced by a new adapter each time setupTimeSlotAdapter runs, including on every day
     * change.
     */
    TimeSlotRecyclerViewAdapter recyclerAdapter = null;

    /**
     * SimpleDateFormat holds mutable state, so each thread gets its own instance; the fixed zone
     * means event hours are read in that zone whatever the device zone is.
     */
    private static final ThreadLocal<SimpleDateFormat> hourMinuteFormatter = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
            return simpleDateFormat;
        }
    };

    /**
     * The last sorted list handed to the adapter; replaced on every rebuild.
     */
    private ArrayList<TimeSlotItem> availableSlots;


    @AfterViews
    protected void setupCurrentDayText() {
        // Header texts follow currentDay; refreshUi calls this again after a day change.
        dayText.setText(Time.INSTANCE.getDay(currentDay));
        weekDayText.setText(Time.INSTANCE.getDayName(currentDay));
        monthYearText.setText(Time.INSTANCE.getMonthAndYear(currentDay));
    }

    @AfterViews
    protected void setupTimeSlotAdapter() {

        availableSlots = createTimeSlotItems();
        // Without a facility, event details are treated as shown to everyone.
        boolean showEventPropertyForEveryone = currentFacility == null || currentFacility.showEventPropertyForEveryone;
        recyclerAdapter = new TimeSlotRecyclerViewAdapter(getActivity(), showEventPropertyForEveryone);
        recyclerAdapter.setItems(availableSlots);

        recyclerAdapter.setOnItemClickListener(new TimeSlotRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TimeSlotItem obj) {

                //a slot is available
                if (obj.isAvailable()) {
                    // A free slot opens the new-event screen, except on a disabled date for users
                    // without Calendars ADMIN clearance, who get a toast instead.
                    if (isDisabledDate && !getUserContext().currentUserHasClearance(Feature.Calendars, Permission.ADMIN))
                        Toast.makeText(getActivity(), R.string.invalid_timeslot_selection, Toast.LENGTH_LONG).show();
                    else
                        startNewEventActivity(obj);
                }
                //occupied by another user's event
                else if (!obj.isBookedForMe() && !getUserContext().currentUserHasClearance(Feature.Calendars, Permission.ADMIN)) {
                    // Another user's booking, seen by a user without ADMIN clearance; nothing
                    // happens when the row carries no event.
                    if (obj.getEvent() != null) {

                        // Checked in order: disabled date blocks the queue, admins and lobbymen
                        // see details, other users see details only if the facility shows event
                        // properties, otherwise they go to the waiting queue.
                        if (isDisabledDate)
                            Toast.makeText(getActivity(), R.string.invalid_waiting_queue_in_past, Toast.LENGTH_LONG).show();
                        //show admin/lobby-man details or ask to enter queue
                        else if (getUserContext().isAdmin(Feature.Calendars) || getUserContext().isLobbyman(Feature.Calendars)) {

                            EventJson bookedEvent = obj.getEvent();
                            // The slot's price is copied onto the event so the details screen
                            // shows it; for event-only rows this may be -1 when getSlotPrice found
                            // no matching configured slot.
                            bookedEvent.price = obj.getSlot().price;
                            startBookingDetailsActivity(bookedEvent);

                        }
                        else {
                            //verify if the event details are shown to everyone
                            if (currentFacility.showEventPropertyForEveryone) {
                                EventJson bookedEvent = obj.getEvent();
                                bookedEvent.price = obj.getSlot().price;
                                startBookingDetailsActivity(bookedEvent);
                            }
                            else startWaitingQueueActivity(obj.getEvent());
                        }
                    }
                }
                //slot booked for the current user, or user is admin
                else {
                    // Reached for the user's own booking and for any booked row when the user has
                    // ADMIN clearance.
                    EventJson booking = obj.getEvent();
                    //verify if event needs confirmation
                    if (obj.getEvent().pendingConfirmation) startConfirmEventActivity(booking);
                    //show this booking details
                    else {
                        booking.price = obj.getSlot().price;
                        startBookingDetailsActivity(booking);
                    }
                }
            }

            @Override
            public void onEnterWaitingQueue(View view, int position, TimeSlotItem obj) {
                startWaitingQueueActivity(obj.getEvent());
            }

            @Override
            public void onWaitingQueue(View view, int position, TimeSlotItem obj) {
                startWaitingQueueActivity(obj.getEvent());
            }

            @Override
            public void onApproveEventClick(View view, int position, TimeSlotItem obj) {
                approveEvent(obj.getEvent());
            }
        });

        // A vertical, non-reversed list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(recyclerAdapter);
    }

    protected void startConfirmEventActivity(EventJson event) {
        ConfirmEventActivity_.intent(this)
                .extra("EXTRA_BOOKING", event)
                .startForResult(ConfirmEventActivity.CONFIRM_EVENT);
    }

    protected void startWaitingQueueActivity(EventJson event) {
        WaitingQueueActivity_.intent(this)
                .extra("EXTRA_BOOKING", event)
                .startForResult(WaitingQueueActivity.EDIT_QUEUE);
    }

    protected void startNewEventActivity(TimeSlotItem item) {
        NewEventActivity_.intent(this)
                .extra("EXTRA_TIMESLOT", item)
                .extra(EXTRA_DATE, currentDay)
                .extra(EXTRA_FACILITY, currentFacility)
                .startForResult(NewEventActivity.NEW_EVENT);
    }

    /**
     * Details open with request code 2, so their result reaches both onEventEdited and
     * onLeaveQueue; a Booking that is not an EventJson only shows a toast.
     */
    private void startBookingDetailsActivity(Booking obj) {
        if (obj instanceof EventJson) {
            EditEventActivity_.intent(this)
                    .extra("EXTRA_EVENT", obj)
                    .startForResult(2);
        } else {
            Toast.makeText(getActivity(), "Opaaa, não está implementado...", Toast.LENGTH_LONG).show();
        }
    }

    @Background
    protected void approveEvent(EventJson event) {
        try {
            EventJson result = restCatalog.getEventService().approveEvent(event.getEventId());
            if (result.approvedByAdmin) {
                updateAvailableSlots(result);
            } else {
                showMessage(getString(R.string.event_approve_error));
            }
        } catch (HttpStatusCodeException e) {
            showMessage(e.getResponseBodyAsString());
        }
    }

    private void updateAvailableSlots(final EventJson event) {
        // The fragment may have been detached while the request ran. In that case the list is
        // left as it was.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // update list
                    int index = -1;
                    // Matches by id, unlike the result handlers, which match through EventJson
                    // equality; if no id matches, the list is unchanged but is still rebuilt.
                    for (EventJson item : facilityEvents) {
                        if (item.id.equals(event.id)) {
                            index = facilityEvents.indexOf(item);
                            break;
                        }
                    }

                    if (index != -1) {
                        facilityEvents.set(index, event);
                    }
                    // notificar o adapter
                    availableSlots = createTimeSlotItems();
                    recyclerAdapter.setItems(availableSlots);
                }
            });
        }
    }

    @OnActivityResult(ConfirmEventActivity.CONFIRM_EVENT)
    public void onEventConfirmed(int resultCode, @OnActivityResult.Extra("EDITED_EVENT") EventJson editedEvent, @OnActivityResult.Extra("EXECUTED_ACTION") int executedAction) {

        // Confirmation results go through exactly the same path as edit results.
        onEventEdited(resultCode, editedEvent, executedAction);
    }

    @OnActivityResult(2)
    public void onEventEdited(int resultCode, @OnActivityResult.Extra("EDITED_EVENT") EventJson editedEvent, @OnActivityResult.Extra("EXECUTED_ACTION") int executedAction) {
        // Any result other than RESULT_OK leaves the events and the list untouched.
        if (resultCode == Activity.RESULT_OK) {

            // UPDATED replaces the edited event and action 4 removes it. Both find it through
            // EventJson equality, not by id.
            if (executedAction == EditEventActivity.UPDATED) {
                int index = facilityEvents.indexOf(editedEvent);
                facilityEvents.set(index, editedEvent);
            } else if (executedAction == 4)
                facilityEvents.remove(editedEvent);
            // Rebuilds from the changed facilityEvents, so the new adapter contents reflect the
            // update or removal.
            availableSlots = createTimeSlotItems();
            recyclerAdapter.setItems(availableSlots);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shares request code 2 with onEventEdited, so both handlers run for the same result.
     * LEAVE_QUEUE closes the host screen.
     */
    @OnActivityResult(2)
    protected void onLeaveQueue(int resultCode) {
        // Here LEAVE_QUEUE is compared with the result code itself, not with an extra; finishing
        // the host activity closes the whole day screen.
        if (resultCode == WaitingQueueActivity.LEAVE_QUEUE && getActivity() != null) {
            getActivity().finish();
        }
    }

    @OnActivityResult(NewEventActivity.NEW_EVENT)
    protected void onEventCreated(int resultCode, @OnActivityResult.Extra(CREATED_EVENT) EventJson createdEvent) {
        if (resultCode == Activity.RESULT_OK) {
            // The new event joins the shared list so the rebuild below places it in its slot.
            facilityEvents.add(createdEvent);

            // Tells the host activity's caller about the new event; each creation overwrites the
            // previous result, so only the latest event is returned.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(CREATED_EVENT, createdEvent));
            availableSlots = createTimeSlotItems();
            recyclerAdapter.setItems(availableSlots);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @OnActivityResult(WaitingQueueActivity.EDIT_QUEUE)
    protected void onEnterEventQueue(int resultCode, @OnActivityResult.Extra("IN_QUEUE_OF") EventJson editedEvent) {
        if (resultCode == Activity.RESULT_OK) {
            int index = facilityEvents.indexOf(editedEvent);
            // Puts the user at the end of the queue: with waitingQueueSize 3 the position becomes
            // 4. The value is computed here from the returned event.
            editedEvent.myQueuePosition = editedEvent.waitingQueueSize + 1;

            facilityEvents.set(index, editedEvent);
            availableSlots = createTimeSlotItems();
            recyclerAdapter.setItems(availableSlots);
            recyclerAdapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.previous_day)
    protected void onPreviousDayButtonClicked() {
        // The calendar uses the device's default zone; adding -1 on the first of a month gives the
        // last day of the previous month, so month and year rollover are handled.
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(currentDay);
        gregCal.add(Calendar.DATE, -1);
        currentDay = gregCal.getTime();
        refreshUi();
    }

    @Click(R.id.next_day)
    protected void onNextDayButtonClicked() {
        GregorianCalendar gregCal = new GregorianCalendar();
        gregCal.setTime(currentDay);
        gregCal.add(Calendar.DATE, 1);
        currentDay = gregCal.getTime();
        refreshUi();
    }

    /**
     * Only the adapter and header are rebuilt; facilityEvents is not reloaded, so another day
     * shows only events already in that list.
     */
    private void refreshUi() {
        setupTimeSlotAdapter();
        setupCurrentDayText();
    }


    private ArrayList<TimeSlotItem> createTimeSlotItems() {
        ArrayList<TimeSlotItem> slotsList;
        //se tiver timeslots para essa facility usa os slots, senão apenas os eventos
        if (currentFacility.timeSlots.size() > 0 || currentFacility.daysSlots.size() > 0) slotsList = createSlotsForTimeSlots();
        else slotsList = createSlotsForEvents();
        // The order comes from TimeSlotItem's natural ordering, so event rows and empty slot rows
        // end up interleaved.
        Collections.sort(slotsList);
        return slotsList;
    }

    private ArrayList<TimeSlotItem> createSlotsForEvents() {
        ArrayList<TimeSlotItem> facilityOrganizedSlots = new ArrayList<>();
        // Iterates over a copy of facilityEvents rather than the shared list itself.
        ArrayList<EventJson> events = new ArrayList<>(this.facilityEvents);
        for (EventJson event : events) {
            if (eventIsInCurrentDay(event)) {
                TimeSlotItem tsi = new TimeSlotItem(event, getUserContext());
                // Event rows take the price of the configured slot with the same start and end; -1
                // when none matches.
                tsi.getSlot().price = getSlotPrice(tsi);
                facilityOrganizedSlots.add(tsi);
            }
        }
        return facilityOrganizedSlots;
    }

    private double getSlotPrice(TimeSlotItem tsi) {
        // getSlotsForDate receives both the date and its day-month text from DateFormatter to pick
        // the slots for this day.
        DateFormatter formatter = new DateFormatter(getContext());
        String dayMonth = formatter.getDayMonth(currentDay);
        List<TimeSlotJson> slots = currentFacility.getSlotsForDate(currentDay, dayMonth);
        // A slot matches only when both startTime and endTime strings equal the row's; the first
        // match wins.
        for (int i = 0; i < slots.size(); i++) {
            //se achou o slot, retorna o preço
            if (slots.get(i).startTime.equals(tsi.getSlot().startTime) &&
            slots.get(i).endTime.equals(tsi.getSlot().endTime)) return slots.get(i).price;
        }
        //se não achou, retorna -1
        return -1;
    }

    private ArrayList<TimeSlotItem> createSlotsForTimeSlots() {
        // Starts from the event rows, then adds an empty row for each configured slot that no
        // event overlaps, so a slot covered even partly by an event is shown only through that
        // event.
        ArrayList<TimeSlotItem> facilityOrganizedSlots = createSlotsForEvents();

        DateFormatter formatter = new DateFormatter(getContext());
        String dayMonth = formatter.getDayMonth(currentDay);
        List<TimeSlotJson> slots = currentFacility.getSlotsForDate(currentDay, dayMonth);

        for (TimeSlotJson timeSlot : slots) {
            EventJson event = findEventInSlot(timeSlot);
            //se não encontrou um evento dentro do slot, adiciona o slot vazio
            if (event == null) {
                facilityOrganizedSlots.add(new TimeSlotItem(timeSlot, getUserContext()));
            }

        }
        return facilityOrganizedSlots;
    }

    private EventJson findEventInSlot(TimeSlotJson timeSlot) {

        //horários convertidos em total de minutos do dia
        int slotStart = CalendarUtility.stringTimeToIntMinutes(timeSlot.startTime);

        //se o do fim for menor adiciona um dia inteiro em minutos
        int slotEnd = CalendarUtility.stringTimeToIntMinutes(timeSlot.endTime);
        // An overnight slot such as 22:00–02:00 gives 1320 and 120; the end becomes 120 + 1440 =
        // 1560, so the range stays increasing.
        if (slotEnd < slotStart) slotEnd = addOneDayInMinutes(slotEnd);

        EventJson eventInSlot = null;
        for (EventJson event : new ArrayList<>(facilityEvents)) {
            //verifica se é do mesmo dia o evento e se está dentro do slot
            if (event != null && eventIsInCurrentDay(event) && eventWithinTimeSlot(slotStart, slotEnd, event)) eventInSlot = event;
        }
        return eventInSlot;
    }

    private boolean eventIsInCurrentDay(EventJson event) {
        // Compares the event's start with currentDay, so an overnight event belongs to the day it
        // starts on.
        return CalendarUtility.eventsInSameDay(event.start, this.currentDay);
    }

    private boolean eventWithinTimeSlot(int slotStart, int slotEnd, EventJson iterationEvent) {

        // Only the hour and minute in the formatter's zone are kept; the date part is dropped,
        // which is why same-day filtering happens beforehand.
        int eventStart = CalendarUtility.stringTimeToIntMinutes(fullDateToHHMM(iterationEvent.start));
        int eventEnd = CalendarUtility.stringTimeToIntMinutes(fullDateToHHMM(iterationEvent.end));


        //se o fim do evento for menor que o inicio do evento significa que o fim do evento é do dia seguinte
        if (eventEnd < eventStart ) eventEnd = addOneDayInMinutes(eventEnd);

        // A strict overlap test: slot 600–660 and event 660–720 give 600 < 720 true but 660 > 660
        // false, so events that only touch the slot's edge do not occupy it.
        return slotStart < eventEnd && slotEnd > eventStart;
    }

    private String fullDateToHHMM(Date full) {
        return hourMinuteFormatter.get().format(full);
    }

    //soma um dia inteiro em minutos
    private int addOneDayInMinutes(int slotEnd) {
        // 24 × 60 = 1440 minutes are added, moving an end time into the next day.
        return (slotEnd + 24 * 60);
    }

}
