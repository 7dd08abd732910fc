/*
 * Shows a resident's pending messages in a paged list, with pull-to-refresh and more loading on
 * scroll. setUpList installs the layout manager and an empty adapter, then loads the first page.
 * The refresh listener resets to page 1 behind a new empty adapter, and the scroll listener asks
 * for the next page near the end. getMessages runs off the UI thread, requests 10 items, advances
 * currentPage from the response and hands the models to addMessages. The loading flag is shared by
 * the loader and the scroll listener so that a second load cannot start while one is pending.
 */
package br.welvora.app.resident;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.discussion.resident.ResidentDiscussionRecyclerAdapter;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_resident_messages)
public class ResidentMessagesFragment extends SCFragment {

    /**
     * Fixed query values sent with every page request; only the filter is set to a word.
     */
    public static final String CATEGORY_ID = "";
    public static final String FILTER_BY = "pending";
    public static final String SEARCH_FOR = "";
    public static final String SORT_BY = "";

    /**
     * Argument key for the resident id; it equals RESIDENT_ID_ARG used by the builder.
     */
    private static final String RESIDENT = "resident";

    @FragmentArg(RESIDENT)
    String residentId;

    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;

    @ViewById(R.id.recycler_list_view)
    RecyclerView messagesList;

    @ViewById(R.id.swipe_refresh_layout)
    SwipeRefreshLayout refreshLayout;

    ResidentDiscussionRecyclerAdapter messagesAdapter;

    LinearLayoutManager layoutManager;

    /**
     * Next page to request, starting at 1; only a refresh or a successful response changes it.
     */
    private int currentPage = 1;

    /**
     * Volatile because the background loader writes it and the scroll callback on the UI thread
     * reads it.
     */
    private volatile boolean loading = false;

    @AfterViews
    protected void setUpRefresh() {
        refreshLayout.setColorSchemeResources(
                R.color.solmetia_avocado,
                R.color.solmetia_orange,
                R.color.solmetia_burgundy);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A new adapter replaces the old one instead of clearing it, so page 1 is appended
                // into an empty list.
                currentPage = 1;
                messagesAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
                messagesList.setAdapter(messagesAdapter);
                getMessages();
            }
        });
    }

    @AfterViews
    protected void setUpList() {
        layoutManager = new LinearLayoutManager(getContext());
        messagesList.setLayoutManager(layoutManager);
        messagesAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
        messagesList.setAdapter(messagesAdapter);
        messagesList.addOnScrollListener(onListScroll);
        getMessages();
    }

    @Background
    protected void getMessages() {
        // Both calls post to the UI thread, so showing the loader and adding messages always
        // happen there.
        displayLoader(View.VISIBLE);
        loading = true;

        if (residentId != null) {
            // Blocking network call with a page size of 10, made on the background thread.
            ResidentDiscussionPaginationJson messagesPage = getServiceCatalog().getResidentDiscussionService()
                    .getResidentDiscussionPage(currentPage, 10, FILTER_BY, CATEGORY_ID, SEARCH_FOR, SORT_BY,
                            residentId);

            // The flag is cleared before the result is checked, so scrolling can trigger another
            // attempt after a failure.
            displayLoader(View.GONE);
            loading = false;

            if (messagesPage != null) {
                // The next page comes from the server's page number: a response for page 3 sets
                // currentPage to 4. On a null response currentPage stays, so the next load asks
                // for the same page again.
                currentPage = messagesPage.page + 1;
                addMessages(messagesPage.models);
            } else {
                showMessage(getString(R.string.get_messages_failed));
            }
        } else {
            Log.e(ResidentMessagesFragment.class.getSimpleName(), "Unable to get the messages. Resident ID is null");
        }
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void addMessages(final List<Message> messages) {
        // The insert index is the current item count, so each page is appended after the previous
        // ones.
        messagesAdapter.addAll(messagesAdapter.getItemCount(), messages);
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void displayLoader(final int visibility) {
        // The view fields can be null once the view is torn down, so each is checked first.
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
        if (refreshLayout != null) {
            // The swipe spinner is stopped whenever the loader changes, so during a load only the
            // progress bar shows.
            refreshLayout.setRefreshing(false);
        }
    }

    RecyclerView.OnScrollListener onListScroll = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only downward scrolls can trigger a load.
            if (dy > 0) {
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Example: with 10 items, first visible 4 and 6 on screen, 4 + 6 >= 10, so the
                // next page is requested.
                if (!loading && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                    // Set here before the asynchronous call, so further scroll events arriving
                    // first do not start duplicate loads.
                    loading = true;
                    getMessages();
                }
            }
        }
    };
}
