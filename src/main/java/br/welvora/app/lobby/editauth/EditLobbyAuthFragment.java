/*
 * Edit form for an existing lobby authorization, built on the create form it extends. Once views
 * are bound, it fills the inherited fields from the authorization passed as an argument. Save
 * validates the input and shows progress, then on a background thread copies the fields into the
 * inherited lobbyAuth object and sends an update keyed by the original id. On success it hands the
 * server's reply to the host activity and finishes it; on failure it shows the error text.
 * Progress is hidden in both cases.
 */
package br.welvora.app.lobby.editauth;

import android.support.v7.widget.AppCompatCheckBox;
import android.widget.Button;
import android.widget.LinearLayout;

import br.welvora.app.R;
import br.welvora.app.lobby.newauth.LobbyAuthFormFragment;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@Deprecated
@EFragment(R.layout.fragment_lobby_auth_form)
public class EditLobbyAuthFragment extends LobbyAuthFormFragment {

    @FragmentArg("EXTRA_LOBBY_AUTH")
    LobbyAuthJson editLobbyAuth;

    @ViewById(R.id.service_provider_checkbox)
    AppCompatCheckBox serviceProviderCheckbox;

    @ViewById(R.id.serviceProvierGroup)
    LinearLayout serviceProviderGroup;

    @AfterViews
    protected void setupEditLobbyAuth(){

        // The parent's setup runs first so the inherited views and date listener are ready before
        // values are written into them.
        super.setup();
        setupDates();
        setupInNameOf();
        setupServiceProvider();
        authName.setText(editLobbyAuth.authName);
        authDocument.setText(editLobbyAuth.authDocumentNumber);
        setupComeByCar();
        authNote.setText(editLobbyAuth.authNote);
    }

    @Click(R.id.save_button)
    protected void save() {
        hideKeyboard();
        if(!isValidInput()){
            return;
        }
        showProgress();
        saveAuth();
    }

    @Background
    protected void saveAuth() {
        // Copying the id from the argument makes the request update the existing record instead of
        // creating one.
        lobbyAuth.id = editLobbyAuth.id;
        lobbyAuth.authName = authName.getText().toString();
        lobbyAuth.authDocumentNumber = authDocument.getText().toString();
        lobbyAuth.service = serviceProviderCheckbox.isChecked();
        lobbyAuth.authHasCar = comeByCar.isChecked();
        lobbyAuth.authNote = authNote.getText().toString();
        // With the car box unchecked, authCarLicense keeps whatever lobbyAuth already held.
        if(comeByCar.isChecked()) {
            lobbyAuth.authCarLicense = carPlate.getText().toString();
        }
        lobbyAuth.authToDateUnlimited = authUnlimitedCheckbox.isChecked();
        // An unlimited authorization still sends a to-date, equal to the from-date.
        if(lobbyAuth.authToDateUnlimited){
            lobbyAuth.authToDate = lobbyAuth.authFromDate;
        }
        // If no in-name-of entry is selected, the previous inNameOf value is kept.
        if(selectedInNameOf != null) {
            lobbyAuth.inNameOf = selectedInNameOf.id;
        }
        try {
            // The server's reply replaces lobbyAuth, so the activity result carries the updated
            // version.
            lobbyAuth = restCatalog.getLobbyService().updateAuth(lobbyAuth.id, lobbyAuth);
            endEditing();
        } catch (HttpStatusCodeException ex){
            showMessage(ex.getResponseBodyAsString());
        } catch (RestClientException ex){
            showMessage(ex.getMessage());
        } finally {
           hideProgress();
        }
    }

    private void endEditing() {
        // Requires the host to be EditLobbyAuthActivity. If the fragment was detached during the
        // request, no result is set and no message is shown.
        EditLobbyAuthActivity activity = (EditLobbyAuthActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.onLobbyAuthEdited(lobbyAuth);
        showMessage(getString(R.string.lobby_auth_updated));
        activity.finish();
    }

    private void setupServiceProvider() {

        serviceProviderGroup.setVisibility(LinearLayout.VISIBLE);
        serviceProviderCheckbox.setChecked(editLobbyAuth.service);
    }

    private void setupComeByCar() {

        comeByCar.setChecked(editLobbyAuth.authHasCar);
        carPlate.setText(editLobbyAuth.authCarLicense);
    }

    private void setupInNameOf() {
        if(editLobbyAuth.createdInNameOf != null){
            selectedInNameOf = editLobbyAuth.createdInNameOf;
            inNameOfField.setText(editLobbyAuth.createdInNameOf.toString());
        }
    }

    private void setupDates() {
        // The to-date is filled only for limited authorizations; the from-date is always filled.
        if(editLobbyAuth.authToDateUnlimited) {
            authUnlimitedCheckbox.setChecked(true);
        } else {
            authUnlimitedCheckbox.setChecked(false);
            selectDate(toDateBtn, editLobbyAuth.authToDate);
        }
        selectDate(fromDateBtn, editLobbyAuth.authFromDate);
    }

    /**
     * Reuses the inherited date listener by pointing it at the target button and calling onDateSet
     * as if the user had picked the date. The date is read in the user's time zone, and the month
     * is zero-based, so March arrives as 2.
     */
    private void selectDate(Button currentClickDateButton, Date date) {
        this.currentClickDateButton = currentClickDateButton;
        Calendar calDate = DateUtils.getCalendar(date);
        calDate.setTimeZone(TimeZone.getTimeZone(getUserContext().getTimeZone()));
        int currentYear = calDate.get(Calendar.YEAR);
        int currentMonth = calDate.get(Calendar.MONTH);
        int currentDay = calDate.get(Calendar.DAY_OF_MONTH);
        dateSetListener.onDateSet(null, currentYear, currentMonth, currentDay);
    }
}
