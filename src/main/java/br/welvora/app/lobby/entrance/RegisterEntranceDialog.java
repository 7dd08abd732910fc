/*
 * A dialog that shows one lobby authorization, passed in as a fragment argument, and lets the user
 * confirm an entrance with document, car plate and note fields. Two @AfterViews methods fill the
 * header and the editable fields from the authorization, and the switch shows or hides the car
 * plate area. Pressing register disables the button, builds a LobbyEntrance from the current
 * inputs and sends it on a background thread. On success the parent fragment receives the entrance
 * and the dialog closes; on failure the button is re-enabled and a toast is shown.
 */
package br.welvora.app.lobby.entrance;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.RemoteLogger;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.rest.entities.LobbyEntrance;

import com.squareup.picasso.Picasso;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dialog_register_entrance)
public class RegisterEntranceDialog extends DialogFragment {
    public static final String AUTH_ARG = "AUTH_ARG";
    public static final String DISPLAY_DOCS = "DISPLAY_DOCS";

    @FragmentArg(AUTH_ARG)
    protected LobbyAuthJson lobbyAuthJson;
    @ViewById(R.id.auth_type_image)
    ImageView authTypeImage;
    @ViewById(R.id.auth_name)
    protected TextView authName;
    @ViewById(R.id.auth_user_picture)
    protected ImageView userPicture;
    @ViewById(R.id.doc_fields)
    LinearLayout docFields;
    @ViewById(R.id.auth_document)
    protected EditText authDocument;
    @ViewById(R.id.auth_type)
    protected TextView authType;
    @ViewById(R.id.car_plate_fields)
    protected LinearLayout carPlateContainer;
    @ViewById(R.id.auth_note)
    protected EditText authNote;
    @ViewById(R.id.car_plate)
    protected EditText carPlate;
    @ViewById(R.id.come_by_car_switch)
    protected SwitchCompat hasCar;
    @ViewById(R.id.register_button)
    protected Button registerEntranceButton;
    @Bean
    protected RestCatalog restCatalog;
    /**
     * When false, setupAuthData hides docFields. The document text is still read and sent by
     * getLobbyEntrance.
     */
    @FragmentArg(DISPLAY_DOCS)
    protected boolean displayDocs;
    @Bean
    RemoteLogger remoteLogger;

    @AfterViews
    protected void setupHeader() {
        if (lobbyAuthJson.service) {
            authTypeImage.setImageResource(R.drawable.lobby_service_provider_icon);
        } else {
            authTypeImage.setImageResource(R.drawable.lobby_visitor_icon);
        }
        setUserPicture();
        authName.setText(lobbyAuthJson.authName);
        authType.setText(getString(lobbyAuthJson.service ? R.string.service_provider : R.string.guest));

    }

    @SuppressWarnings("ConstantConditions")
    protected void setUserPicture() {
        if (lobbyAuthJson.pictureUrl != null && !lobbyAuthJson.pictureUrl.isEmpty()) {
            String url = lobbyAuthJson.pictureUrl;
            if (url != null && url.startsWith("//")) {
                url = url.replaceFirst("//", "http://");
            }
            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(R.drawable.creator_placeholder)
                    .into(userPicture);
        } else {
            // Without a picture, the type icon fills the main picture slot. The separate small
            // type icon is hidden so the same icon is not shown twice.
            if (lobbyAuthJson.service) {
                userPicture.setImageResource(R.drawable.lobby_service_provider_icon);
            } else {
                userPicture.setImageResource(R.drawable.lobby_visitor_icon);
            }
            authTypeImage.setVisibility(View.GONE);
        }
    }

    @AfterViews
    protected void setupAuthData() {
        if (lobbyAuthJson.authDocumentNumber != null) {
            authDocument.setText(lobbyAuthJson.authDocumentNumber);
        }
        if (lobbyAuthJson.authCarLicense != null) {
            carPlate.setText(lobbyAuthJson.authCarLicense);
        }
        // Only ever turns the switch on. A false flag leaves both the switch and the plate
        // container in their layout defaults.
        if (lobbyAuthJson.authHasCar) {
            hasCar.setChecked(true);
            carPlateContainer.setVisibility(View.VISIBLE);
        }
        if (lobbyAuthJson.authNote != null) {
            authNote.setText(lobbyAuthJson.authNote);
        }
        if (!displayDocs) {
            docFields.setVisibility(View.GONE);
        }
    }

    @Click(R.id.come_by_car_switch)
    protected void comeByCarClicked() {
        // Reads the switch state after the click has toggled it, so checked means the plate fields
        // become visible.
        if (hasCar.isChecked()) {
            carPlateContainer.setVisibility(View.VISIBLE);
        } else {
            carPlateContainer.setVisibility(View.GONE);
        }
    }

    @Click(R.id.register_button)
    protected void onRegisterEntranceButton() {
        // Disabled before the request so repeated taps cannot send duplicate entrances. It is
        // re-enabled by showErrorMessage on failure or by entranceRegistered on success.
        registerEntranceButton.setEnabled(false);
        LobbyEntrance lobbyEntrance = getLobbyEntrance();
        registerEntrance(lobbyEntrance);
    }

    @NonNull
    protected LobbyEntrance getLobbyEntrance() {
        LobbyEntrance lobbyEntrance = new LobbyEntrance();
        lobbyEntrance.authId = lobbyAuthJson.id;
        // The entrance time comes from the device clock at the moment the button is pressed.
        lobbyEntrance.date = new Date();
        lobbyEntrance.guestIn = true;

        // The car fields are set only when the switch is checked. Otherwise any typed plate is
        // discarded and withCar keeps its default.
        if (hasCar.isChecked()) {
            lobbyEntrance.manualData.withCar = true;
            lobbyEntrance.manualData.authCarLicense = carPlate.getText().toString();
        }

        // The document and the note are always copied, even when docFields is hidden, so empty
        // inputs are sent as empty strings.
        lobbyEntrance.manualData.authDocumentNumber = this.authDocument.getText().toString();
        lobbyEntrance.manualData.authNote = authNote.getText().toString();
        return lobbyEntrance;
    }

    @Background
    protected void registerEntrance(LobbyEntrance lobbyEntrance) {
        try {
            final boolean result = restCatalog.getLobbyService().registerEntrance(lobbyEntrance);
            if (result) {
                entranceRegistered(lobbyEntrance);
            }
            else {
                showErrorMessage();
            }
        } catch (Throwable e) {
            remoteLogger.logException(e);
            showErrorMessage();
        }
    }

    @UiThread
    protected void showErrorMessage() {
        if (registerEntranceButton != null) {
            registerEntranceButton.setEnabled(true);
        }
        // The button is re-enabled while its view exists. Only the toast needs an
        // attached activity.
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.register_entrance_failed, Toast.LENGTH_LONG).show();
        }
    }

    @UiThread
    protected void entranceRegistered(LobbyEntrance lobbyEntrance) {
        // The cast fails with ClassCastException if the parent does not implement
        // LobbyEntranceListener. Without a parent fragment the method returns early, leaving the
        // dialog open and the button disabled.
        LobbyEntranceListener lobbyEntranceListener = (LobbyEntranceListener) getParentFragment();
        if (lobbyEntranceListener == null) {
            return;
        }
        lobbyEntranceListener.onEntranceRegistered(lobbyEntrance);
        dismiss();
        registerEntranceButton.setEnabled(true);
    }
}
