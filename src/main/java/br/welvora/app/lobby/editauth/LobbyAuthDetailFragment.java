/*
 * Shows one lobby authorization (a guest or a service provider) and lets staff act on it: check
 * the person in or out, delete the authorization, share a guest-pass image, or attach a new photo.
 * Setup fills every view from the lobbyAuthJson argument and picks which action buttons appear
 * from the user's role and the guest's current state. Network work runs in @Background methods,
 * and the results come back to the views through @UiThread methods or posted runnables. The
 * entrance and exit dialogs report back through the LobbyEntranceListener callback, which
 * refreshes the fields and the buttons. lobbyAuthJson is shared state: it is replaced after a
 * photo upload and mutated after an entrance is registered.
 */
package br.welvora.app.lobby.editauth;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.lobby.entrance.LobbyEntranceListener;
import br.welvora.app.lobby.entrance.RegisterEntranceDialog_;
import br.welvora.app.lobby.entrance.RegisterExitDialog_;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.rest.entities.LobbyEntrance;
import br.welvora.app.rest.services.LobbyService;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.util.image.ImageCompressor;
import br.welvora.app.util.image.Picture;

import com.kbeanie.imagechooser.api.ChosenImage;
import com.squareup.picasso.Picasso;

import io.solmetia.core.data.Feature;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

/**
 * The annotation processor generates a subclass that injects the arguments, views and bean and
 * runs setup once the layout is inflated, so hosts must create the generated class rather than
 * this one.
 */
@EFragment(R.layout.fragment_details_lobby_auth)
public class LobbyAuthDetailFragment extends SCFragment implements LobbyEntranceListener {

    public static final String EXIT_DIALOG = "EXIT_DIALOG";
    public static final String ENTRACE_DIALOG = "ENTRACE_DIALOG";
    /**
     * Request code passed to askForStoragePermissions and matched again in
     * onRequestPermissionsResult, so only this fragment's storage request restarts the guest-pass
     * download.
     */
    public static final int REQUEST_SAVE_INVITE = 400;

    @FragmentArg("EXTRA_LOBBY_AUTH")
    LobbyAuthJson lobbyAuthJson;

    /**
     * True when the screen was opened from a scan; only then are the authorized or unauthorized
     * banners shown.
     */
    @FragmentArg("EXTRA_FROM_SCAN")
    boolean fromScan;

    @ViewById(R.id.authorized)
    LinearLayout authorized;
    @ViewById(R.id.unauthorized)
    LinearLayout unauthorized;

    @ViewById(R.id.auth_image)
    ImageView authImage;

    @ViewById(R.id.auth_name)
    TextView authName;

    @ViewById(R.id.auth_type)
    TextView authType;

    @ViewById(R.id.auth_picture)
    ImageView authPicture;

    @ViewById(R.id.register_entrance_button)
    Button checkIn;

    @ViewById(R.id.register_exit_button)
    Button checkOut;

    @ViewById(R.id.delete_auth)
    Button deleteAuth;

    @ViewById(R.id.send_invite)
    Button sendInvite;

    @ViewById(R.id.car_plate)
    TextView carPlate;

    @ViewById(R.id.auth_period)
    TextView authPeriod;

    @ViewById(R.id.auth_document)
    TextView authDocument;

    @ViewById(R.id.document_label)
    TextView documentLabel;

    @ViewById(R.id.auth_observations)
    TextView authObservations;

    @ViewById(R.id.auth_responsible_name)
    TextView authResponsibleName;

    @ViewById(R.id.auth_creator_name)
    TextView authCreatorName;

    @ViewById(R.id.auth_creator_name_label)
    TextView authCreatorNameLabel;

    @Bean
    ImageCompressor imageCompressor;

    /**
     * Receives the deletion callback; it is resolved in setup from the parent fragment or, failing
     * that, from the activity, so whichever hosts this fragment must implement LobbyAuthDetailer.
     */
    private LobbyAuthDetailer lobbyAuthDetailer;

    private Picture newPicture;
    private Picture scaledDownPicture;
    /**
     * Set when the user agrees to add a photo before check-in, so the entrance dialog opens once
     * the picker returns an image; onReceiveImageFromPicker clears it.
     */
    private boolean checkInOnPictureUpload = false;

