/*
 * Builds a form for creating a lobby authorization and keeps the chosen start and end dates and
 * the picked "in name of" user in fields that validation later reads. setup() hides sections that
 * the current condo's settings or the user's Lobby clearance do not allow, and wires the checkbox
 * and autocomplete listeners, so it needs the views already bound. The date buttons open a picker
 * whose result dateSetListener writes into lobbyAuth, using currentClickDateButton to tell which
 * end is being set. isValidInput() checks the stored dates and the form fields and shows a toast
 * for the first failure. The progress methods toggle a spinner and the save button.
 */
package br.welvora.app.lobby.newauth;

import android.app.DatePickerDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.booking.event.UserAutocompleteAdapter;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.DateUtils;
import br.welvora.app.util.UserCache;
import br.welvora.app.widget.welvora.SCSuccessView;

import io.solmetia.core.data.Feature;
import io.solmetia.core.data.Permission;
import io.solmetia.core.data.UserDataJson;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lobby_auth_form)
public class LobbyAuthFormFragment extends SCFragment {

    /**
     * Holds the dates from the picker. authToDate is null while no end date is chosen, and also
     * whenever the unlimited checkbox changes state.
     */
    protected LobbyAuthJson lobbyAuth = new LobbyAuthJson();

    @ViewById(R.id.new_auth_container)
    protected ScrollView newAuthContainer;

    @ViewById(R.id.auth_from_date_btn)
    protected Button fromDateBtn;

    @ViewById(R.id.auth_to_date_btn)
    protected Button toDateBtn;

    /**
     * Set by showDatePicker before the dialog opens; getPickerDate and dateSetListener compare it
     * with fromDateBtn to decide whether the start or the end date is being edited.
     */
    protected Button currentClickDateButton;

    @ViewById(R.id.auth_name)
    protected EditText authName;

    @ViewById(R.id.in_name_of_label)
    protected TextView inNameOfLabel;

    @ViewById(R.id.in_name_of_field)
    protected AutoCompleteTextView inNameOfField;

    /**
     * The user picked from the suggestions. Key presses and text edits reset it to null, so it is
     * non-null only while the field still shows a picked suggestion; isValidInput rejects
     * non-blank text with no selection.
     */
    protected UserDataJson selectedInNameOf;

    @ViewById(R.id.auth_document)
    protected EditText authDocument;

    @ViewById(R.id.document_label)
    protected TextView documentLabel;

    @ViewById(R.id.come_by_car_checkbox)
    protected AppCompatCheckBox comeByCar;

    @ViewById(R.id.comeByCarGroup)
    protected LinearLayout comeByCarGroup;

    @ViewById(R.id.success)
    protected SCSuccessView successView;

    @ViewById(R.id.car_plate_fields)
    protected LinearLayout carPlateContainer;

    @ViewById(R.id.car_plate)
    protected EditText carPlate;

    @ViewById(R.id.auth_unlimited_checkbox)
    protected AppCompatCheckBox authUnlimitedCheckbox;

    @ViewById(R.id.auth_unlimited_container)
    protected LinearLayout authUnlimitedContainer;

    @ViewById(R.id.auth_note)
    protected EditText authNote;

    @ViewById(R.id.save_button)
    protected Button saveButton;

    @ViewById(R.id.progress_view)
    protected View progressView;

    @Bean
    protected RestCatalog restCatalog;


    /**
     * Each condo check reads the settings from the user context at that moment. Hiding the car
     * group also hides the plate container, because they are separate views and the plate fields
     * would otherwise keep their own visibility.
     */
    protected void setup() {

        authUnlimitedCheckbox.setOnCheckedChangeListener(unlimitedCheckboxListener);

        if (!getUserContext().getCurrentCondo().getSettings().getAuthToDateUnlimitedEnable()) {
            authUnlimitedContainer.setVisibility(View.GONE);
        }

        comeByCar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The plate fields follow the checkbox: checked shows them and unchecked hides
                // them.
                carPlateContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        if (!getUserContext().getCurrentCondo().getSettings().getAuthCarEnable()) {
            comeByCarGroup.setVisibility(View.GONE);
            carPlateContainer.setVisibility(View.GONE);
        }

        if (!getUserContext().condoEnablesResidentDocuments()) {
            authDocument.setVisibility(View.GONE);
            documentLabel.setVisibility(View.GONE);
        }

        setupForAdmin();
    }

