/*
 * Hosts an authorization list and, for users who are lobbyman or admin on Feature.Lobby, a
 * management list, swapping the chosen one into lobby_content with child fragment transactions
 * keyed by selectedSegment. The options-menu SearchView keeps its query in searchFor and forwards
 * it to the shown list's filter. Choosing an authorization puts a detail fragment into
 * auth_details when that frame exists. As LobbyAuthDetailer, the class also opens the edit
 * activity and clears the detail after a delete. Create and edit results return through the
 * @OnActivityResult handlers. The list fragments exist only after setupViews has run with a loaded
 * user context.
 */
package br.welvora.app.lobby;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.lobby.editauth.EditLobbyAuthActivity_;
import br.welvora.app.lobby.editauth.LobbyAuthDetailFragment;
import br.welvora.app.lobby.editauth.LobbyAuthDetailFragment_;
import br.welvora.app.lobby.editauth.LobbyAuthDetailer;
import br.welvora.app.lobby.newauth.NewLobbyAuthActivity_;
import br.welvora.app.rest.entities.LobbyAuthJson;

import io.solmetia.core.AppConstants;
import io.solmetia.core.data.Feature;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.springframework.util.StringUtils;

@EFragment(R.layout.fragment_lobby)
@OptionsMenu(R.menu.lobby_my_auths)
public class LobbyFragment extends SCFragment implements LobbyAuthDetailer {
    private static String CATEGORY = "Lobby";
    private static String AUTH_CATEGORY = "Authorization";
    private static String VIEW_ACTION = "view-lobby";
    private static String VIEW_LABEL = "View Lobby";
    private static String CREATE_CLICKED_ACTION = "create-clicked";
    private static String CREATED_CLICKED_LABEL = "Create Clicked";

    @ViewById(R.id.segment_layout) LinearLayout radioButtonGroup;
    @ViewById(R.id.lobby_management_radio_button) RadioButton lobbyManagementRadioButton;
    @ViewById(R.id.my_auths_radio_button) RadioButton myAuthsRadioButton;
    @ViewById(R.id.lobby_content) FrameLayout lobbyContent;
    @ViewById(android.R.id.empty) View noAuthSelectedView;

    @OptionsMenuItem(R.id.add_lobby_auth) MenuItem addLobbyAuthBtn;
    @OptionsMenuItem(R.id.search) MenuItem searchBtn;

    /**
     * Segment keys compared against selectedSegment; any value other than MY_AUTHS is treated as
     * the management segment.
     */
    public final static String LOBBY_MANAGEMENT = "LOBBY_MANAGEMENT";
    public final static String MY_AUTHS= "MY_AUTHS";
    public final static int NEW_LOBBY_AUTH = 1;
    public final static int UPDATE_LOBBY_AUTH_REQUEST = 2;

    /**
     * Survives recreation as instance state; an empty string means no active search, and a
     * non-empty value makes onPrepareOptionsMenu reopen the search view with that query.
     */
    @InstanceState String searchFor = "";

    MyAuthListFragment myAuthListFragment;
    LobbyManagementFragment lobbyManagementFragment;
    private LobbyAuthDetailFragment authDetailFragment;

    /**
     * Null until the first updateVisibleFragment call; once set on this instance it wins over the
     * default in updateInitialVisibleFragment.
     */
    String selectedSegment;
    private SearchView searchView;