    @AfterViews
    protected void setup(){

        checkAuthorizationDay();
        setupImage();
        setupPicture();

        if(getParentFragment() != null) {
            this.lobbyAuthDetailer = (LobbyAuthDetailer) getParentFragment();
        } else {
            this.lobbyAuthDetailer = (LobbyAuthDetailer) getActivity();
        }

        authName.setText(lobbyAuthJson.authName);
        authType.setText(getAuthTypeText());
        authPeriod.setText(getAuthPeriod());
        setupDocumentContainer();
        setupComeByCarContainer();
        setupCreationDetails();

        setupActions();

        authObservations.setText(lobbyAuthJson.authNote != null && !lobbyAuthJson.authNote.isEmpty() ? lobbyAuthJson.authNote : getString(R.string.not_informed));
    }

    /**
     * Both comparisons are strict, so a start date equal to the current instant still counts as
     * not yet valid. Example: from yesterday to tomorrow gives true; an unlimited authorization
     * ignores authToDate once the start has passed.
     */
    private boolean isAuthorizedToday() {
        if (lobbyAuthJson != null) {
            Date today = new Date();
            if (today.after(lobbyAuthJson.authFromDate) && lobbyAuthJson.authToDateUnlimited) {
                return true;
            } else if (today.after(lobbyAuthJson.authFromDate) && today.before(lobbyAuthJson.authToDate)) {
                return true;
            }
        }
        return false;
    }

    private void checkAuthorizationDay() {
        this.setAuthorizedToday(isAuthorizedToday());
    }

    /**
     * Outside a scan both banners are hidden whatever the dates say, so the valid/invalid verdict
     * is shown only to someone checking a person at the door.
     */
    private void setAuthorizedToday(boolean isAuthorizedToday) {
        if (fromScan) {
            if (isAuthorizedToday) {
                authorized.setVisibility(View.VISIBLE);
                unauthorized.setVisibility(View.GONE);
            } else {
                authorized.setVisibility(View.GONE);
                unauthorized.setVisibility(View.VISIBLE);
            }
        } else {
            unauthorized.setVisibility(View.GONE);
            authorized.setVisibility(View.GONE);
        }
    }

    /**
     * Register actions need both the activity flag and an admin or lobbyman role on the Lobby
     * feature. Inside that branch a guest already in gets check-out, a guest valid today gets
     * check-in, and anyone else gets neither; sending an invite is offered only outside it. This
     * runs again after each registered entrance.
     */
    private void setupActions() {
        if(displayRegisterActions() && (getUserContext().isAdmin(Feature.Lobby) || getUserContext().isLobbyman(Feature.Lobby))){
            if (lobbyAuthJson.guestIn) {
                showCheckOutButton();
            } else if (isAuthorizedToday()) {
                showCheckInButton();
            } else {
                hideEntranceButtons();
            }
            sendInvite.setVisibility(View.GONE);
        } else {
            sendInvite.setVisibility(View.VISIBLE);
            checkOut.setVisibility(View.GONE);
            checkIn.setVisibility(View.GONE);
        }
    }

    protected void setupImage() {
        if (lobbyAuthJson.service) {
            authImage.setImageResource(R.drawable.lobby_service_provider_icon);
        } else {
            authImage.setImageResource(R.drawable.lobby_visitor_icon);
        }
    }

    protected void setupPicture() {

        if (lobbyAuthJson.pictureUrl == null || lobbyAuthJson.pictureUrl.isEmpty()){
            setupImageAsPicture();

        } else {

            String url = lobbyAuthJson.pictureUrl;
            if(url != null && url.startsWith("//")) url = url.replaceFirst("//", "http://");

            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(R.drawable.creator_placeholder)
                    .into(authPicture);
        }
    }

    /**
     * With no photo the type icon fills the picture slot, and the small icon is hidden so it does
     * not show twice.
     */
    private void setupImageAsPicture() {
        if (lobbyAuthJson.service) {
            authPicture.setImageResource(R.drawable.lobby_service_provider_icon);
        } else {
            authPicture.setImageResource(R.drawable.lobby_visitor_icon);
        }
        authImage.setVisibility(View.GONE);
    }

