/*
 * Shows a resident's discussion messages and the discussion categories as two switchable segments
 * of one paginated list, built on the shared list-and-tabs base fragment. Each segment button
 * stores the chosen segment and calls the inherited load routine, which reaches
 * getPopulatedAdapter; that method fetches page one of pending messages or the category list from
 * the resident discussion service and wraps the result in an adapter. Later pending pages come
 * through loadNextPage, are fetched on a background thread and are appended on the UI thread.
 * Results from the detail and creation screens edit the kept adapter in place instead of reloading
 * it, and submitted searches open a separate results screen.
 */
package br.welvora.app.discussion.resident;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListAndTabsFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;
import br.welvora.app.widget.welvora.SCZeroDataView;

import com.crashlytics.android.Crashlytics;
import com.google.common.base.Optional;

import io.solmetia.core.data.Feature;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

/**
 * Options menu callbacks are switched on in onCreate; the segment control is configured in
 * segments once the views are bound.
 */
@EFragment(R.layout.fragment_list_and_tabs)
public class ResidentDiscussionFragment extends SCListAndTabsFragment {

    public static final String RESIDENT = "resident";
    /**
     * Segment indexes; CATEGORIES is titled with the finalities string and its items open a
     * category-filtered list rather than a message.
     */
    public static final int PENDING = 0;
    public static final int CATEGORIES = 1;
    /**
     * Page size sent with every pending-messages request, for page one and for every later page.
     */
    public static final int PER_PAGE = 10;

    private static String CATEGORY = "Message";
    private static String VIEW_LIST_ACTION = "view-list";
    private static String VIEW_LIST_LABEL = "View Message List";
    private static String VIEW_WITH_COMMENTS_ACTION = "view-with-comments";
    private static String VIEW_WITH_COMMENTS_LABEL = "View Message With Comments";
    private static String CREATE_CLICKED_ACTION = "create-clicked";
    private static String CREATE_CLICKED_LABEL = "Create Clicked";
    private static String SEARCH_ACTION = "search";
    private static String SEARCH_LABEL = "Search Message";
    private static String FILTER_CATEGORY_ACTION = "filter-by-category";
    private static String FILTER_CATEGORY_LABEL = "Filter By Category";

    private SearchView searchView;

    /**
     * Page requested by getPendingDiscussionPopulatedAdapter. filter and clearSearch reset it to 1
     * so the next load replaces the list. Later pages use the pageNumber passed to loadNextPage,
     * not this field.
     */
    int currentPage = 1;

    /**
     * Search text sent with every pending request; empty means no search. onPrepareOptionsMenu
     * reopens the search box with this text, so the query survives a menu rebuild.
     */
    String searchFor = "";

    @FragmentArg(RESIDENT)
    String residentId;

    private static final int UPDATE_DISCUSSION_REQUEST = 2;
    private static final int NEW_RESIDENT_DISCUSSION = 3;

    /**
     * Messages of the pending segment; onDiscussionUpdated reads them from the adapter's getItems
     * before editing them.
     */
    List<Message> residentDiscussionJsons;

    /**
     * Pending-segment adapter, kept so later pages and returned results can be applied to it; a
     * new one is built on page one and on any load failure.
     */
    private ResidentDiscussionRecyclerAdapter residentDiscussionRecyclerAdapter;

