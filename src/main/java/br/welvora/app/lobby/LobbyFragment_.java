/*
 * Wires LobbyFragment to its views and services. onCreate swaps in this fragment's own
 * OnViewChangedNotifier while init_ injects collaborators, registers the listener and restores
 * searchFor. onCreateView inflates fragment_lobby when the superclass gives no view, and
 * onViewCreated then fires onViewChanged. onViewChanged binds the view fields, attaches the radio
 * click handlers and runs the @AfterViews methods in order. Menu, item, state and activity-result
 * callbacks are routed to the parent's annotated methods, and message display is posted to the UI
 * thread.
 */
package br.welvora.app.lobby;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.preference.ImageChooserPref_;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.LobbyAuthJson;

import java.util.List;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LobbyFragment_ extends LobbyFragment implements HasViews, OnViewChangedListener {

    /**
     * Extra keys matching the ones read in onActivityResult.
     */
    public static final String CREATEDLOBBYAUTH_EXTRA = "CREATED_LOBBY_AUTH";
    public static final String RELOADAUTHS_EXTRA = "RELOAD_AUTHS";
    public static final String EDITEDLOBBYAUTH_EXTRA = "EDITED_LOBBY_AUTH";
    public static final String EXECUTEDACTION_EXTRA = "EXECUTED_ACTION";
    /**
     * Root view; null before onCreateView and after onDestroyView, and internalFindViewById
     * returns null in both states.
     */
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true and is read inside the posted runnables, so messages queued after the view is
     * gone are dropped.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes registerOnViewChangedListener in init_ register into this fragment's
        // notifier; the earlier notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses a view from the superclass if there is one; otherwise it inflates without
        // attaching, because the fragment manager attaches the root itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lobby, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops every bound view reference so detached views are not kept, and marks the view
        // destroyed for pending message tasks.
        super.onDestroyView();
        contentView_ = null;
        radioButtonGroup = null;
        lobbyManagementRadioButton = null;
        myAuthsRadioButton = null;
        lobbyContent = null;
        noAuthSelectedView = null;
        viewDestroyed_ = true;
    }

    /**
     * Injects services before state is restored; setHasOptionsMenu(true) is what makes
     * onCreateOptionsMenu run.
     */
    private void init_(Bundle savedInstanceState) {
        imageChooserPref = new ImageChooserPref_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        serviceCatalog = RestCatalog_.getInstance_(getActivity());
        remoteLogger = RemoteLogger_.getInstance_(getActivity());
        userContextProvider = UserContextProvider_.getInstance_(getActivity());
        busProvider = BusProvider_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the view exists, so every lookup in onViewChanged can find its target.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LobbyFragment_.FragmentBuilder_ builder() {
        return new LobbyFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        radioButtonGroup = (LinearLayout) hasViews.internalFindViewById(R.id.segment_layout);
        lobbyManagementRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.lobby_management_radio_button);
        myAuthsRadioButton = (RadioButton) hasViews.internalFindViewById(R.id.my_auths_radio_button);
        lobbyContent = (FrameLayout) hasViews.internalFindViewById(R.id.lobby_content);
        // Stays null when the layout has no android.R.id.empty, which the parent checks for.
        noAuthSelectedView = hasViews.internalFindViewById(android.R.id.empty);
        View view_lobby_management_radio_button = hasViews.internalFindViewById(R.id.lobby_management_radio_button);
        if (view_lobby_management_radio_button != null) {
            view_lobby_management_radio_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onLobbyManagementRadioSelected();
                }
            });
        }
        View view_my_auths_radio_button = hasViews.internalFindViewById(R.id.my_auths_radio_button);
        if (view_my_auths_radio_button != null) {
            view_my_auths_radio_button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    onMyAuthsRadioSelected();
                }
            });
        }
        setContext();
        setupNoAuthSelectedView();
        setupSelectedSegment();
    }

    /**
     * Fills addLobbyAuthBtn and searchBtn; a non-null searchBtn is what hideSearchView tests for.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.lobby_my_auths, menu);
        addLobbyAuthBtn = menu.findItem(R.id.add_lobby_auth);
        searchBtn = menu.findItem(R.id.search);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add item is handled here; the search item and all others go to the superclass.
        if (item.getItemId() == R.id.add_lobby_auth) {
            startNewLobbyAuthActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putString("searchFor", this.searchFor);
    }

    private void restoreSavedInstanceState_(Bundle bundle) {
        // On a first creation the bundle is null and searchFor keeps its "" default.
        if (bundle == null) {
            return;
        }
        searchFor = (bundle.getString("searchFor"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the superclass runs, results are dispatched by request code; other codes fall
        // through unhandled.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case NEW_LOBBY_AUTH:
                {
                    // A missing intent or extras becomes an empty Bundle, so the getters yield
                    // null and false. For example, a cancelled creation arrives as RESULT_CANCELED
                    // with no data, and onNewAuth ignores it.
                    Bundle extras_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                    onNewAuth((resultCode), ((LobbyAuthJson) extras_.getParcelable("CREATED_LOBBY_AUTH")), (extras_.getBoolean("RELOAD_AUTHS")));
                }
                break;
            case UPDATE_LOBBY_AUTH_REQUEST:
                {
                    Bundle extras_ = ((data!= null)&&(data.getExtras()!= null))?data.getExtras():new Bundle();
                    // With no extras, onEditAuth receives a null auth and action 0.
                    onEditAuth((resultCode), ((LobbyAuthJson) extras_.getParcelable("EDITED_LOBBY_AUTH")), (extras_.getInt("EXECUTED_ACTION")));
                }
                break;
        }
    }

    @Override
    public void showMessage(final String message, final int duration) {
        // Posts to the UI thread with no delay; the destroyed-view check happens when the task
        // runs, not when it is queued.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyFragment_.super.showMessage(message, duration);
                }
            }
        }, 0L);
    }

    @Override
    protected void showMessage(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                if (!viewDestroyed_) {
                    LobbyFragment_.super.showMessage(message);
                }
            }
        }, 0L);
    }

    /**
     * Unlike the two single-message variants, this one runs without checking viewDestroyed_.
     */
    @Override
    public void showMessages(final List<String> message, final int duration) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                LobbyFragment_.super.showMessages(message, duration);
            }
        }, 0L);
    }

    /**
     * build creates a LobbyFragment_ and attaches the arguments collected by the builder.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LobbyFragment>
    {


        @Override
        public LobbyFragment build() {
            LobbyFragment_ fragment_ = new LobbyFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