    @Click(R.id.take_picture)
    protected void onTakeNewPictureClicked() {
        imagePickerDialogShow();
    }

    @Click(R.id.register_entrance_button)
    protected void onRegisterEntranceButton() {
        // A missing URL, or one containing "nophoto", counts as having no photo. Answering yes
        // opens the picker and defers check-in until an image arrives; answering no checks in
        // without a photo.
        if (lobbyAuthJson.pictureUrl == null || lobbyAuthJson.pictureUrl.contains("nophoto")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.add_picture)
                    .setMessage(R.string.lobby_addpic_dialog_msg)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onTakeNewPictureClicked();
                            checkInOnPictureUpload = true;
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerEntrance();
                        }
                    })
                    .show();

        } else {
            registerEntrance();
        }
    }

    @Click(R.id.register_exit_button)
    protected void onRegisterExitButton() {
        RegisterExitDialog_.builder()
                .arg("AUTH_ARG", lobbyAuthJson)
                .build()
                .show(getChildFragmentManager(), EXIT_DIALOG);
    }

    @Click(R.id.delete_auth)
    protected void onDeleteAuthClicked() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_lobby_auth)
                .setMessage(R.string.delete_lobby_auth_confirmation)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteAuth();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * When askForStoragePermissions returns true the download starts at once; otherwise it starts
     * from onRequestPermissionsResult after the grant. The button is disabled so repeated taps
     * cannot start several downloads, and both the success and failure paths enable it again.
     */
    @Click(R.id.send_invite)
    protected void sendInvite() {
        if(askForStoragePermissions(REQUEST_SAVE_INVITE)){
            sendInvite.setEnabled(false);
            getGuestPass(lobbyAuthJson.id);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only the first grant result is checked, which matches a request for this code.
        if(requestCode == REQUEST_SAVE_INVITE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            sendInvite.setEnabled(false);
            getGuestPass(lobbyAuthJson.id);
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs off the main thread. An HTTP error logs the server's response body and any other
     * exception logs its text, and either way the user sees a generic failure toast.
     */
    @Background
    protected void getGuestPass(String id) {
        LobbyService lobbyService = getServiceCatalog().getLobbyService();
        try {
            Bitmap guestPass = GuestPassHelper.toBitmap(lobbyService.getGuestPassImage(id));
            onGuestPassRetrieved(guestPass);
        } catch (HttpStatusCodeException e) {
            onGuestPassDownloadFailed(e.getResponseBodyAsString());
        } catch (Exception e) {
            onGuestPassDownloadFailed(e.toString());
        }
    }

    @UiThread
    protected void onGuestPassRetrieved(Bitmap invite) {
        // Shares the pass as a PNG through the system chooser; if GuestPassHelper cannot produce a
        // shareable Uri, the IOException goes to the failure path instead.
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, GuestPassHelper.getUri(invite, lobbyAuthJson.id));
            startActivity(Intent.createChooser(shareIntent, getString(R.string.send_invitation)));
        } catch (IOException e) {
            onGuestPassDownloadFailed(e.getMessage());
        }

        sendInvite.setEnabled(true);
    }

    @UiThread
    protected void onGuestPassDownloadFailed(String message) {
        Log.e(getClass().getSimpleName(), message);
        Toast.makeText(getActivity(), R.string.send_invitation_failed, Toast.LENGTH_LONG).show();
        sendInvite.setEnabled(true);
    }

    /**
     * The fragment is notified only when the server answers true; a false answer shows nothing,
     * and REST errors appear as a toast.
     */
    @Background
    protected void deleteAuth() {
        LobbyService lobbyService = getServiceCatalog().getLobbyService();

        try {
            boolean deleted = lobbyService.deleteAuth(lobbyAuthJson.id);
            if(deleted){
                onLobbyAuthDeleted();
            }
        } catch (HttpStatusCodeException e) {
            showMessage(e.getResponseBodyAsString());
        } catch (RestClientException e) {
            showMessage(e.getMessage());
        }
    }

    /**
     * Runs on the UI thread and skips the toast when the fragment is detached, because background
     * calls may finish after the user has left.
     */
    @Override
    @UiThread
    protected void showMessage(String apiMessage) {
        if(getActivity() != null){
            Toast.makeText(getActivity(), apiMessage, Toast.LENGTH_LONG).show();
        }
    }

    @UiThread
    protected void onLobbyAuthDeleted() {
        lobbyAuthDetailer.onLobbyAuthDeleted(lobbyAuthJson);
    }

    /**
     * DISPLAY_DOCS follows the same condo setting as the document field, so the dialog asks for a
     * document only when this screen shows one.
     */
    private void registerEntrance() {
        RegisterEntranceDialog_.builder()
                .arg("AUTH_ARG", lobbyAuthJson)
                .arg("DISPLAY_DOCS", getUserContext().condoEnablesResidentDocuments())
                .build()
                .show(getChildFragmentManager(), ENTRACE_DIALOG);
    }

    /**
     * With a car but a null license the plate text is left untouched; with no car it reads as not
     * informed.
     */
    private void setupComeByCarContainer() {
        if (lobbyAuthJson.authHasCar) {
            if (lobbyAuthJson.authCarLicense != null) {
                carPlate.setText(lobbyAuthJson.authCarLicense.toUpperCase());
            }
        } else {
            carPlate.setText(getString(R.string.not_informed));
        }
    }

    private void setupDocumentContainer() {
        if (!shouldShowDocumentContainer()) {
            authDocument.setVisibility(View.GONE);
            documentLabel.setVisibility(View.GONE);
        } else {
            String documentNumber = lobbyAuthJson.authDocumentNumber;
            if (documentNumber != null && !documentNumber.isEmpty()) {
                authDocument.setText(documentNumber);
            } else {
                authDocument.setText(getString(R.string.not_informed));
            }
        }
    }

    private boolean shouldShowDocumentContainer() {
        return getUserContext().condoEnablesResidentDocuments();
    }

    public String getAuthTypeText() {
        if (lobbyAuthJson.service) {
            return getString(R.string.service_provider);
        } else {
            return getString(R.string.guest);
        }
    }

    public String getAuthPeriod() {
        DateFormatter dateFormatter = new DateFormatter(getContext(), getUserContext().getTimeZone());
        String phrase = dateFormatter.getDateString(lobbyAuthJson.authFromDate) + " - ";
        if (lobbyAuthJson.authToDateUnlimited) {
            phrase += getString(R.string.no_limit);
        } else {
            phrase += dateFormatter.getDateString(lobbyAuthJson.authToDate);
        }
        return phrase;
    }

    /**
     * The responsible person's text gets the first prop's fine description appended when any prop
     * exists, e.g. "Name - description". The creator row appears only when createdInNameOf is set,
     * and it then shows createdBy.
     */
    private void setupCreationDetails() {
        String responsibleAndFine = lobbyAuthJson.getResponsible().toString();

        if (!lobbyAuthJson.props.isEmpty()) {
            responsibleAndFine += " - " + lobbyAuthJson.props.get(0).getFineDescription();
        }

        authResponsibleName.setText(responsibleAndFine);
        if (lobbyAuthJson.createdInNameOf != null) {
            authCreatorName.setText(lobbyAuthJson.createdBy.toString());
        } else {
            authCreatorName.setVisibility(View.GONE);
            authCreatorNameLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the entrance dialog after a successful registration. It copies the manually
     * entered data into the views, takes the new guestIn state, and recomputes the buttons so
     * check-out replaces check-in.
     */
    @Override
    public void onEntranceRegistered(LobbyEntrance entrance) {
        if (shouldShowDocumentContainer()) {
            authDocument.setText(entrance.manualData.authDocumentNumber);
        }
        carPlate.setText(entrance.manualData.authCarLicense);
        authObservations.setText(entrance.manualData.authNote);

        lobbyAuthJson.guestIn = entrance.guestIn;
        setupActions();
    }

    /**
     * Deletion is offered alongside check-in but hidden while the guest is inside.
     */
    private void showCheckInButton() {
        checkIn.setVisibility(View.VISIBLE);
        checkOut.setVisibility(View.GONE);
        deleteAuth.setVisibility(View.VISIBLE);
    }

    private void showCheckOutButton() {
        checkIn.setVisibility(View.GONE);
        checkOut.setVisibility(View.VISIBLE);
        deleteAuth.setVisibility(View.GONE);
    }

    /**
     * Leaves deleteAuth's visibility as it already was.
     */
    private void hideEntranceButtons() {
        checkIn.setVisibility(View.GONE);
        checkOut.setVisibility(View.GONE);
    }

    /**
     * Assumes the host activity is an EditLobbyAuthActivity; any other host throws
     * ClassCastException here.
     */
    private boolean displayRegisterActions() {
        return ((EditLobbyAuthActivity) getActivity()).displayRegisterActions;
    }

    /**
     * Work is moved to the UI thread because it updates views. The picture is scaled down, shown
     * at once, and uploaded in the background; a pending check-in opens the entrance dialog
     * straight away without waiting for the upload.
     */
    @Override
    public void onReceiveImageFromPicker(ChosenImage chosenImage) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri fullPicture = Uri.parse(chosenImage.getFilePathOriginal());
                Uri thumb = Uri.parse(chosenImage.getFileThumbnail());

                newPicture = new Picture(fullPicture, thumb);
                scaledDownPicture = imageCompressor.scaleDownPicture(newPicture);
                authPicture.setImageURI(scaledDownPicture.uri);

                authImage.setVisibility(View.VISIBLE);

                uploadPicture(scaledDownPicture);
                if (checkInOnPictureUpload) {
                    registerEntrance();
                    checkInOnPictureUpload = false;
                }
            }
        });

    }

    /**
     * Two steps: the file upload returns a URL, then setAuthPicture stores that URL on the
     * authorization. lobbyAuthJson is replaced by the server's copy only when both succeed, and
     * then the scaled temporary file is deleted and the pending pictures are cleared.
     */
    @Background
    protected void uploadPicture(Picture picture) {
        try {
            MultiValueMap<String, Object> fileRequest = getFormToUpload(picture);
            picture.url = getServiceCatalog().getPhotoUploadService().saveLobbyAuthPicture(fileRequest); //create link
            if (picture.url != null) {
                lobbyAuthJson.pictureUrl = picture.url;
                LobbyAuthJson lobyJson = getServiceCatalog().getLobbyService().setAuthPicture(lobbyAuthJson); // store link
                if (lobyJson != null) {
                    lobbyAuthJson = lobyJson;
                    picture.saved = true;
                    deleteScaledPicture(picture);
                    newPicture = null;
                    scaledDownPicture = null;
                } else {
                    showMessage(getString(R.string.error_uploading_lobby_picture));
                }
            } else {
                showMessage(getString(R.string.error_uploading_lobby_picture));
            }
        } catch (Throwable t) {
            getRemoteLogger().logException(t);

            showMessage(getString(R.string.error_uploading_lobby_picture));
            authImage.post(new Runnable() {
                @Override
                public void run() {
                    setupImage();
                }
            });
        }
    }

    /**
     * Builds a single multipart part named "file" with a JPEG content type; the filename comes
     * from the picture's hash code, e.g. "12345.jpg", and the body is read from the scaled file's
     * path.
     */
    private MultiValueMap<String, Object> getFormToUpload(Picture picture) {
        MultiValueMap<String, Object> parts = new LinkedMultiValueMap<>();

        HttpHeaders headers = new HttpHeaders();
        headers.add("Content-Disposition", String.format("form-data; name=\"file\"; filename=\"%s.jpg\"", picture.hashCode()));
        headers.setContentType(MediaType.IMAGE_JPEG);

        FileSystemResource fileSystemResource = new FileSystemResource(picture.uri.getPath());
        parts.add("file", new HttpEntity<>(fileSystemResource, headers));

        return parts;
    }

    /**
     * A failed delete is only logged remotely; the upload still counts as saved.
     */
    private void deleteScaledPicture(Picture picture) {
        if (!new File(picture.getUri().getPath()).delete()) {
            getRemoteLogger().log("Error deleting " + picture.getUri().getPath());
        }
    }
}
