/*
 * Shows one booked event passed as a fragment argument and offers the actions the current user may
 * take on it. After the views are bound, setupEventViews fills the date, facility, description and
 * time slot. It also decides which of the owner line and the approve, edit, delete and
 * waiting-list buttons appear, based on ownership and on admin or lobbyman rights for calendars.
 * Approving and deleting call the event service in the background and report outcomes as
 * EditEventActivity result events through sendEvent, or as a toast on failure. Editing only
 * publishes a request event, and the waiting queue opens as a separate activity whose result comes
 * back here.
 */
package br.welvora.app.calendar.booking.event;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity;
import br.welvora.app.calendar.booking.waiting.queue.WaitingQueueActivity_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DateUtils;
import br.welvora.app.util.UserCache;

import com.google.common.base.Optional;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.UserDataJson;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpStatusCodeException;

@EFragment(R.layout.fragment_event_details)
public class EventDetailsFragment extends SCFragment {

    public static final String EXTRA_EVENT = "EXTRA_EVENT";

    @ViewById(R.id.display_date)
    TextView dateView;

    @ViewById(R.id.facility)
    TextView facilityView;

    @ViewById(R.id.event_description)
    TextView eventDescriptionView;

    @ViewById(R.id.interval)
    TextView intervalView;

    @ViewById(R.id.owner)
    TextView ownerView;

    @ViewById(R.id.edit_event)
    Button editButton;

    @ViewById(R.id.delete_event)
    Button deleteButton;

    @ViewById(R.id.approve_event)
    Button approveButton;

    @ViewById(R.id.waiting_list)
    Button waitingListButton;

    @Bean
    RestCatalog restCatalog;

    /**
     * setupEventViews reads this without a null check, so the fragment has to be created with the
     * argument; onEnterEventQueue may later replace it.
     */
    @FragmentArg(EXTRA_EVENT)
    EventJson event;

