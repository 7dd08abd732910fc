/*
 * Single-authorization form built on LobbyAuthFormFragment. save validates the input; a background
 * task then copies the form into lobbyAuth and sends it to the lobby service. On success, the UI
 * thread announces the created record on the bus and shows a success dialog. From the dialog the
 * user can close, which finishes the activity, or share a guest pass image. That image is
 * downloaded in the background and handed to a share chooser. Failures surface as a message or a
 * toast.
 */
package br.welvora.app.lobby.newauth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.lobby.editauth.GuestPassHelper;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.rest.services.LobbyService;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.widget.rating.RatingManager;
import br.welvora.app.widget.result.SuccessDialog;

import io.solmetia.core.data.Section;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_lobby_auth_form)
public class NewLobbyAuthFragment extends LobbyAuthFormFragment {


    /**
     * Serves as the storage permission request code for sharing; onRequestPermissionsResult
     * matches on it.
     */
    public static final int REQ_PICK_FILE = 200;

    public static final String AUTH_IS_SERVICE_ARG = "AUTH_IS_SERVICE_ARG";

    @FragmentArg(AUTH_IS_SERVICE_ARG)
    boolean isService;

    private static String CATEGORY = "Authorization";
    private static String SHOW_FORM_ACTION = "show-form";
    private static String SHOW_FORM_LABEL = "Show Form";
    private static String CREATION_FAILED_LABEL = "Creation Failed";
    private static String CREATION_FAILED_ACTION = "creation-failed";
    private static String CREATION_COMPLETED_LABEL = "Creation Completed";
    private static String CREATION_COMPLETED_ACTION = "creation-completed";

    @AfterViews
    public void setupNewLobbyAuth() {
        super.setup();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues a share that was waiting on the permission prompt; lobbyAuth here is the
        // record returned by the server. If the save returned null, the request falls through to
        // the superclass.
        if (requestCode == REQ_PICK_FILE && lobbyAuth != null) {
            getGuestPass(lobbyAuth.id);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Click(R.id.save_button)
    protected void save() {
        hideKeyboard();

        // Invalid input stops here, before the progress indicator appears, so there is nothing to
        // hide.
        if (!isValidInput()) return;

        showProgress();

        saveAuth();
    }

    @Background
    protected void saveAuth() {
        lobbyAuth.authName = authName.getText().toString();
        lobbyAuth.authDocumentNumber = authDocument.getText().toString();
        lobbyAuth.service = isService;
        lobbyAuth.authHasCar = comeByCar.isChecked();
        lobbyAuth.authNote = authNote.getText().toString();

        // The plate is written only when arriving by car; otherwise whatever lobbyAuth already
        // held is sent unchanged.
        if (comeByCar.isChecked()) {
            lobbyAuth.authCarLicense = carPlate.getText().toString();
        }

        lobbyAuth.authToDateUnlimited = authUnlimitedCheckbox.isChecked();
        // An unlimited authorization sends its start date as the end date too.
        if (lobbyAuth.authToDateUnlimited) {
            lobbyAuth.authToDate = lobbyAuth.authFromDate;
        }

        if (selectedInNameOf != null) {
            lobbyAuth.inNameOf = selectedInNameOf.id;
        }

        try {
            LobbyService lobbyService = restCatalog.getLobbyService();
            // The response replaces lobbyAuth, so sharing and getAuthPeriod read the server's
            // copy, including its id. A null response skips the success view, but progress is
            // still hidden.
            lobbyAuth = lobbyService.saveAuth(lobbyAuth);
            if (lobbyAuth != null) {
                showSuccessView(lobbyAuth);
            }
        } catch (HttpStatusCodeException ex) {
            // HTTP error statuses show the server's response body; other client failures show the
            // exception message. The finally block hides progress in every outcome.
            showMessage(ex.getResponseBodyAsString());
        } catch (RestClientException ex) {
            showMessage(ex.getMessage());
        } finally {
            hideProgress();
        }
    }

    @UiThread
    protected void showSuccessView(LobbyAuthJson auth) {
        // The save may finish after the user has left the screen; getString and getActivity need
        // an attached fragment.
        if (!isAdded()) {
            return;
        }
        sendEvent(new NewLobbyAuthActivity.LobbyAuthCreatedEvent(auth));
        SuccessDialog dialog = SuccessDialog.Companion.newInstance(getString(R.string.auth_created), getString(R.string.successfully), null);
        dialog.setOnBackClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                dialog.dismiss();
                getActivity().finish();
                return Unit.INSTANCE;
            }
        });
        dialog.setActions(
                new SuccessDialog.Action(R.string.share_auth, SuccessDialog.ActionType.PRIMARY, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // If askForStoragePermissions returns false, sharing stops here and
                        // resumes only through onRequestPermissionsResult with REQ_PICK_FILE.
                        if (!askForStoragePermissions(REQ_PICK_FILE)) return Unit.INSTANCE;
                        getGuestPass(auth.id);
                        return Unit.INSTANCE;
                    }
                }),
                new SuccessDialog.Action(R.string.close, SuccessDialog.ActionType.SECONDARY, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dialog.dismiss();
                        getActivity().finish();
                        return Unit.INSTANCE;
                    }
                }));

        dialog.show(getActivity().getSupportFragmentManager(), "success");
        // The rating prompt is requested only while the fragment still has a context and an
        // activity.
        if (getContext() != null && getActivity() != null) {
            RatingManager.INSTANCE.rate(getContext(), Section.LOBBY, getActivity().getSupportFragmentManager());
        }
    }

    @Background
    protected void getGuestPass(String authId) {
        // Runs off the UI thread because it downloads the image; any exception, including a bitmap
        // conversion failure, goes to onGuestPassDownloadFailed.
        LobbyService service = getServiceCatalog().getLobbyService();
        try {
            byte[] invitation = service.getGuestPassImage(authId);
            Bitmap image = GuestPassHelper.toBitmap(invitation);
            onGuestPassRetrieved(image, authId);
        } catch (Exception e) {
            onGuestPassDownloadFailed(e.toString());
        }
    }

    @UiThread
    protected void onGuestPassRetrieved(Bitmap image, String id) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/png");
            Uri imageUri = GuestPassHelper.getUri(image, id);
            share.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(Intent.createChooser(share, getString(R.string.send_invitation)));
        } catch (Exception e) {
            onGuestPassDownloadFailed(e.getMessage());
        }
    }

    @UiThread
    protected void onGuestPassDownloadFailed(String errorMessage) {
        if (isAdded()) {
            Log.e(this.getClass().getSimpleName(), errorMessage);
            Toast.makeText(getActivity(), R.string.send_invitation_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds start + " - " + end, with the no_limit string in place of the end when unlimited;
     * dates are formatted in the user's time zone.
     */
    public String getAuthPeriod() {
        DateFormatter dateFormat = new DateFormatter(getContext(), getUserContext().getTimeZone());
        String period = dateFormat.getDateString(lobbyAuth.authFromDate) + " - ";
        if (lobbyAuth.authToDateUnlimited) {
            period += getString(R.string.no_limit);
        } else {
            period += dateFormat.getDateString(lobbyAuth.authToDate);
        }
        return period;
    }

}
