/*
 * Lets an admin create one lobby authorization per name typed into a single form, saving them in
 * one request. save checks the input, shows progress and hands off to saveAuth off the main
 * thread. saveAuth builds the list from the shared lobbyAuth and the form fields, then sends it.
 * On success showSuccessView shows a dialog on the main thread that can share the created
 * authorizations or close the activity.
 */
package br.welvora.app.lobby.newauth;

import android.content.Intent;
import android.view.View;

import br.welvora.app.R;
import br.welvora.app.lobby.newauth.share.ShareAuthorizationsActivity;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.widget.rating.RatingManager;
import br.welvora.app.widget.result.SuccessDialog;

import io.solmetia.core.data.Section;

import java.util.ArrayList;
import java.util.List;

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

@EFragment(R.layout.fragment_lobby_auth_multi)
public class NewMultiLobbyAuthFragment extends LobbyAuthFormFragment {

    /**
     * Same text as NewLobbyAuthFragment_.IS_SERVICE_ARG, so one argument bundle serves both
     * fragments.
     */
    public static final String AUTH_IS_SERVICE_ARG = "AUTH_IS_SERVICE_ARG";

    @FragmentArg(AUTH_IS_SERVICE_ARG)
    boolean isService;

    @Override
    @AfterViews
    protected void setup() {
        // The unlimited option stays visible unless every link of the user, condo and settings
        // chain exists and the setting turns it off.
        setupForAdmin();
        authUnlimitedCheckbox.setOnCheckedChangeListener(unlimitedCheckboxListener);

        if (getUserContext()!=null && getUserContext().getCurrentCondo() != null && getUserContext().getCurrentCondo().getSettings() != null
                && !getUserContext().getCurrentCondo().getSettings().getAuthToDateUnlimitedEnable()) {

                authUnlimitedContainer.setVisibility(View.GONE);
        }
    }



    @Click(R.id.save_button)
    protected void save() {
        // Input is checked before the progress view appears; invalid input returns with no request
        // and no progress shown.
        hideKeyboard();

        if (!isValidInput()) {
            return;
        }

        showProgress();
        saveAuth();

    }


    /**
     * Runs off the main thread, so every view update below goes through showMessage,
     * showSuccessView and hideProgress.
     */
    @Background
    protected void saveAuth() {

        // One authorization per name, names separated by line breaks or commas
        String[] names = authName.getText().toString().split("[\\n,]");
        String authNote = this.authNote.getText().toString();
        boolean authUnlimited = authUnlimitedCheckbox.isChecked();
        List<LobbyAuthJson> auths = new ArrayList<>();

        // String.split drops trailing empty strings, so "Ana, Bia\r\nCaio," gives three entries,
        // and trim removes the spaces and the carriage return.
        for (String name : names) {

            // Each authorization starts from lobbyAuth.copy() and then takes the trimmed name plus
            // the note, service flag and unlimited flag that every entry shares.
            LobbyAuthJson auth = lobbyAuth.copy();
            auth.authName = name.trim();
            auth.service = isService;
            auth.authNote = authNote;
            auth.authToDateUnlimited = authUnlimited;

            if (auth.authToDateUnlimited) {
                // An unlimited authorization gets its end date set equal to its start date.
                auth.authToDate = auth.authFromDate;
            }

            if (selectedInNameOf != null) {
                auth.inNameOf = selectedInNameOf.id;
            }

            auths.add(auth);
        }

        try {

            List<LobbyAuthJson> createdAuths = restCatalog.getLobbyService().saveMultipleAuth(auths);

            if (createdAuths != null) {
                showSuccessView(createdAuths);
            } else {
                showMessage(context.getString(R.string.generic_error_message));
            }
        } catch (HttpStatusCodeException e) {
            showMessage(e.getResponseBodyAsString());

        } catch (RestClientException e) {
            showMessage(e.getMessage());
        } finally {
            // Runs on success, on every caught error and on any other exception, so progress never
            // stays shown.
            hideProgress();
        }
    }

    @UiThread
    protected void showSuccessView(List<LobbyAuthJson> auths) {

        SuccessDialog dialog = SuccessDialog.Companion.newInstance(getString(R.string.auth_created), getString(R.string.successfully), null);

        // Back and Close both dismiss the dialog and finish the activity; Share leaves the dialog
        // open.
        dialog.setOnBackClick(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                dialog.dismiss();
                end();
                return Unit.INSTANCE;
            }
        });

        dialog.setActions(
                new SuccessDialog.Action(R.string.share_auth, SuccessDialog.ActionType.PRIMARY, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        Intent intent = new Intent(getContext(), ShareAuthorizationsActivity.class);

                        if (auths != null) {
                            // The list is copied into an ArrayList because
                            // putParcelableArrayListExtra only takes that type.
                            intent.putParcelableArrayListExtra("auths", new ArrayList<>(auths));
                        }

                        startActivity(intent);
                        return Unit.INSTANCE;
                    }
                }),
                new SuccessDialog.Action(R.string.close, SuccessDialog.ActionType.SECONDARY, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        dialog.dismiss();
                        end();
                        return Unit.INSTANCE;
                    }
                }));

        // Only with a host activity present does the code notify it, show the dialog and ask for a
        // rating; the cast expects that host to be a NewLobbyAuthActivity.
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            ((NewLobbyAuthActivity) getActivity()).onMultiLobbyAuthCreated();
            dialog.show(getActivity().getSupportFragmentManager(), "success");
            if (getContext() != null && getActivity() != null) {
                RatingManager.INSTANCE.rate(
                        getContext(),
                        Section.LOBBY,
                        getActivity().getSupportFragmentManager()
                );
            }
        }
    }

    private void end() {
        // Finishing is skipped when the fragment is detached, for example if a dialog button is
        // pressed after the activity has gone.
        if (isAdded() && getActivity() != null) {
            getActivity().finish();
        }
    }

}