    @AfterViews
    protected void setupEventViews() {
        DateFormatter dateFormatter = new DateFormatter(getContext());
        dateView.setText(dateFormatter.getBookingDate(event.getStartDate()));
        facilityView.setText(event.getFacilityName());
        eventDescriptionView.setText(event.description);
        intervalView.setText(dateFormatter.getAsTimeSlot(event.getStartDate(), event.getEndDate()));
        // Admins and lobbymen see who the event is reserved to, with createdInNameOf preferred
        // over owner, and they get an approve button while the event is unapproved.
        if (this.canEdit()) {
            ownerView.setVisibility(View.VISIBLE);
            if(!event.approvedByAdmin) { approveButton.setVisibility(View.VISIBLE); }
            if (event.createdInNameOf != null) {
                ownerView.setText(getString(R.string.reserved_to, event.createdInNameOf.toString(), this.getEventUserPropertyDesc()));
            } else {
                ownerView.setText(getString(R.string.reserved_to, event.owner.toString(), this.getEventUserPropertyDesc()));
            }
        }
        // Example: an admin viewing another user's event keeps edit and delete as the layout sets
        // them and also gets the waiting-list button; a regular user viewing someone else's event
        // loses edit and delete. The event's own user never gets the waiting-list button from this
        // code.
        if(this.editedEventBelongsToCurrentUser()) {
            editButton.setVisibility(View.VISIBLE);
        } else {
            if (!this.canEdit()) {
                editButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
            }
            waitingListButton.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.waiting_list)
    protected void startWaitingQueueActivity() {
        // EDIT_QUEUE is shared by both result handlers below, so each result reaches both.
        WaitingQueueActivity_.intent(this).extra("EXTRA_BOOKING", event).startForResult(WaitingQueueActivity.EDIT_QUEUE);
    }

    @OnActivityResult(WaitingQueueActivity.EDIT_QUEUE)
    protected void onEnterEventQueue(int resultCode, @OnActivityResult.Extra("IN_QUEUE_OF") EventJson eventJson) {
        // On RESULT_OK the updated event replaces the current one and is republished as UPDATED.
        if (resultCode == Activity.RESULT_OK) {
            this.event = eventJson;
            sendEvent(new EditEventActivity.EditEventResultEvent(event, EditEventActivity.UPDATED));
        }
    }

    @OnActivityResult(WaitingQueueActivity.EDIT_QUEUE)
    protected void onLeaveEventQueue(int resultCode) {
        // A LEAVE_QUEUE result is passed on to the host, which then finishes. getActivity may be
        // null if the result arrives while detached.
        if (resultCode == WaitingQueueActivity.LEAVE_QUEUE && getActivity() != null) {
            getActivity().setResult(WaitingQueueActivity.LEAVE_QUEUE);
            getActivity().finish();
        }
    }

    /**
     * True for either role on the Calendars feature; the same check drives the owner line, the
     * approve button and edit/delete visibility.
     */
    private boolean canEdit () {
        return getUserContext().isAdmin(Feature.Calendars) || getUserContext().isLobbyman(Feature.Calendars);
    }

    @UiThread
    protected void onLeaveQueue() {
        // Finishes the host only while attached, since getActivity gives null otherwise.
        if (getActivity() != null) { getActivity().finish(); }
    }

    /**
     * Searches the cached in-name-of users first by the createdInNameOf id, then by the owner id,
     * and the first match with a description for the current condo wins. Example: if
     * createdInNameOf matches a cached user without a description, the search falls through to the
     * owner. With no usable match it returns an empty string, leaving that part of the reserved_to
     * text blank.
     */
    private String getEventUserPropertyDesc(){
        ArrayList<UserDataJson> usersInNameOfList = UserCache.getInNameOfData();
        if(event.createdInNameOf != null) {
            for (UserDataJson userDataJson : usersInNameOfList) {
                if (userDataJson.id.equals(event.createdInNameOf.id)) {
                    Optional<String> eventUserPropertyDesc = userDataJson.getPropertyDesc(getUserContext().getCurrentCondo());
                    if (eventUserPropertyDesc.isPresent()) {
                        return eventUserPropertyDesc.get();
                    }
                }
            }
        }
        if(event.owner != null) {
            for (UserDataJson userDataJson : usersInNameOfList) {
                if (userDataJson.id.equals(event.owner.id)) {
                    Optional<String> eventUserPropertyDesc = userDataJson.getPropertyDesc(getUserContext().getCurrentCondo());
                    if (eventUserPropertyDesc.isPresent()) {
                        return eventUserPropertyDesc.get();
                    }
                }
            }
        }
        return "";
    }

    @Click(R.id.approve_event)
    public void onApproveEventClicked() {
        approveEvent();
    }

    @Background
    protected void approveEvent() {
        try {
            // Runs on a background thread; the returned event is checked rather than assuming
            // success, and only one the server marks approved is published.
            EventJson approved = restCatalog.getEventService().approveEvent(event.getEventId());
            if (approved.approvedByAdmin) {
                // UPDATED reports an update; deleteEvent uses 4.
                sendEvent(new EditEventActivity.EditEventResultEvent(approved, EditEventActivity.UPDATED));
            } else {
                showMessage(getString(R.string.event_approve_error));
            }
        } catch (HttpStatusCodeException e) {
            showMessage(e.getResponseBodyAsString());
        }
    }

    @Click(R.id.edit_event)
    public void onEditEventClicked() {
        // Only publishes a request carrying the current event; the edit screen is opened by
        // whatever receives it through sendEvent.
        sendEvent(new EditEventActivity.EditEventJsonEvent(event));
    }

    @Click(R.id.delete_event)
    public void onDeleteEventClicked() {
        // Deletion happens only after confirmation; the negative button has no listener, so it
        // only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_event)
                .setMessage(getDeleteMessage())
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEvent();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public int getDeleteMessage() {
        // The fine warning is chosen only when the facility sets a positive minimum cancel time
        // and isAfterDays reports that the start is not beyond that many days; with
        // facilityMinCancelTime 0 the plain confirmation is always used.
        if (event.facilityMinCancelTime > 0 && !DateUtils.isAfterDays(event.start, event.facilityMinCancelTime)) {
            return R.string.delete_event_confirmation_with_fine;
        } else {
            return R.string.delete_event_confirmation;
        }
    }

    private boolean editedEventBelongsToCurrentUser() {
        UserDataJson currentUser = getUserContext().getCurrentUser();
        UserDataJson createdInNameOf = event.createdInNameOf;
        UserDataJson owner = event.owner;
        // && binds tighter than ||, so this is true when a current user exists and its id equals
        // either the createdInNameOf id or the owner id; a null id never counts as a match.
        return (currentUser!= null &&
                (createdInNameOf != null && createdInNameOf.id != null && createdInNameOf.id.equals(currentUser.id) ||
                 owner != null && owner.id != null && owner.id.equals(currentUser.id)));
    }

    @Background
    protected void deleteEvent() {
        try {
            Boolean deleted = restCatalog.getEventService().deleteEvent(event.id);
            // A null Boolean from the service is treated the same as false and shows the delete
            // error.
            if (deleted != null && deleted) {
                // The published event is the one held before deletion, since the service returns
                // only a flag.
                sendEvent(new EditEventActivity.EditEventResultEvent(event, 4));
            } else {
                showMessage(getString(R.string.event_delete_error));
            }
        } catch (HttpStatusCodeException e) {
            showMessage(e.getResponseBodyAsString());
        }
    }

    @Override
    @UiThread
    protected void showMessage(String message) {
        // Skips the toast when the fragment is not attached, because getActivity would then supply
        // no context; @UiThread lets the background methods above call this directly.
        if (isAdded()) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }
}
