/*
 * Hosts the new-authorization flow in a single fragment container. It opens on the type selection
 * screen. addOneAuth and addMultiAuths replace that screen with a single or multi form and push
 * the change onto the back stack, so Back returns to the selection. Results go back to the caller
 * through setResult: the created authorization under CREATED_LOBBY_AUTH when the bus delivers
 * LobbyAuthCreatedEvent, or a RELOAD_AUTHS flag from onMultiLobbyAuthCreated.
 */
package br.welvora.app.lobby.newauth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.LobbyAuthJson;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class NewLobbyAuthActivity extends SCActivity {

    public static final String NEW_LOBBY_AUTH_FRAGMENT = "NEW_LOBBY_AUTH_FRAGMENT";

    public static final String NEW_MULTI_LOBBY_AUTH_FRAGMENT = "NEW_MULTI_LOBBY_AUTH_FRAGMENT";

    public static final String RELOAD_AUTHS = "RELOAD_AUTHS";

    public static final String CREATED_LOBBY_AUTH = "CREATED_LOBBY_AUTH";

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    LobbyAuthTypeSelectionFragment typeSelectionFragment;

    NewLobbyAuthFragment newLobbyAuthFragment;

    NewMultiLobbyAuthFragment newMultiLobbyAuthFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the existing fragments itself, so adding the
        // selection screen again would stack a duplicate. The fragment fields stay null in that
        // case.
        if (savedInstanceState != null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        typeSelectionFragment = LobbyAuthTypeSelectionFragment_.builder().build();
        fragmentTransaction.replace(R.id.fragment_container, typeSelectionFragment);
        fragmentTransaction.commit();
    }

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.new_lobby_auth);
    }


    /**
     * Up navigation goes to the parent activity declared for this one rather than popping the
     * fragment back stack.
     */
    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }

    /**
     * Only records the result; the activity keeps running, and the caller receives the result when
     * the activity finishes. A later setResult call replaces this one.
     */
    @Subscribe
    public void onLobbyAuthCreatedListener(LobbyAuthCreatedEvent event) {
        Intent data = new Intent();
        data.putExtra(CREATED_LOBBY_AUTH, event.lobbyAuth);
        setResult(RESULT_OK, data);
    }

    public void onMultiLobbyAuthCreated() {
        Intent data = new Intent();
        data.putExtra(RELOAD_AUTHS, true);
        setResult(RESULT_OK, data);
    }

    /**
     * isService travels as a fragment argument so it survives fragment recreation; each call
     * builds a fresh form fragment.
     */
    public void addOneAuth(boolean isService) {
        newLobbyAuthFragment = NewLobbyAuthFragment_.builder().arg(NewLobbyAuthFragment.AUTH_IS_SERVICE_ARG, isService).build();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, newLobbyAuthFragment);
        fragmentTransaction.addToBackStack(NEW_LOBBY_AUTH_FRAGMENT);
        fragmentTransaction.commit();
    }

    public void addMultiAuths(boolean isService) {
        // The key is a literal with the same text as NewLobbyAuthFragment.AUTH_IS_SERVICE_ARG.
        newMultiLobbyAuthFragment = NewMultiLobbyAuthFragment_.builder().arg("AUTH_IS_SERVICE_ARG", isService).build();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, newMultiLobbyAuthFragment);
        fragmentTransaction.addToBackStack(NEW_MULTI_LOBBY_AUTH_FRAGMENT);
        fragmentTransaction.commit();
    }

    /**
     * Bus message carrying the authorization returned by the server after a single save; the final
     * field is set once at construction.
     */
    public static class LobbyAuthCreatedEvent {

        public final LobbyAuthJson lobbyAuth;

        public LobbyAuthCreatedEvent(LobbyAuthJson lobbyAuth) {
            this.lobbyAuth = lobbyAuth;
        }
    }
}
