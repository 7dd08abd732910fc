/*
 * Dialog that records a visitor's or service provider's exit from the lobby. Once views are bound,
 * setupHeader fills the name, type label and icons from the lobbyAuthJson argument. Pressing the
 * exit button disables it, builds a LobbyEntrance with guestIn false and sends it through the
 * lobby REST service on a background thread. The result returns on the UI thread: success notifies
 * the parent fragment and dismisses the dialog, while failure re-enables the button and shows a
 * toast.
 */
package br.welvora.app.lobby.entrance;

import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

@EFragment(R.layout.dialog_register_exit)
public class RegisterExitDialog
    extends DialogFragment
{

    public final static String AUTH_ARG = "AUTH_ARG";

    @FragmentArg(AUTH_ARG)
    protected LobbyAuthJson lobbyAuthJson;

    @ViewById(R.id.register_exit_button)
    protected Button checkOut;

    @ViewById(R.id.auth_user_picture)
    protected ImageView userPicture;

    @ViewById(R.id.auth_type_image)
    ImageView authTypeImage;

    @ViewById(R.id.auth_name)
    protected TextView authName;

    @ViewById(R.id.auth_type)
    protected TextView authType;

    @Bean
    protected RestCatalog restCatalog;

    @Bean
    RemoteLogger remoteLogger;

    @AfterViews
    protected void setupHeader() {
        if (lobbyAuthJson != null) {
            authName.setText(lobbyAuthJson.authName);
            // The service flag chooses both the label here and the badge icon below.
            authType.setText(getString(lobbyAuthJson.service ? R.string.service_provider : R.string.guest));
            if (lobbyAuthJson.service) {
                authTypeImage.setImageResource(R.drawable.lobby_service_provider_icon);
            } else {
                authTypeImage.setImageResource(R.drawable.lobby_visitor_icon);
            }
            setUserPicture();
        }
    }

    /**
     * Requires lobbyAuthJson to be non-null; its only caller here, setupHeader, checks that first.
     */
    protected void setUserPicture() {
        String pictureURL = lobbyAuthJson.pictureUrl;
        // Without a picture the type icon fills the user picture, and the small type badge is
        // hidden so the same icon is not shown twice.
        if (pictureURL == null || pictureURL.isEmpty()) {
            if (lobbyAuthJson.service) {
                userPicture.setImageResource(R.drawable.lobby_service_provider_icon);
            } else {
                userPicture.setImageResource(R.drawable.lobby_visitor_icon);
            }
            authTypeImage.setVisibility(View.GONE);
            return;
        }
        if (pictureURL != null && pictureURL.startsWith("//")) {
            pictureURL = pictureURL.replaceFirst("//", "http://");
        }

        Picasso.with(getActivity())
                .load(pictureURL)
                .placeholder(R.drawable.creator_placeholder)
                .into(userPicture);
    }

    @Click(R.id.register_exit_button)
    protected void checkOut() {
        // Disabled to stop repeat taps while the request runs; both exitRegistered and onError
        // enable it again.
        checkOut.setEnabled(false);

        LobbyEntrance model = getLobbyEntrance();
        registerEntrance(model);
    }

    @NonNull
    protected LobbyEntrance getLobbyEntrance() {
        LobbyEntrance model = new LobbyEntrance();
        model.authId = lobbyAuthJson.id;
        model.date = new Date();
        // guestIn false marks the record as an exit.
        model.guestIn = false;
        // Car data is copied only when the auth has a car; otherwise withCar keeps the
        // LobbyEntrance default.
        if (lobbyAuthJson.authHasCar) {
            model.manualData.withCar = true;
            model.manualData.authCarLicense = lobbyAuthJson.authCarLicense;
        }
        model.manualData.authDocumentNumber = lobbyAuthJson.authDocumentNumber;
        model.manualData.authNote = lobbyAuthJson.authNote;
        return model;
    }

    @Background
    protected void registerEntrance(final LobbyEntrance model) {
        try {
            // A false reply and a thrown error both end in onError; a thrown error is logged
            // remotely first.
            if (restCatalog.getLobbyService().registerEntrance(model)) {
                exitRegistered(model);
            } else {
                onError();
            }
        } catch (Throwable e) {
            remoteLogger.logException(e);
            onError();
        }
    }

    @UiThread
    protected void onError() {
        // The view may already be destroyed when a late result arrives, so the button is
        // null-checked and the toast needs isAdded.
        if (checkOut != null) {
            checkOut.setEnabled(true);
        }
        if (isAdded()) {
            Toast.makeText(getActivity(), R.string.register_entrance_failed, Toast.LENGTH_LONG).show();
        }
    }

    @UiThread
    protected void exitRegistered(LobbyEntrance model) {
        // When a parent fragment is present it must implement LobbyEntranceListener, or this cast
        // throws; a dialog with no parent fragment skips notification.
        LobbyEntranceListener parent = (LobbyEntranceListener) getParentFragment();
        if (parent != null) {
            parent.onEntranceRegistered(model);
        }
        // Dismiss only while attached, since the reply can arrive after the dialog has left its
        // host.
        if (isAdded()) {
            dismiss();
        }
        if (checkOut != null) {
            checkOut.setEnabled(true);
        }
    }
}