    /**
     * Both ADMIN and CREATE_FOR_OTHERS on Lobby are needed. If either is missing, the field is
     * hidden and its text stays empty, so the selection check in isValidInput passes.
     */
    protected void setupForAdmin() {
        if (getUserContext().currentUserHasClearance(Feature.Lobby, Permission.ADMIN) &&
                getUserContext().currentUserHasClearance(Feature.Lobby, Permission.CREATE_FOR_OTHERS)) {
            setInNameOfAdapter();
        } else {
            inNameOfLabel.setVisibility(View.GONE);
            inNameOfField.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches clear authToDate. Checking the box discards an end date already picked, and
     * unchecking it means the user must pick an end date again before validation passes.
     */
    CompoundButton.OnCheckedChangeListener unlimitedCheckboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                toDateBtn.setText(R.string.no_limit);
                toDateBtn.setTextColor(getResources().getColor(android.R.color.white));
                toDateBtn.setBackgroundResource(R.drawable.btn_lobby_auth_date_to_selected);
            } else {
                toDateBtn.setText(R.string.until);
                toDateBtn.setTextColor(getResources().getColor(R.color.lobby_auth_date_text));
                toDateBtn.setBackgroundResource(R.drawable.btn_lobby_auth_date);
            }

            lobbyAuth.authToDate = null;
        }
    };

    /**
     * Does nothing while the fragment has no activity, in which case the field gets no adapter and
     * no listeners.
     */
    void setInNameOfAdapter() {

        if (getActivity() != null) {
            UserAutocompleteAdapter adapter = new UserAutocompleteAdapter(getActivity(), UserCache.getInNameOfData());

            inNameOfField.setAdapter(adapter);
            inNameOfField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    selectedInNameOf = (UserDataJson) parent.getItemAtPosition(position);
                }
            });

            inNameOfField.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    // Any hardware key drops the selection. Returning false lets the key still
                    // reach the text field.
                    selectedInNameOf = null;
                    return false;
                }
            });

            // Soft keyboards send no key events, so any edit of the text away from the chosen user's
            // name also clears it. Picking a suggestion sets the text before the item click selects
            // the user.
            inNameOfField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Once a user is selected, any text that differs from that user's toString,
                    // such as the name with one extra letter typed, clears the selection.
                    if (selectedInNameOf != null && !selectedInNameOf.toString().contentEquals(s)) {
                        selectedInNameOf = null;
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Runs the checks in order and stops at the first failure, so only one toast shows. It returns
     * true only when every check passes.
     */
    protected boolean isValidInput() {

        // Today's time in the condo's zone. The lines below cut it to midnight before comparing.
        Calendar currentCal = DateUtils.getCalendar(TimeZone.getTimeZone(getUserContext().getTimeZone()));

        if (lobbyAuth == null) {
            Toast.makeText(getActivity(), R.string.generic_error_message, Toast.LENGTH_LONG).show();
            return false;
        }

        if (authName.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.fill_auth_name_message, Toast.LENGTH_LONG).show();
            return false;
        }

        if (lobbyAuth.authFromDate == null) {
            Toast.makeText(getActivity(), R.string.fill_auth_date_from_message, Toast.LENGTH_LONG).show();
            return false;
        }

        // A start on a day before today, in the condo's zone, is in the past.
        currentCal.set(Calendar.HOUR_OF_DAY, 0);
        currentCal.set(Calendar.MINUTE, 0);
        currentCal.set(Calendar.SECOND, 0);
        currentCal.set(Calendar.MILLISECOND, 0);
        // A start at or after today's midnight in the condo's zone passes; a start on yesterday's
        // date fails.
        if (currentCal.getTime().after(lobbyAuth.authFromDate)) {
            Toast.makeText(getActivity(), R.string.auth_in_past_not_possible, Toast.LENGTH_LONG).show();
            return false;
        }

        // When the unlimited box is checked, both end-date checks are skipped. A null checkbox
        // counts as unchecked, so an end date is then required.
        if ((authUnlimitedCheckbox == null) || !authUnlimitedCheckbox.isChecked()) {
            if (lobbyAuth.authToDate == null) {
                Toast.makeText(getActivity(), R.string.fill_auth_date_to_message, Toast.LENGTH_LONG).show();
                return false;
            }

            if (DateUtils.isAfterDay(lobbyAuth.authFromDate, lobbyAuth.authToDate)) {
                Toast.makeText(getActivity(), R.string.auth_start_after_end, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Text made only of spaces counts as empty and needs no selection.
        if (inNameOfField != null &&
                inNameOfField.getText().toString().trim().length() > 0 &&
                selectedInNameOf == null) {

            Toast.makeText(getActivity(), R.string.select_in_name_of, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @UiThread
    protected void showProgress() {
        if (progressView != null) progressView.setVisibility(View.VISIBLE);
        setFormEnabled(false);
    }

    @UiThread
    protected void hideProgress() {
        if (progressView != null) progressView.setVisibility(View.GONE);
        setFormEnabled(true);
    }

    /**
     * Only the save button is toggled; the other inputs stay editable while progress shows.
     */
    protected void setFormEnabled(boolean isEnabled) {
        if (saveButton != null) saveButton.setEnabled(isEnabled);
    }

    @Override
    @UiThread
    protected void showMessage(final String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Click(R.id.auth_from_date_btn)
    protected void authFromDateClicked() {
        showDatePicker(fromDateBtn);
    }

    @Click(R.id.auth_to_date_btn)
    protected void authToDateClicked() {
        showDatePicker(toDateBtn);
    }

    /**
     * Opens on the date already stored for the clicked end, or on now if none is stored, read in
     * the condo's zone.
     */
    private void showDatePicker(Button dateButton) {

        currentClickDateButton = dateButton;

        Calendar calendar = DateUtils.getCalendar(TimeZone.getTimeZone(getUserContext().getTimeZone()));
        calendar.setTime(getPickerDate());

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        // Applies to the end-date button only when a start date exists. With no start date, the
        // end picker falls back to today as its minimum, like the start picker.
        if (currentClickDateButton != fromDateBtn && lobbyAuth.authFromDate != null) {
            if (lobbyAuth.authFromDate != null) {
                // in the case of to date picker, automatically set its min date to the
                // from date. This disallows from being set after to date.
                Date fromDate = copyToLocalDate(lobbyAuth.authFromDate);
                dialog.getDatePicker().setMinDate(fromDate.getTime());
            }
        } else {
            Date todayDate = copyToLocalDate(new Date());

            // otherwise the earliest selectable day is today.
            dialog.getDatePicker().setMinDate(todayDate.getTime());
        }

        dialog.show();
    }

    /**
     * Formats the date as a string in the condo's zone and parses that string back in the device
     * zone. This lets the picker, which works in device time, limit itself by the day the condo
     * sees. If parsing fails, it logs the error and returns now.
     */
    private Date copyToLocalDate(Date date) {

        try {
            return new DateFormatter(getContext(), TimeZone.getDefault())
                    .getDateFromString(
                            new DateFormatter(getContext(), getUserContext().getTimeZone())
                                    .getDateString(date));
        } catch (ParseException ex) {
            getRemoteLogger().logException(ex);
        }
        return new Date();
    }

    /**
     * Builds the picked day in the condo's zone and writes it both to the clicked button's label
     * and to the matching lobbyAuth field.
     */
    protected DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {

            Date dateSet = DateUtils.dateFromComponents(year, month, day,
                    TimeZone.getTimeZone(getUserContext().getTimeZone()));

            currentClickDateButton.setText(new DateFormatter(getContext(),
                    getUserContext().getTimeZone()).getWeekAndDateString(dateSet));

            if (currentClickDateButton.equals(fromDateBtn)) {
                lobbyAuth.authFromDate = dateSet;

                currentClickDateButton.setBackgroundResource(R.drawable.btn_lobby_auth_date_from_selected);
                currentClickDateButton.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                // if user sets a valid to date, reset unlimited checkbox
                if (authUnlimitedCheckbox != null) {
                    // The listener is detached while unchecking. Otherwise
                    // unlimitedCheckboxListener would replace the date label just set with the
                    // "until" text and the unselected colors.
                    authUnlimitedCheckbox.setOnCheckedChangeListener(null);
                    authUnlimitedCheckbox.setChecked(false);
                    authUnlimitedCheckbox.setOnCheckedChangeListener(unlimitedCheckboxListener);
                }

                lobbyAuth.authToDate = dateSet;

                currentClickDateButton.setBackgroundResource(R.drawable.btn_lobby_auth_date_to_selected);
                currentClickDateButton.setTextColor(getResources().getColor(android.R.color.white));
            }
        }
    };

    /**
     * Expects currentClickDateButton to be set already. A null lobbyAuth or a missing stored date
     * gives the current time.
     */
    private Date getPickerDate() {
        Date date = null;
        if (lobbyAuth != null) {
            date = currentClickDateButton.equals(fromDateBtn) ?
                    lobbyAuth.authFromDate :
                    lobbyAuth.authToDate;
        }
        return date == null ? new Date() : date;
    }

    /**
     * Reads the focused view from the activity, so it needs the fragment to be attached.
     */
    protected void hideKeyboard() {
        // hides keyboard if a view is still in focus
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
