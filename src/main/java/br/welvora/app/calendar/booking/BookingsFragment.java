/*
 * Lists the current user's events and waiting queue positions as one list sorted by start date,
 * and opens the matching screen when a row is tapped. Loading fetches both collections, wraps them
 * in a BookingRecyclerViewAdapter and hides the progress bar. The zero-data view uses the bookings
 * preset, and its action posts NewBookingEvent on the bus. Results from the edit and confirm
 * screens either update the changed event in place or remove it, re-running the zero-data setup
 * after each removal.
 */
package br.welvora.app.calendar.booking;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ProgressBar;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.calendar.booking.event.EditEventActivity;
import br.welvora.app.calendar.booking.event.EditEventActivity_;
import br.welvora.app.calendar.booking.waiting.queue.ConfirmEventActivity;
import br.welvora.app.calendar.booking.waiting.queue.ConfirmEventActivity_;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity_;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueuePositionJson;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.services.EventService;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_bookings)
public class BookingsFragment extends SCListFragment {
    @ViewById(android.R.id.progress)
    ProgressBar progressView;

    @Override
    protected SCZeroDataView.Data getZeroDataData() {
        return SCZeroDataView.Data.BOOKINGS;
    }

    /**
     * A failed fetch is logged and yields an adapter over an empty list rather than propagating.
     * The error dialog is shown only while the fragment is attached. The progress bar is hidden
     * whether or not the fetch succeeds.
     */
    @Override
    protected SCRecyclerAdapter getPopulatedAdapter() {
        ArrayList<Booking> bookings = new ArrayList<>();
        try {
            bookings = getBookings();
            onCurrentUserBookingsFetched();
        } catch (Throwable t) {
            if (isAdded()) {
                showMessage(getString(R.string.error_retrieving_bookings), R.string.title_error);
            }
            getRemoteLogger().logException(t);
            onCurrentUserBookingsFetched();
        }

        return new BookingRecyclerViewAdapter(getContext(), bookings, getUserContext());
    }

    /**
     * The annotations run this on the UI thread and skip it once the view is destroyed. That lets
     * getPopulatedAdapter call it from the loading thread on both the success and failure paths.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void onCurrentUserBookingsFetched() {
        progressView.setVisibility(View.GONE);
    }

    @NonNull
    private ArrayList<Booking> getBookings() {
        EventService eventService = serviceCatalog.getEventService();
        List<EventJson> userEvents = eventService.getCurrentUserEvents();
        List<WaitingQueuePositionJson> userPositionsOnQueue = eventService.getCurrentUserPositions();

        ArrayList<Booking> bookings = new ArrayList<>();
        if (userEvents != null) {
            bookings.addAll(userEvents);
        }
        if (userPositionsOnQueue != null) {
            bookings.addAll(userPositionsOnQueue);
        }
        Collections.sort(bookings);
        return bookings;
    }

    @Override
    protected void loadNextPage(int currentNumberOfPages, SCRecyclerAdapter adapter) {
        // do nothing because we are not paging
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        // The adapter hands back the booking itself, so the click handler needs no index lookup.
        return new RecyclerItemClickListener<Booking>() {

            @Override
            public void onRecyclerItemClicked(View v, int position, Booking clickedItem) {
                startBookingDetailsActivity(clickedItem);
            }
        };
    }

    @Override
    public void onZeroDataAction() {
        getBus().post(new NewBookingEvent());
    }

    /**
     * Events pending confirmation open the confirm screen, and other events open the editor under
     * request code 2. Anything else is treated as a queue position and opened without waiting for
     * a result.
     */
    private void startBookingDetailsActivity(Booking clickedItem) {

        if (clickedItem instanceof EventJson) {
            EventJson eventJson = (EventJson) clickedItem;

            if (eventJson.pendingConfirmation) {
                startConfirmEventActivity(eventJson);
            } else {
                EditEventActivity_.intent(this).extra("EXTRA_EVENT", clickedItem).startForResult(2);
            }
        } else {
            WaitingQueueActivity_.intent(this).extra("EXTRA_BOOKING", clickedItem).start();
        }
    }

    protected void startConfirmEventActivity(EventJson event) {
        ConfirmEventActivity_.intent(this).extra("EXTRA_BOOKING", event).startForResult(ConfirmEventActivity.CONFIRM_EVENT);
    }

    /**
     * Confirm results go through exactly the same handling as edit results.
     */
    @OnActivityResult(ConfirmEventActivity.CONFIRM_EVENT)
    public void onEventConfirmed(int resultCode, @OnActivityResult.Extra("EDITED_EVENT") EventJson eventJson, @OnActivityResult.Extra("EXECUTED_ACTION") int executedAction) {
        onEventEdited(resultCode, eventJson, executedAction);
    }

    @OnActivityResult(2)
    public void onEventEdited(int resultCode, @OnActivityResult.Extra("EDITED_EVENT") EventJson eventJson, @OnActivityResult.Extra("EXECUTED_ACTION") int executedAction) {
        if (resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK is acted on. Action 4 removes the event, and UPDATED keeps it only if
            // the current user should still see it; any other action code leaves the list
            // unchanged.
            switch (executedAction) {
                case 4:
                    getCurrentAdapter().remove(eventJson);
                    setupZeroData();
                    break;
                case EditEventActivity.UPDATED:
                    if (shouldSeeEvent(eventJson)) {
                        getCurrentAdapter().update(eventJson);
                    } else {
                        getCurrentAdapter().remove(eventJson);
                        setupZeroData();
                    }
            }
        }
    }

    /**
     * A user sees an event they own that was not created on someone's behalf, or any event created
     * in their name. Example: owner A creates an event on behalf of B, so A no longer sees it and
     * B does. When createdInNameOf is null, only the owner sees the event.
     */
    private boolean shouldSeeEvent(EventJson eventJson) {
        UserDataJson currentUser = getUserContext().getCurrentUser();
        String createInNameId = eventJson.createdInNameOf == null ? null : eventJson.createdInNameOf.id;

        return (eventJson.owner.id.equals(currentUser.id) && createInNameId == null) || currentUser.id.equals(createInNameId);
    }

    /**
     * Empty marker posted on the bus when the zero-data action asks for a new booking.
     */
    public static class NewBookingEvent {
    }
}
