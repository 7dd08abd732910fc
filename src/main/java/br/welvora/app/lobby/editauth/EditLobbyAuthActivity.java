/*
 * Shows one lobby authorization in a single fragment container and reports what happened to it
 * back to the caller. On first creation the show-details extra picks the detail fragment or the
 * edit form. Opening the form from the detail view puts it on the back stack. The edit form calls
 * onLobbyAuthEdited, and a deletion arrives through onLobbyAuthDeleted. Both put the authorization
 * and an action code into the activity result under the same extra key, but only the delete path
 * finishes the activity itself. The toolbar is set up once views are bound, with the
 * authorization's name as title.
 */
package br.welvora.app.lobby.editauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.LobbyAuthJson;

import io.solmetia.core.AppConstants;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.SupposeUiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class EditLobbyAuthActivity extends SCActivity implements LobbyAuthDetailer {

    public static final String EXTRA_LOBBY_AUTH = "EXTRA_LOBBY_AUTH";
    public static final String EDIT_LOBBY_AUTH_FRAGMENT = "EDIT_LOBBY_AUTH_FRAGMENT";
    public static final String EDITED_LOBBY_AUTH = "EDITED_LOBBY_AUTH";
    public static final String EXTRA_SHOW_DETAILS = "EXTRA_SHOW_DETAILS";
    public static final String EXTRA_DISPLAY_REGISTER_ACTIONS = "EXTRA_DISPLAY_REGISTER_ACTIONS";
    public static final String EXTRA_FROM_SCAN = "EXTRA_FROM_SCAN";

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Bean
    RestCatalog restCatalog;

    @Extra(EXTRA_LOBBY_AUTH)
    LobbyAuthJson lobbyAuthJson;

    @Extra(EXTRA_SHOW_DETAILS)
    boolean showDetails;

    @Extra(EXTRA_DISPLAY_REGISTER_ACTIONS)
    boolean displayRegisterActions;

    @Extra(EXTRA_FROM_SCAN)
    boolean fromScan;

    EditLobbyAuthFragment editLobbyAuthFragment;
    LobbyAuthDetailFragment lobbyAuthDetailFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is recreated, the fragment manager restores the fragments it had.
        // Adding one again would put a second copy in the container. The two fragment fields stay
        // null in that case.
        if (savedInstanceState != null) {
            return;
        }
        if (showDetails) {
            setupDetailsFragment();
        } else {
            // In edit-only mode no back-stack entry is added, so Back leaves the activity instead
            // of showing an empty container.
            onEditLobbyAuth(lobbyAuthJson);
        }
    }

    private void setupDetailsFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        lobbyAuthDetailFragment = LobbyAuthDetailFragment_.builder()
                .arg(EXTRA_LOBBY_AUTH, lobbyAuthJson)
                .arg(EXTRA_FROM_SCAN, fromScan)
                .build();

        transaction.replace(R.id.fragment_container, lobbyAuthDetailFragment);
        transaction.commit();

    }

    @AfterViews
    protected void setupActionBar(){
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs lobbyAuthJson to be non-null, so the authorization extra must be supplied when
        // launching.
        getSupportActionBar().setTitle(lobbyAuthJson.authName);
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        finish();
        return true;
    }

    @Override
    @Deprecated
    public void onEditLobbyAuth(LobbyAuthJson authJson) {
        editLobbyAuthFragment = EditLobbyAuthFragment_.builder()
                .arg(EXTRA_LOBBY_AUTH, authJson)
                .build();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fragment_container, editLobbyAuthFragment);
        // Only when the edit form was opened over the detail view is it pushed on the back stack,
        // so Back returns to the details.
        if(showDetails) {
            transaction.addToBackStack(EDIT_LOBBY_AUTH_FRAGMENT);
        }
        transaction.commit();
    }

    @Override
    public void onLobbyAuthDeleted(LobbyAuthJson auth) {
        prepareActivityResultAndFinishIt();
    }

    /**
     * Only records the result and does not finish; the edit fragment calls finish right after
     * this.
     */
    public void onLobbyAuthEdited(LobbyAuthJson authJson) {
        Intent dataExecutedActionAndLobbyAuth = new Intent();
        dataExecutedActionAndLobbyAuth.putExtra(EDITED_LOBBY_AUTH, authJson);
        // 1 marks an edited authorization
        dataExecutedActionAndLobbyAuth.putExtra("EXECUTED_ACTION", AppConstants.EDIT_ACTION);
        setResult(RESULT_OK, dataExecutedActionAndLobbyAuth);
    }

    @SupposeUiThread
    protected void prepareActivityResultAndFinishIt() {
        Intent dataExecutedActionAndLobbyAuth = new Intent();
        // Returns the authorization this activity was launched with, not any copy changed by a
        // fragment.
        dataExecutedActionAndLobbyAuth.putExtra(EDITED_LOBBY_AUTH, lobbyAuthJson);
        // 2 marks a deleted authorization
        dataExecutedActionAndLobbyAuth.putExtra("EXECUTED_ACTION", AppConstants.DELETE_ACTION);
        setResult(RESULT_OK, dataExecutedActionAndLobbyAuth);
        // Finishing here delivers the result set just before to the caller.
        finish();
    }

}