    @Override
    @SuppressLint("WrongViewCast")
    public void onPrepareOptionsMenu(Menu menu) {
        // getResources below throws when the fragment is not attached, so only the base behaviour
        // runs in that case.
        if (!isAdded()) {
            super.onPrepareOptionsMenu(menu);
            return;
        }
        MenuItem menuItem = menu.findItem(R.id.search);
        // The cast relies on the menu declaring a support SearchView as the action view of
        // R.id.search; the lint check on this cast is suppressed on the method.
        searchView = (SearchView) menuItem.getActionView();
        final ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.ic_search);
        // Null becomes empty. Any non-empty text reopens the box and shows the query again, and
        // the false argument keeps it from being submitted.
        if (searchFor == null) {
            searchFor = "";
        } else if (!searchFor.isEmpty()) {
            searchView.setIconified(false);
            searchView.setQuery(searchFor, false);

        }
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does not filter this list. It opens the search results screen with
                // only the query set in the filters, and returning true marks the submit as
                // handled.
                ResidentDiscussionFilters filters = new ResidentDiscussionFilters("", query, "");
                ResidentDiscussionSearchResultsActivity_.intent(getContext())
                        .filters(filters)
                        .start();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the text resets to page one and reloads the unfiltered list. Returning
                // false keeps the default SearchView handling.
                if (query.isEmpty()) {
                    clearSearch();
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the box reloads the unfiltered list too, and returning false lets the
                // SearchView collapse as usual.
                clearSearch();
                return false;
            }
        });

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @AfterViews
    protected void segments() {
        // Shows the two-button segment control and wires each button to reload with its segment
        // index.
        segments.setVisibility(View.VISIBLE);
        segments.setActionPrimaryText(getString(R.string.title_pending));
        segments.setActionSecondaryText(getString(R.string.title_finalities));
        segments.setActionPrimary(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(PENDING);
            }
        });
        segments.setActionSecondary(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(CATEGORIES);
            }
        });
    }

    /**
     * init pagination and set the position
     * @param selectedSegment
     */
    protected void loadData(int selectedSegment) {
        // callLoadData takes no argument, so the chosen segment must be stored before it runs.
        this.selectedSegment = selectedSegment;
        showProgress();
        setupEndlessScroller();
        callLoadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Users who are neither admin nor lobbyman for resident discussions get the list menu;
        // admins and lobbymen get the other one. The create action handled below is bound to
        // R.id.menu_favorite.
        if (!getUserContext().isAdmin(Feature.ResidentDiscussion) && !getUserContext().isLobbyman(Feature.ResidentDiscussion)) {
            inflater.inflate(R.menu.resident_discussion_list, menu);
        } else {
            inflater.inflate(R.menu.resident_discussion, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /*
     * Callbacks section
     */

    @OptionsItem(R.id.menu_favorite)
    protected void startNewResidentDiscussionActivity() {
        // Started for result so onNewDiscussion receives the created message.
        NewResidentDiscussionActivity_.intent(this).startForResult(NEW_RESIDENT_DISCUSSION);
    }

    @OnActivityResult(UPDATE_DISCUSSION_REQUEST)
    void onDiscussionUpdated(int resultCode, @OnActivityResult.Extra("UPDATED_DISCUSSION") Message updatedDiscussion) {

        // Cancelled returns leave the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Cast without a type check. In this fragment the detail screen that answers here is
        // started only from pending-segment items.
        residentDiscussionRecyclerAdapter = (ResidentDiscussionRecyclerAdapter) getCurrentAdapter();

        if (residentDiscussionRecyclerAdapter == null || updatedDiscussion == null) {
            return;
        }

        residentDiscussionJsons = residentDiscussionRecyclerAdapter.getItems();
        // The returned message is a copy, so its row is found by id.
        int index = -1;
        // The loop does not stop at the first hit, so if two rows share the id, the last one is
        // used.
        for (int i = 0; i < residentDiscussionJsons.size(); i++) {
            if (residentDiscussionJsons.get(i).getId().equals(updatedDiscussion.getId())) {
                index = i;
            }
        }
        // The message is not among the loaded rows, for example because its page was never
        // fetched, so nothing changes.
        if (index == -1) {
            return;
        }
        // Three cases. A message archived while the pending segment is shown is removed, and one
        // already at the top is replaced in place. Any other row moves to the top: at index 4 it
        // is removed and inserted at 0, and the adapter gets a move from 4 to 0 plus a change at 0
        // so the row rebinds with the new content.
        if (getSelectedSegment() == PENDING &&  updatedDiscussion.getArchived()) {
            residentDiscussionJsons.remove(index);
            residentDiscussionRecyclerAdapter.notifyItemRemoved(index);
            // Removing the last row can leave the list empty, so the zero-data state is checked
            // again.
            setupZeroData();
        } else if (index == 0) {
            residentDiscussionJsons.set(index, updatedDiscussion);
            residentDiscussionRecyclerAdapter.notifyItemChanged(index);
        } else {
            residentDiscussionJsons.remove(index);
            residentDiscussionJsons.add(0, updatedDiscussion);
            residentDiscussionRecyclerAdapter.notifyItemMoved(index, 0);
            residentDiscussionRecyclerAdapter.notifyItemChanged(0);
            // Scrolls to the top so the moved row is visible.
            getRecyclerView().getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
        }
    }

    @OnActivityResult(NEW_RESIDENT_DISCUSSION)
    void onNewDiscussion(int resultCode, @OnActivityResult.Extra("NEW_DISCUSSION") Message newDiscussion) {

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Only a pending-message adapter is taken. If the categories adapter is current, the
        // pending adapter kept earlier, if any, stays in the field.
        if (getCurrentAdapter() instanceof ResidentDiscussionRecyclerAdapter) {
            residentDiscussionRecyclerAdapter = (ResidentDiscussionRecyclerAdapter) getCurrentAdapter();
        }

        // The new message is prepended only while the pending segment is shown. Otherwise, or when
        // no adapter has been built yet, the pending tab is selected instead.
        if (residentDiscussionRecyclerAdapter != null && getSelectedSegment() == PENDING ) {
            residentDiscussionRecyclerAdapter.add(0, newDiscussion);
            getRecyclerView().getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
            // Checks the zero-data state again now that the list has at least one row.
            setupZeroData();
        } else {
            selectTab(PENDING);
        }
    }

    @Background
    public void filter(final String searchFor) {
        // Runs on a background thread. It stores the query and resets to page one, then fetches
        // that page for the current segment through getPopulatedAdapter.
        currentPage = 1;
        this.searchFor = searchFor;

        getPopulatedAdapter(getSelectedSegment());
    }

    @Override
    protected String getTitle(int position) {
        // Titles follow the segment indexes; unknown positions get an empty title.
        switch (position) {
            case PENDING:
                return getString(R.string.title_pending);
            case CATEGORIES:
                return getString(R.string.title_finalities);
            default:
                return "";
        }
    }

    /**
     * function to clear search and reload data
     */
    private void clearSearch() {
        // The page reset matters because getPendingDiscussionPopulatedAdapter replaces the list
        // only when currentPage is 1.
        searchFor = "";
        currentPage = 1;
        residentDiscussionJsons = new ArrayList<>();
        callLoadData();
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData(int position) {
        SCZeroDataView.Data data;
        // Admins get the admin empty-state variant. The position is ignored, so both segments show
        // the same one.
        if (isCurrentUserAdmin(Feature.ResidentDiscussion)) {
            data = SCZeroDataView.Data.ADMIN_RESIDENT_DISCUSSION;
        } else {
            data = SCZeroDataView.Data.USER_RESIDENT_DISCUSSION;
        }
        return data;
    }

    @Override
    public void onZeroDataAction() {
        // Opens the create screen as the menu item does, so its result also lands in
        // onNewDiscussion.
        startNewResidentDiscussionActivity();
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        // Follows the current segment: message rows open the detail screen, category rows open a
        // filtered list, and any other value gives null.
        switch (getSelectedSegment()) {
            case PENDING:
                return getDiscussionItemClickListener();
            case CATEGORIES:
                return getCategoryItemClickListener();
            default:
                return null;
        }
    }

    private RecyclerItemClickListener getDiscussionItemClickListener() {
        return new RecyclerItemClickListener<Message>() {
            @Override
            public void onRecyclerItemClicked(View view, int position, Message message) {
                // Property descriptions of the creator and the recipient for the user's current
                // condo. Absent ones become empty strings, so all three extras are always set.
                Optional<String> optionalCreatorPropertyDesc = message.getCreatedBy().getPropertyDesc(getUserContext().getCurrentCondo());
                String creatorProperty = optionalCreatorPropertyDesc.isPresent() ? optionalCreatorPropertyDesc.get() : "";

                Optional<String> optionalRecipientPropertyDesc = message.getRecipient().getPropertyDesc(getUserContext().getCurrentCondo());
                String recipientProperty = optionalRecipientPropertyDesc.isPresent() ? optionalRecipientPropertyDesc.get() : "";

                // Started for result with UPDATE_DISCUSSION_REQUEST so onDiscussionUpdated can
                // update the row afterwards.
                ResidentDiscussionDetailsAndCommentsActivity_.intent(ResidentDiscussionFragment.this)
                        .extra("EXTRA_RESIDENT_DISCUSSION", message)
                        .extra("EXTRA_CREATOR_PROPERTY", creatorProperty)
                        .extra("EXTRA_RECIPIENT_PROPERTY", recipientProperty)
                        .startForResult(UPDATE_DISCUSSION_REQUEST);
            }
        };
    }

    private RecyclerItemClickListener getCategoryItemClickListener() {
        return new RecyclerItemClickListener<Category>() {
            @Override
            public void onRecyclerItemClicked(View view, int position, Category category) {
                // A plain start, not for result, so nothing comes back here from the category
                // list.
                ResidentDiscussionListActivity_.intent(ResidentDiscussionFragment.this).
                        extra("FILTER_CATEGORY", category).
                        start();
            }
        };
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter(int position) {
        // Any unknown position yields null.
        switch (position) {
            case PENDING:
                return getPendingDiscussionPopulatedAdapter();
            case CATEGORIES:
                return getCategoriesPopulatedAdapter();
            default:
                return null;
        }
    }

    private SCRecyclerAdapter getPendingDiscussionPopulatedAdapter() {
        try {
            // Every request asks for pending messages with empty sort and category values, the
            // current search text and the resident id.
            ResidentDiscussionPaginationJson discussionPagination = getServiceCatalog().getResidentDiscussionService().getResidentDiscussionPage(currentPage, PER_PAGE, getFilterBy(), getSortBy(), searchFor, getCategoryId(), residentId);
            if (discussionPagination != null) {
                List<Message> messages = discussionPagination.models;
                // Only page one builds a new adapter over the returned list. For any later page,
                // the existing adapter is returned as it stands, without this page's messages, or
                // an empty adapter if none exists.
                if (currentPage == 1) {
                    residentDiscussionJsons = messages;
                    residentDiscussionRecyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), residentDiscussionJsons, getUserContext());
                } else if (residentDiscussionRecyclerAdapter == null){
                    residentDiscussionRecyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
                }
                return residentDiscussionRecyclerAdapter;
            }
        } catch (Throwable throwable) {
            // Any Throwable yields an empty adapter and a server-error message posted to the UI
            // thread, so the segment shows its empty state.
            residentDiscussionRecyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
            showMessage(R.string.server_error);
            return residentDiscussionRecyclerAdapter;
        }
        // A null page response also ends with an empty adapter, but no message is shown.
        residentDiscussionRecyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
        return residentDiscussionRecyclerAdapter;
    }


    private SCRecyclerAdapter getCategoriesPopulatedAdapter() {
        try {
            // The argument false is passed to getCategories as it stands. The whole list comes in
            // one call, with no pagination.
            List<Category> categories = getServiceCatalog().getResidentDiscussionService().getCategories(false);
            return new ResidentCategoryRecyclerAdapter(getContext(), categories, getUserContext());
        } catch (Throwable throwable) {
            // The failure is sent to Crashlytics and reported to the user, then an empty category
            // adapter is returned below.
            Crashlytics.logException(throwable);
            showMessage(R.string.error_retrieving_categories);
        }

        return new ResidentCategoryRecyclerAdapter(getContext(), new ArrayList<Category>(), getUserContext());
    }

    @Override
    protected int getCountTabs() {
        // Zero tabs; switching between segments goes through the segment control wired in
        // segments.
        return 0;
    }

    @Override
    protected int getInitalPosition() {
        // Opens on position 0, the PENDING segment.
        return 0;
    }

    @Override
    protected void loadNextPage(int position, int pageNumber, SCRecyclerAdapter adapter) {

        // Only the pending segment is paginated, and only while its message adapter is current.
        if (position == PENDING && adapter instanceof ResidentDiscussionRecyclerAdapter) {
            loadDiscussionsNextPage(pageNumber);
        }

    }

    @Background
    protected void loadDiscussionsNextPage(int pageNumber) {
        try {
            ResidentDiscussionPaginationJson residentDiscussionPagination = getServiceCatalog().getResidentDiscussionService().getResidentDiscussionPage(pageNumber, PER_PAGE, getFilterBy(), getSortBy(), searchFor, getCategoryId(), residentId);
            if (residentDiscussionPagination != null) {
                updateListOnUI(residentDiscussionPagination.models, pageNumber);
            } else if (isAdded()) {
                showMessage(getString(R.string.error_loading_trustee_discussions_next_page), R.string.title_error);
            }
        } catch (Throwable throwable) {
            if (isAdded()) {
                showMessage(getString(R.string.error_loading_trustee_discussions_next_page), R.string.title_error);
            }
            getRemoteLogger().logException(throwable);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void showMessage(int msgRes) {
        if (isAdded()) {
            showMessage(getString(msgRes), R.string.title_error);
        }
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void updateListOnUI(List<Message> messages, int pageNumber) {
        // The progress indicator is hidden for every page, but only pages after the first are
        // appended, one message at a time, to the kept adapter.
        hideProgress();

        if (pageNumber > 1) {
            for (Message discussion : messages) {
                residentDiscussionRecyclerAdapter.add(discussion);
            }
        }
    }

    @NonNull
    private String getCategoryId() {
        return "";
    }

    @NonNull
    private String getFilterBy() {
        return "pending";
    }

    @NonNull
    private String getSortBy() {
        return "";
    }

}
