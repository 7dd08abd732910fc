/*
 * Fills the shared event form from the booking passed in, lets the user change the description and
 * the "in the name of" user, and saves the change through the event service. The three @AfterViews
 * methods set up the read-only booking data, the staff-only blocks and the editable fields. A save
 * tap validates, disables the button and starts saveEvent off the main thread. saveEvent may run
 * the creation check first, and updateEvent sends the booking. Results come back on the UI thread
 * as a toast, a "save anyway" dialog, or a result event to EditEventActivity. updateEvent
 * re-enables the save button whatever its outcome.
 */
package br.welvora.app.calendar.booking.event;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.calendar.UserTermsViewer;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.ToSaveEventJson;
import br.welvora.app.rest.services.EventService;
import br.welvora.app.util.DateFormatter;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Permission;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

/**
 * Form for changing a booking's description and "in the name of" user. Saving a booking that is
 * pending confirmation confirms it.
 */
@EFragment(R.layout.fragment_event_form)
public class EditEventFragment extends EventFormFragment {

    public final static String EXTRA_EVENT = "EXTRA_EVENT";

    @FragmentArg(EXTRA_EVENT)
    EventJson editedEvent;

    @Bean
    RestCatalog restCatalog;

    @AfterViews
    protected void setupTimeViews() {
        DateFormatter df = new DateFormatter(getContext());
        // Date and time slot are both derived from the booking's start and end dates through
        // DateFormatter.
        eventDate.setText(df.getBookingDate(editedEvent.getStartDate()));
        eventTimeSlot.setText(df.getAsTimeSlot(editedEvent.getStartDate(), editedEvent.getEndDate()));
        eventPrice.setText(getFormattedPrice(editedEvent.price));
        setUpUseTerms(editedEvent.facilityHasRules);
    }

    /**
     * Staff see who booked the slot and for whom, and may change the "in the name of" user.
     */
    @AfterViews
    protected void canAdminChange() {
        boolean staff = getUserContext().currentUserHasClearance(Feature.Calendars, Permission.ADMIN);
        // Each block needs both the Calendars ADMIN clearance and the matching person on the
        // booking. The texts below are filled whenever the person exists, even when the block
        // stays hidden.
        reservedByBlock.setVisibility(staff && editedEvent.owner != null ? View.VISIBLE : View.GONE);
        reservedForBlock.setVisibility(staff && editedEvent.createdInNameOf != null ? View.VISIBLE : View.GONE);
        if (editedEvent.owner != null) {
            reservedByText.setText(editedEvent.owner.toString());
        }
        if (editedEvent.createdInNameOf != null) {
            reservedForName.setText(editedEvent.createdInNameOf.toString());
            reservedForDesc.setText(editedEvent.propertyDescription);
        }
    }

    @AfterViews
    protected void prepareEditEvent() {
        descriptionField.setText(editedEvent.description);
        if (editedEvent.createdInNameOf != null) {
            inNameOfField.setText(editedEvent.createdInNameOf.toString());
            // Pre-selecting the current user keeps the save check from rejecting the unchanged
            // text as a name nobody picked.
            selectedInNameOf = editedEvent.createdInNameOf;
        }
        // The terms were accepted when the booking was made.
        termsSwitch.setChecked(true);
    }

    @Click(R.id.save_button)
    protected void onSaveButtonClicked() {
        // Text in the field with no picked user means a name was typed without choosing a user, so
        // the save is refused.
        if (inNameOfField.getText().toString().trim().length() > 0 && selectedInNameOf == null) {
            Toast.makeText(getActivity(), R.string.select_in_name_of, Toast.LENGTH_LONG).show();
            return;
        }

        if (!termsSwitch.isChecked() && hasUseTerms) {
            Toast.makeText(getActivity(), R.string.you_need_to_accept_terms, Toast.LENGTH_SHORT).show();
            return;
        }

        // The button stays disabled until a background path calls enableButton, so repeated taps
        // cannot start a second save.
        saveButton.setEnabled(false);
        saveEvent();
    }

