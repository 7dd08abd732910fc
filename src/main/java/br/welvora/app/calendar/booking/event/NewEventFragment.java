/*
 * Shows the booking form for one selected day, time slot and facility, which it receives as
 * fragment arguments, and submits the new event. After the views exist it fills in the date, slot
 * and price and decides whether the terms switch is shown. A save click validates the form,
 * disables it and builds the event on a background thread. Users who are admins for calendars
 * first run a creation check, and an HTTP error from that check offers a save-anyway dialog.
 * Results return on the UI thread: errors re-enable the form and show a toast, while success hides
 * the form, notifies the host activity and shows a success view.
 */
package br.welvora.app.calendar.booking.event;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.calendar.UserTermsViewer;
import br.welvora.app.calendar.timeslot.TimeSlotItem;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.rest.entities.ToSaveEventJson;
import br.welvora.app.rest.services.EventService;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.widget.rating.RatingManager;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Section;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpStatusCodeException;

@EFragment(R.layout.fragment_event_form)
public class NewEventFragment extends EventFormFragment {

    public final static String EXTRA_DATE = "EXTRA_DATE";
    public final static String EXTRA_TIMESLOT = "EXTRA_TIMESLOT";
    public final static String EXTRA_FACILITY = "EXTRA_FACILITY";

    private static String CATEGORY = "Calendar";
    private static String SHOW_FORM_ACTION = "show-form";
    private static String SHOW_FORM_LABEL = "Show Form";

    private static String CREATION_COMPLETED_ACTION = "creation-completed";
    private static String CREATION_COMPLETED_LABEL = "Creation Completed";
    private static String CREATION_FAILED_ACTION = "creation-failed";
    private static String CREATION_FAILED_LABEL = "Creation Failed";

    @FragmentArg(EXTRA_DATE)
    Date selectedDay;

    @FragmentArg(EXTRA_TIMESLOT)
    TimeSlotItem selectedTimeSlot;

    @FragmentArg(EXTRA_FACILITY)
    FacilityJson selectedFacility;

    @ViewById(R.id.progress_view)
    View progressView;

    @Bean
    RestCatalog restCatalog;

    private EventCreatedListener eventCreatedListener;

    @AfterViews
    protected void setupTimeViews() {
        DateFormatter df = new DateFormatter(getContext());
        eventDate.setText(df.getDateFormatted(selectedDay, getString(R.string.day_month_format)));
        // selectedTimeSlot and its slot must be set, or this line throws NullPointerException.
        eventTimeSlot.setText(selectedTimeSlot.getTimeFineDescription(getContext()));
        String price = getFormattedPrice(selectedTimeSlot.getSlot().price);
        eventPrice.setText(price);

        setUpUseTerms();
        setUpReservedBlocks();
    }

    private void setUpUseTerms() {
        // The terms are shown only for a non-null, non-empty rule file URL; an empty string hides
        // them like null does.
        boolean showTerms = selectedFacility.ruleFileURL != null &&
                !selectedFacility.ruleFileURL.isEmpty();

        setUpUseTerms(showTerms);
    }

    private void setUpReservedBlocks() {
        // In a new event form both blocks are always hidden.
        reservedByBlock.setVisibility(View.GONE);
        reservedForBlock.setVisibility(View.GONE);
    }