    /**
     * Shared by both list fragments, so their zero-data button opens the same creation flow as the
     * add menu item.
     */
    View.OnClickListener zeroDataButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startNewLobbyAuthActivity();
        }
    };

    /**
     * A refresh collapses the search and empties searchFor, but does not call filter again.
     */
    AuthRefreshListener swipeToRefreshListener = new AuthRefreshListener() {
        @Override
        public void onAuthRefresh() {
            hideSearchView();
        }
    };

    /**
     * The placeholder shows only while no detail fragment exists; the null check covers layouts
     * without an android.R.id.empty view.
     */
    @AfterViews
    protected void setupNoAuthSelectedView() {
        if (noAuthSelectedView != null) {
            if (authDetailFragment != null) {
                noAuthSelectedView.setVisibility(View.GONE);
            } else {
                noAuthSelectedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * With an unloaded user context nothing is built: the list fragments stay null and
     * selectedSegment stays unset. Otherwise setupViews always sets selectedSegment, so the equals
     * call below has a value, and the radio buttons' selected state is made to mirror it.
     */
    @AfterViews
    protected void setupSelectedSegment() {
        if (getUserContext().isLoaded())
        {
            setupViews();

            if (selectedSegment.equals(MY_AUTHS)) {
                lobbyManagementRadioButton.setSelected(false);
                myAuthsRadioButton.setSelected(true);
            } else {
                lobbyManagementRadioButton.setSelected(true);
                myAuthsRadioButton.setSelected(false);
            }
        }
    }

    /**
     * Builds new list fragments on every call. Only lobbyman or admin users get a management list.
     * For everyone else lobbyManagementFragment is left as it was, the segment control is hidden,
     * and the user's own authorizations are shown.
     */
    private void setupViews() {
        myAuthListFragment = new MyAuthListFragment_();
        myAuthListFragment.setZeroDataButtonClick(zeroDataButtonClickListener);
        myAuthListFragment.setOnSwipeToRefresh(swipeToRefreshListener);

        if (getUserContext().isLobbyman(Feature.Lobby) || getUserContext().isAdmin(Feature.Lobby)) {
            lobbyManagementFragment = new LobbyManagementFragment_();
            lobbyManagementFragment.setZeroDataButtonClick(zeroDataButtonClickListener);
            lobbyManagementFragment.setOnSwipeToRefresh(swipeToRefreshListener);
            lobbyManagementFragment.setLobbyFragment(this);

            // Example: a lobbyman opening the screen for the first time sees LOBBY_MANAGEMENT, but
            // after the view is rebuilt on the same instance a previous MY_AUTHS choice is kept.
            updateInitialVisibleFragment(LOBBY_MANAGEMENT);
        } else {
            radioButtonGroup.setVisibility(View.GONE);
            updateInitialVisibleFragment(MY_AUTHS);
        }
    }

    @Click(R.id.lobby_management_radio_button)
    protected void onLobbyManagementRadioSelected() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(StringUtils.capitalize(getString(R.string.lobby)));
        updateVisibleFragment(LOBBY_MANAGEMENT);
    }

    @Click(R.id.my_auths_radio_button)
    protected void onMyAuthsRadioSelected() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(StringUtils.capitalize(getString(R.string.my_auths)));
        updateVisibleFragment(MY_AUTHS);
    }

    /**
     * A segment already chosen on this instance takes priority over the default passed in.
     */
    private void updateInitialVisibleFragment(String showFragment) {
        if (selectedSegment != null) {
            updateVisibleFragment(selectedSegment);
        } else {
            updateVisibleFragment(showFragment);
        }
    }

    /**
     * Always empties searchFor; the view is collapsed and iconified only once the menu items
     * exist.
     */
    public void hideSearchView() {
        searchFor = "";
        if (searchBtn != null) {
            searchView.onActionViewCollapsed();
            searchView.setIconified(true);
        }
    }

    /**
     * The search is reset before switching, and replace keeps exactly one list in lobby_content.
     */
    private void updateVisibleFragment(String showFragment) {
        hideSearchView();
        selectedSegment = showFragment;

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        if (showFragment.equals(MY_AUTHS)) {
            ft.replace(R.id.lobby_content, myAuthListFragment);
        } else {
            ft.replace(R.id.lobby_content, lobbyManagementFragment);
        }

        ft.commit();
    }

    /**
     * Hides the placeholder before building the detail fragment so the two never show together.
     */
    protected void showAuthDetails(LobbyAuthJson auth) {
        if (noAuthSelectedView != null) {
            noAuthSelectedView.setVisibility(View.GONE);
        }

        setupDetailsFragment(auth);
    }

    /**
     * The auth_details frame exists only in some layouts; without it no detail fragment is created
     * and authDetailFragment keeps its old value. Each call builds a fresh fragment carrying the
     * auth as "EXTRA_LOBBY_AUTH".
     */
    private void setupDetailsFragment(LobbyAuthJson auth) {
        View detailsFrame = getView().findViewById(R.id.auth_details);
        if (detailsFrame != null) {
            authDetailFragment = LobbyAuthDetailFragment_.builder()
                    .arg("EXTRA_LOBBY_AUTH", auth)
                    .build();

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.auth_details, authDetailFragment);
            ft.commit();
        }
    }

    /**
     * Reached from the add menu item and from the zero-data button; the result returns to
     * onNewAuth under NEW_LOBBY_AUTH.
     */
    @OptionsItem(R.id.add_lobby_auth)
    protected void startNewLobbyAuthActivity() {
        NewLobbyAuthActivity_.intent(this).startForResult(NEW_LOBBY_AUTH);
    }

    /**
     * Looks up the SearchView on every menu preparation and reattaches the listeners. If a query
     * was restored, it expands the view and refills the text without submitting it.
     */
    @SuppressLint("WrongViewCast")
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        ImageView magImage = (ImageView) searchView.findViewById(R.id.search_button);
        magImage.setImageResource(R.drawable.ic_search);
        if (!searchFor.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchFor, false);
        }

        searchView.setQueryHint(getResources().getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchFor = query;
                filterAuthsList();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text, for example deleting "ab" back to "", resets searchFor and
                // refilters with the empty string. Returning false leaves the default handling in
                // place.
                if (newText.isEmpty()) {
                    clearSearch();
                    return false;
                } else {
                    searchFor = newText;
                    filterAuthsList();
                    return true;
                }
            }
        });

        // Returning false lets the SearchView carry out its normal close after the query has been
        // cleared here.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                clearSearch();
                return false;
            }
        });
        super.onPrepareOptionsMenu(menu);
    }

    private void clearSearch() {
        searchFor = "";
        filterAuthsList();
    }

    /**
     * Sends the query to whichever list is shown; with selectedSegment null, because the context
     * was not loaded, nothing is filtered.
     */
    private void filterAuthsList() {
        if (selectedSegment != null) {
            if (selectedSegment.equals(MY_AUTHS)) {
                myAuthListFragment.filter(searchFor);
            } else {
                lobbyManagementFragment.filter(searchFor);
            }
        }
    }

    /**
     * Acts only on RESULT_OK. The personal list receives the created auth and the reload flag,
     * while the management list is only told that something was created.
     */
    @OnActivityResult(NEW_LOBBY_AUTH)
    void onNewAuth(int resultCode,
                   @OnActivityResult.Extra("CREATED_LOBBY_AUTH") LobbyAuthJson auth,
                   @OnActivityResult.Extra("RELOAD_AUTHS") boolean reloadAuths) {
        if (resultCode == Activity.RESULT_OK) {
            if (selectedSegment.equals(MY_AUTHS)) {
                myAuthListFragment.onNewAuth(auth, reloadAuths);
            } else {
                lobbyManagementFragment.onNewAuth();
            }
        }
    }

    /**
     * Forwards every result code to the management list when it exists, then re-shows details with
     * the returned auth, which is null when the activity sent no extras.
     */
    @OnActivityResult(UPDATE_LOBBY_AUTH_REQUEST)
    void onEditAuth(int resultCode,
                   @OnActivityResult.Extra("EDITED_LOBBY_AUTH") LobbyAuthJson auth,
                   @OnActivityResult.Extra("EXECUTED_ACTION") int executedAction) {

        if (lobbyManagementFragment != null) {
            lobbyManagementFragment.onEditAuth(resultCode, auth, executedAction);
        }
        showAuthDetails(auth);
    }

    /**
     * Opens the editor with EXTRA_SHOW_DETAILS false; its result comes back to onEditAuth.
     */
    @Override
    public void onEditLobbyAuth(LobbyAuthJson auth) {
        EditLobbyAuthActivity_.intent(this)
                .extra("EXTRA_LOBBY_AUTH", auth)
                .extra("EXTRA_SHOW_DETAILS", false)
                .startForResult(UPDATE_LOBBY_AUTH_REQUEST);
    }

    /**
     * Removes the detail fragment and nulls it, so the placeholder logic treats nothing as
     * selected, then reports the deletion to the management list as an OK edit result.
     */
    @Override
    public void onLobbyAuthDeleted(LobbyAuthJson auth) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.remove(authDetailFragment);
        ft.commit();
        authDetailFragment = null;

        if (noAuthSelectedView != null) {
            noAuthSelectedView.setVisibility(View.VISIBLE);
        }

        // executed action 2: the authorization was deleted
        lobbyManagementFragment.onEditAuth(Activity.RESULT_OK, auth, AppConstants.DELETE_ACTION);
    }
}
