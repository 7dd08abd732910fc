/*
 * Shows the user's valid lobby authorizations in a swipe-to-refresh list, with a progress view and
 * an empty-state view. Once views are bound, it finds its parent LobbyFragment, builds the adapter
 * in my-auths mode and starts a background fetch. Results come back on the UI thread, where the
 * adapter is filled and either the list or the empty view is shown. The parent supplies new auths,
 * search queries and the zero-data and refresh listeners. Edit results return through onEditAuth,
 * which patches the adapter in place.
 */
package br.welvora.app.lobby;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.lobby.editauth.EditLobbyAuthActivity_;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.LobbyAuthJson;
import br.welvora.app.util.recyclerview.DividerItemDecoration;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.AppConstants;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;

@EFragment(R.layout.fragment_lobby_my_auth_list)
public class MyAuthListFragment extends SCFragment {

    @Bean
    RestCatalog serviceCatalog;
    /**
     * Parent fragment that shows a tapped auth's details in landscape. The cast requires this
     * fragment to be hosted inside a LobbyFragment.
     */
    private LobbyFragment lobbyFragment;
    LobbyRecyclerViewAdapter recyclerViewAdapter;
    @ViewById(android.R.id.progress)
    ProgressBar progressView;
    @ViewById(android.R.id.empty)
    SCZeroDataView zeroDataView;
    @ViewById(android.R.id.list)
    RecyclerView recyclerView;
    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshContainer;
    private AuthRefreshListener onSwipeToRefresh;
    /**
     * Must be set through setZeroDataButtonClick before views are bound, because setupRecyclerView
     * reads it only once.
     */
    private View.OnClickListener zeroDataClickListener;

    /**
     * Runs before setupLobbyList when views are bound, so row taps already have the parent
     * reference.
     */
    @AfterViews
    protected void setupLobbyFragment() {
        lobbyFragment = (LobbyFragment) getParentFragment();
    }

    @AfterViews
    protected void setupLobbyList() {
        setupRecyclerView();
        setupSwipeToRefresh();
    }

    private void setupRecyclerView() {
        recyclerViewAdapter = new LobbyRecyclerViewAdapter(getActivity(), getUserContext().getTimeZone());
        recyclerViewAdapter.setIsMyAuthsView(true);
        recyclerViewAdapter.setOnItemClickListener(
                new LobbyRecyclerViewAdapter.OnItemClickListener() {
                    public void onItemClick(View view , int position, LobbyAuthJson item) {
                        // Landscape shows details in the parent's pane. Other orientations open
                        // the edit activity with UPDATE_LOBBY_AUTH_REQUEST, which onEditAuth
                        // handles.
                        switch (getResources().getConfiguration().orientation) {
                            case Configuration.ORIENTATION_LANDSCAPE:
                                lobbyFragment.showAuthDetails(item);
                                break;
                            default: EditLobbyAuthActivity_.intent(MyAuthListFragment.this).extra("EXTRA_LOBBY_AUTH", item).
                                    extra("EXTRA_SHOW_DETAILS", true).extra("EXTRA_DISPLAY_REGISTER_ACTIONS", false).startForResult(LobbyFragment.UPDATE_LOBBY_AUTH_REQUEST);
                        }
                    }
                });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        zeroDataView.setActionButtonListener(zeroDataClickListener);
        // The first fetch starts here, without the view reset that reloadAuths performs.
        loadAuths();
    }

    @UiThread @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void reloadAuths() {
        // Hides the list and the empty view and shows progress, so old rows are not visible while
        // the fetch runs.
        recyclerView.setVisibility(View.GONE);
        zeroDataView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        loadAuths();
    }

    @Background
    protected void loadAuths() {
        try {
            // Runs off the UI thread. Any RestClientException, including Spring's HTTP status
            // errors, becomes a null list, which updateAuthsInUi reads as failure.
            List<LobbyAuthJson> validAuthorizations = serviceCatalog.getLobbyService().getValidAuthorizations();
            updateAuthsInUi(validAuthorizations);
        } catch (RestClientException ex) {
            getRemoteLogger().logException(ex);
            updateAuthsInUi(null);
        }
    }

    @UiThread @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void updateAuthsInUi(List<LobbyAuthJson> validAuthorizations) {
        // The container can be null once the view is gone, so it is checked before the refresh
        // spinner is stopped.
        if (this.swipeRefreshContainer != null)
            this.swipeRefreshContainer.setRefreshing(false);

        if (validAuthorizations != null) {
            recyclerViewAdapter.setItems(validAuthorizations);
            updateViewsForItems();
        } else {
            // isAdded guards getString, which needs an attached activity. On failure the adapter
            // keeps what it held, so the next step shows the old rows or the empty view.
            if (isAdded())
                showMessage(getString(R.string.error_retrieving_auths), R.string.title_error);

            getRemoteLogger().log("Lobby auths list is null.");
            updateViewsForItems();
        }
    }

    /**
     * Progress is hidden in both branches. The list and the empty view swap based on the adapter's
     * shown, possibly filtered, list.
     */
    private void updateViewsForItems() {
        if (recyclerViewAdapter.isEmpty()) {
            zeroDataView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            zeroDataView.setVisibility(View.GONE);
        }
    }

    private void setupSwipeToRefresh() {
        swipeRefreshContainer.setColorSchemeResources(R.color.solmetia_avocado,
                R.color.solmetia_orange,
                R.color.solmetia_burgundy);

        swipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe refetches this list and also notifies the listener given to
                // setOnSwipeToRefresh, which must be set beforehand.
                loadAuths();
                onSwipeToRefresh.onAuthRefresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Top of the first laid-out row, or 0 when there are no rows, so refresh stays
                // enabled then. A negative value means the row is partly scrolled off, and the
                // pull gesture is turned off so it does not compete with scrolling up.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    /**
     * Ignored until the adapter exists. sync forces a full reload from the server. Otherwise the
     * auth is appended locally and the empty view is checked again.
     */
    void onNewAuth(LobbyAuthJson auth, boolean sync) {
        if (recyclerViewAdapter == null)
            return;

        if (sync) {
            reloadAuths();
        } else {
            recyclerViewAdapter.add(auth);
            updateViewsForItems();
        }
    }

    /**
     * Queries that arrive before the list is set up are dropped.
     */
    public void filter(String query) {
        if (recyclerViewAdapter != null)
            recyclerViewAdapter.filter(query);
    }

    @OnActivityResult(LobbyFragment.UPDATE_LOBBY_AUTH_REQUEST)
    void onEditAuth(int resultCode,
                    @OnActivityResult.Extra(value = "EDITED_LOBBY_AUTH") LobbyAuthJson editedLobbyAuth,
                    @OnActivityResult.Extra(value = "EXECUTED_ACTION") int executedAction) {
        // Only a successful result with a ready adapter is applied. A delete can empty the list,
        // so views are checked again. An edit keeps the count, so no check is needed.
        if (resultCode != Activity.RESULT_OK || recyclerViewAdapter == null)
            return;

        if (executedAction == AppConstants.DELETE_ACTION) {
            recyclerViewAdapter.remove(editedLobbyAuth);
            updateViewsForItems();
        } else if (executedAction == AppConstants.EDIT_ACTION) {
            recyclerViewAdapter.update(editedLobbyAuth);
        }
    }

    public void setZeroDataButtonClick(View.OnClickListener listener) {
        this.zeroDataClickListener = listener;
    }

    public void setOnSwipeToRefresh(AuthRefreshListener onSwipeToRefresh) {
        this.onSwipeToRefresh = onSwipeToRefresh;
    }
}