    @Click(R.id.terms_link)
    protected void onTermsClicked() {
        Intent i = new Intent(getActivity(), UserTermsViewer.class);
        i.putExtra(UserTermsViewer.Companion.getEXTRA_FACILITY(), editedEvent.facilityId);
        startActivity(i);
    }

    /**
     * Calendars admins go through the same creation check as new bookings, with the chance to save
     * anyway.
     */
    @Background
    protected void saveEvent() {
        ToSaveEventJson toSaveEvent = new ToSaveEventJson(editedEvent);
        toSaveEvent.description = descriptionField.getText().toString();
        toSaveEvent.inNameOf = selectedInNameOf == null ? null : selectedInNameOf.id;
        // Sent as false on every save, whatever the booking's current flag.
        toSaveEvent.pendingConfirmation = false;
        // Non-admins go straight to the update. For admins, a false answer from the check just
        // re-enables the button, with no message.
        if (getUserContext().isAdmin(Feature.Calendars)) {
            try {
                if (restCatalog.getEventService().checkEventCreationPossible(editedEvent.facilityId, toSaveEvent)) {
                    updateEvent(toSaveEvent);
                } else {
                    enableButton();
                }
            } catch (HttpStatusCodeException httpStatusCodeError) {
                // The body of the HTTP error becomes the dialog message.
                checkSaveAnyway(toSaveEvent, httpStatusCodeError.getResponseBodyAsString());
            } catch (Exception error) {
                showEditError();
                enableButton();
            }
        } else {
            updateEvent(toSaveEvent);
        }
    }

    @Background
    protected void updateEvent(ToSaveEventJson toSaveEventJson) {
        EventService eventService = restCatalog.getEventService();
        try {
            EventJson updatedEvent = eventService.updateEvent(toSaveEventJson);
            // A null body counts as a failed edit.
            if (updatedEvent == null) {
                showEditError();
            } else {
                finishEditEventActivity(updatedEvent);
            }
        } catch (HttpStatusCodeException httpStatusCodeError) {
            // A 403 gets its own message; any other HTTP error shows the response body as the
            // toast text.
            if (httpStatusCodeError.getStatusCode() == HttpStatus.FORBIDDEN) {
                showUnableToEditError();
            } else {
                showErrorMessage(httpStatusCodeError.getResponseBodyAsString());
            }
        } catch (Exception error) {
            showEditError();
        } finally {
            // Runs on success as well as failure, queued on the UI thread like the result.
            enableButton();
        }
    }

    @UiThread
    protected void checkSaveAnyway(final ToSaveEventJson toSaveEventJson, String message) {
        // The check result arrives later from a background thread, so the fragment may already be
        // detached and have no context for the dialog.
        if (isAdded()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.save_event_dialog))
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // updateEvent is @Background, so calling it from this UI click still
                            // runs the request off the main thread.
                            updateEvent(toSaveEventJson);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            enableButton();
                        }
                    })
                    .show();
        }
    }

    @UiThread
    protected void enableButton() {
        // Null-checked since this UI-thread task can run when the button field is not set.
        if (saveButton != null) {
            saveButton.setEnabled(true);
        }
    }

    @UiThread
    protected void showErrorMessage(String errorMessage) {
        if (isAdded()) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @UiThread
    protected void showUnableToEditError() {
        if (isAdded()) {
            showErrorMessage(getString(R.string.unable_to_edit_event));
        }
    }

    @UiThread
    protected void showEditError() {
        if (isAdded()) {
            showErrorMessage(getString(R.string.error_editing_event));
        }
    }

    /**
     * Hands the saved booking to EditEventActivity, which returns it to the caller as updated.
     */
    @UiThread
    protected void finishEditEventActivity(EventJson updatedEvent) {
        sendEvent(new EditEventActivity.EditEventResultEvent(updatedEvent, EditEventActivity.UPDATED));
    }
}