    @Click(R.id.save_button)
    protected void onSaveButtonClicked() {
        // Text typed into the in-name-of field without picking an entry is rejected.
        // Whitespace-only text trims to length 0, so it passes as empty.
        if (inNameOfField.getText().toString().trim().length() > 0 && selectedInNameOf == null) {
            Toast.makeText(getActivity(), R.string.select_in_name_of, Toast.LENGTH_LONG).show();
            return;
        }

        // Saving is blocked only when the facility has terms and the switch is off.
        if (!termsSwitch.isChecked() && hasUseTerms) {
            Toast.makeText(getActivity(), R.string.you_need_to_accept_terms, Toast.LENGTH_SHORT).show();
            return;
        }

        // showProgress disables the form before the background save starts, so the same event
        // cannot be submitted twice.
        hideKeyboard();
        showProgress();
        saveEvent();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @SupposeUiThread
    protected void showProgress() {
        // The null check covers the case where the view is already gone when this runs.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
            setFormEnabled(false);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @SupposeUiThread
    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
            setFormEnabled(true);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @SupposeUiThread
    protected void setFormEnabled(boolean enabled) {
        if (descriptionField != null && inNameOfField != null && saveButton != null) {
            descriptionField.setEnabled(enabled);
            inNameOfField.setEnabled(enabled);
            saveButton.setEnabled(enabled);
        }
    }

    @Click(R.id.terms_link)
    protected void onTermsClicked() {
        Intent i = new Intent(getActivity(), UserTermsViewer.class);
        // Only the facility id is passed, so the terms viewer works from that id.
        i.putExtra(UserTermsViewer.Companion.getEXTRA_FACILITY(), selectedFacility.id);
        startActivity(i);
    }

    @Background
    protected void saveEvent() {
        // The event is built from the selected day and slot. manyDays is always false, and
        // inNameOf is set only when an entry was picked.
        EventJson event = EventJson.fromTimeSlotJsonAndDate(selectedDay, selectedTimeSlot.getSlot());
        event.description = descriptionField.getText().toString();
        event.manyDays = false;
        if (selectedInNameOf != null) {
            event.inNameOf = selectedInNameOf.id;
        }
        ToSaveEventJson toSaveEvent = new ToSaveEventJson(event);
        // Calendar admins go through the creation check, which can offer a save-anyway dialog.
        // Everyone else saves directly.
        boolean canDirectlyCreateAnyEvent = getUserContext().isAdmin(Feature.Calendars);
        if (canDirectlyCreateAnyEvent) {
            saveEventWithCheck(toSaveEvent);
        } else {
            saveEvent(toSaveEvent);
        }
    }

    @Background
    protected void saveEvent(ToSaveEventJson toSaveEvent) {
        EventService eventService = restCatalog.getEventService();
        try {
            // A null response counts as a failure. The isAdded guard keeps getString from running
            // on a detached fragment.
            EventJson createdEvent = eventService.saveEvent(toSaveEvent, selectedFacility.id);
            if (createdEvent == null) {
                if (isAdded()) {
                    String serverErrorMessage = getString(R.string.error_creating_event);
                    showErrorMessage(serverErrorMessage);
                }
            } else {
                showSuccessView(createdEvent);
            }
        } catch (HttpStatusCodeException httpStatusCodeError) {
            // The server's response body is shown as the toast text.
            showErrorMessage(httpStatusCodeError.getResponseBodyAsString());
        }finally {
            // Runs on every outcome, including exceptions that are not caught here, so the save
            // button is always re-enabled.
            enableButton();
        }

    }

    private void saveEventWithCheck(ToSaveEventJson toSaveEvent) {
        EventService eventService = restCatalog.getEventService();
        try {
            // A false result ends the flow here with an error message.
            boolean creationPossible = eventService.checkEventCreationPossible(selectedFacility.id, toSaveEvent);
            if (creationPossible) {
                saveEvent(toSaveEvent);
            } else if (isAdded()) {
                showErrorMessage(getString(R.string.error_creating_event));
            }
        } catch (HttpStatusCodeException httpStatusCodeError) {
            // The HTTP error body becomes the dialog message that asks whether to save anyway.
            checkSaveAnyway(toSaveEvent, httpStatusCodeError.getResponseBodyAsString());
        } catch (Exception error) {
            // Any other failure of the check shows a generic message and does not try to save.
            if(isAdded()) {
                showErrorMessage(getString(R.string.generic_error_message));
            }
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void checkSaveAnyway(final ToSaveEventJson toSaveEventJson, String message) {
        if (isAdded()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getString(R.string.save_event_dialog));
            builder.setMessage(message);
            builder.setCancelable(true);

            builder.setPositiveButton(
                    R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Yes saves directly without running the creation check again. The
                            // progress view is still showing from the save click.
                            saveEvent(toSaveEventJson);
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(
                    R.string.no,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // No dismisses the dialog and restores the form, so the user can edit
                            // and try again.
                            dialog.cancel();
                            hideProgress();
                            enableButton();
                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void enableButton() {
        // Only the save button is touched. The text fields are re-enabled through hideProgress.
        saveButton.setEnabled(true);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void showErrorMessage(String errorMessage) {
        // The progress view is hidden and the form re-enabled even when no toast can be shown.
        hideProgress();
        if(isAdded()) {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void showSuccessView(EventJson createdEvent) {

        newEventContainer.setVisibility(View.GONE);

        // eventCreatedListener is set in onAttach. The host is told about the new event before the
        // success view appears.
        eventCreatedListener.onEventCreated(createdEvent);
        // The bottom text reads "<facility name>\n<date text> | <slot text>", reusing what is
        // already shown in the form.
        StringBuffer sb = new StringBuffer().append(selectedFacility.name + "\n")
                .append(eventDate.getText().toString() + " | " + eventTimeSlot.getText().toString());
        successView.setBottomText(sb.toString());
        successView.setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        successView.setVisibility(View.VISIBLE);
        // The view starts fully transparent, then fades in while moving down by its own height.
        successView.setAlpha(0);
        successView.animate().translationY(successView.getHeight()).alpha(1.0f);
        // The rating prompt runs only while the fragment still has both a context and an activity.
        if(getContext() != null && getActivity() != null) {
            RatingManager.INSTANCE.rate(getContext(),
                    Section.CALENDAR,
                    getActivity().getSupportFragmentManager());
        }
    }

    protected void hideKeyboard() {
        // If nothing has focus, there is no keyboard window to close, so nothing is done.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement EventCreatedListener, otherwise this cast throws
        // ClassCastException on attach.
        eventCreatedListener = (EventCreatedListener) activity;
    }

}
