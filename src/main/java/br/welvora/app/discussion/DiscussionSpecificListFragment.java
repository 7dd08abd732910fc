/*
 * Shows a paged, searchable list of discussions for one category, loading pages on a background
 * thread and applying them on the UI thread. A page-1 load replaces the discussionJsons list and
 * rebuilds the adapter around it, while later pages requested by the endless scroll listener are
 * appended through the adapter. The fragment and its adapter share the same list object, so the
 * result handlers for edited or new discussions change the list directly and then call the
 * adapter's notify methods. Creating a discussion and searching both reset the page to 1 and
 * refetch, and creating also clears the search term.
 */
package br.welvora.app.discussion;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.discussion.DiscussionCategoryJson;
import br.welvora.app.rest.entities.discussion.DiscussionJson;
import br.welvora.app.rest.entities.discussion.DiscussionPaginationJson;
import br.welvora.app.util.recyclerview.EndlessRecyclerOnScrollListener;
import br.welvora.app.widget.welvora.SCZeroDataView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_discussion_list)
public class DiscussionSpecificListFragment extends SCFragment {

    private static String VIEW_LIST_LABEL = "View Forum List";
    private static String VIEW_WITH_COMMENTS_ACTION = "view-with-comments";
    private static String VIEW_WITH_COMMENTS_LABEL = "View Forum With Comments";
    private static String SEARCH_ACTION = "search";
    private static String SEARCH_LABEL = "Search Forum";
    private static String CREATE_CLICKED_ACTION = "create-clicked";
    private static String CREATE_CLICKED_LABEL = "Create Clicked";
    private static String VIEW_LIST_ACTION = "view-list";
    private static String CATEGORY = "Forum";
    public static final String SEARCH_OPENED = "searchOpened";

    @ViewById(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshContainer;

    @ViewById(android.R.id.empty)
    SCZeroDataView zeroDataView;

    @ViewById(android.R.id.progress)
    ProgressBar progress;

    @ViewById(android.R.id.content)
    RelativeLayout content;

    @ViewById(android.R.id.list)
    RecyclerView recyclerView;

    @Bean
    RestCatalog serviceCatalog;

    /**
     * Holds page 1 and every page appended after it, and is shared by reference with
     * recyclerAdapter. It stays null until the first page arrives unless clearSearch creates it.
     */
    List<DiscussionJson> discussionJsons;

    private static final int NEW_DISCUSSION = 3;
    private DiscussionRecyclerAdapter recyclerAdapter;
    private LinearLayoutManager linearLayoutManager;
    private ObjectAnimator filterAnimator;
    private EndlessRecyclerOnScrollListener endlessScrollListener;
    private SearchView searchView;

    @FragmentArg(FILTER_CATEGORY)
    DiscussionCategoryJson category;
    public static final String FILTER_CATEGORY = "FILTER_CATEGORY";

    /**
     * This field feeds only fetchInitialData and is only ever set to 1. Later pages take their
     * number from the scroll listener's argument, so this field does not advance.
     */
    int currentPage = 1;
    public static final int PER_PAGE = 10;

    /**
     * An empty search term means no text filter. Both values are sent to the service unchanged on
     * every request.
     */
    String searchFor = "";
    String sortBy = "-updateDate";
    private static final int UPDATE_DISCUSSION_REQUEST = 2;

    @AfterViews
    protected void initDiscussionList() {
        // When the user context is not loaded, no layout manager, refresh handling or fetch is set
        // up here.
        if (getUserContext().isLoaded()) {
            setupSwipeToRefresh();
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);
            fetchInitialData();
        }
    }

    protected String getCategoryId() {
        // With no category the id is empty, and it is sent to the service as it is.
        return category != null ? category.id : "";
    }

    @Background
    protected void fetchInitialData() {
        try {
            DiscussionPaginationJson pagination = serviceCatalog.getDiscussionService()
                    .getDiscussionPageByCategory(currentPage, PER_PAGE, getCategoryId(), sortBy, searchFor);
            if(pagination != null) {
                List<DiscussionJson> discussionJsons = pagination.models;
                // Only page 1 replaces the stored list, and because currentPage here is always 1,
                // every call is a full reload.
                if(currentPage == 1) {
                    this.discussionJsons = discussionJsons;
                }
                // This passes the field rather than the local, so the UI step builds the adapter
                // around the list just stored.
                updateListOnUI(this.discussionJsons, currentPage);
            }else {
                showErrorMessage();
            }
        } catch (Exception e) {
            // A thrown exception ends the same way as a null page: the refresh spinner stops and a
            // toast is shown.
            showErrorMessage();
        }
    }

    @UiThread
    protected void showErrorMessage(){
        // The UI step can run after the fragment has detached. With no activity there is nothing
        // to show the toast on, so the method returns early.
        if (getActivity() == null || context == null) return;

        if (swipeRefreshContainer != null) swipeRefreshContainer.setRefreshing(false);
        if (progress != null) progress.setVisibility(View.GONE);
        Toast.makeText(getActivity(), R.string.error_loading_discussions, Toast.LENGTH_LONG).show();
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void updateListOnUI(List<DiscussionJson> discussionJsons, int currentPage){
        // The VIEW_DESTROYED guard skips this call once the view is torn down, so these views are
        // not touched after teardown.
        swipeRefreshContainer.setRefreshing(false);
        if(currentPage == 1 ){
            setupInitialData();
        }else{
            // Later pages go through add, which appends to the shared list and notifies one insert
            // per item. For example, a second page of 10 after a first page of 10 gives inserts at
            // 10 through 19.
            for (DiscussionJson discussionJson : discussionJsons) {
                recyclerAdapter.add(discussionJson);
            }
        }
    }

    private void setupSwipeToRefresh() {
        swipeRefreshContainer.setColorSchemeResources(R.color.solmetia_avocado, R.color.solmetia_orange, R.color.solmetia_burgundy);
        swipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchInitialData();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible child's top is 0 or more only when nothing is scrolled above
                // the list's top edge. So a top of -40 px after scrolling disables
                // pull-to-refresh, and an empty list counts as 0 and keeps it enabled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    private void setupInitialData() {
        progress.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);
        // A new adapter is built on every page-1 load, wrapping the list that was just fetched.
        recyclerAdapter = new DiscussionRecyclerAdapter(getActivity(), discussionJsons, getUserContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerAdapter.setOnItemClickListener(new DiscussionRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, DiscussionJson item) {
                DiscussionDetailsAndCommentsActivity_
                        .intent(DiscussionSpecificListFragment.this)
                        .extra("EXTRA_DISCUSSION", item)
                        .startForResult(UPDATE_DISCUSSION_REQUEST);
            }
        });
        // The previous endless listener is removed first, so repeated page-1 loads do not stack
        // several listeners that would each request pages.
        if (endlessScrollListener != null) {
            recyclerView.removeOnScrollListener(endlessScrollListener);
        }
        endlessScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The page number supplied by the listener is used as it is for the request.
                loadDiscussionsNextPage(page);
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
        setupEmptyView();
    }

    private void setupEmptyView() {
        // discussionJsons must be non-null here. Page-1 loads set it before this runs, and
        // clearSearch creates it before the new-discussion path runs.
        if (discussionJsons.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            zeroDataView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            zeroDataView.setVisibility(View.GONE);
        }
    }

    @Background
    protected void loadDiscussionsNextPage(int currentPage) {
        try {
            DiscussionPaginationJson pagination = serviceCatalog.getDiscussionService()
                    .getDiscussionPageByCategory(currentPage, PER_PAGE, getCategoryId(), sortBy, searchFor);
            if (pagination != null) {
                // The requested page number is passed along, so any page other than 1 is appended
                // instead of replacing the list.
                updateListOnUI(pagination.models, currentPage);
            }else {
                showErrorMessage();
            }
        } catch (Throwable t) {
            showErrorMessage();
        }
    }

    @OnActivityResult(UPDATE_DISCUSSION_REQUEST)
    protected void onDiscussionUpdated(int resultCode, @OnActivityResult.Extra("UPDATED_DISCUSSION") DiscussionJson updatedDiscussion) {
        boolean isSuccessResult = resultCode == Activity.RESULT_OK;
        if (isSuccessResult && this.discussionJsons != null && this.recyclerAdapter != null) {
            // The lookup relies on DiscussionJson's equals. There are three cases: the item is
            // already first, it is elsewhere in the list, or it is not among the loaded pages.
            int position = this.discussionJsons.indexOf(updatedDiscussion);
            if (position == 0) {
                this.discussionJsons.set(position, updatedDiscussion);
                recyclerAdapter.notifyItemChanged(position);
            } else if(position != -1) {
                this.discussionJsons.remove(position);
                this.discussionJsons.add(0, updatedDiscussion);
                recyclerAdapter.notifyItemMoved(position, 0);
                recyclerAdapter.notifyItemChanged(0);
            } else {
                // The item is not among the loaded pages, so it is placed on top like a new
                // discussion.
                this.discussionJsons.add(0, updatedDiscussion);
                recyclerAdapter.notifyItemInserted(0);
            }

            // Scrolls to the top, where the updated item now sits.
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @OnActivityResult(NEW_DISCUSSION)
    void onNewDiscussion(int resultCode, @OnActivityResult.Extra("NEW_DISCUSSION") DiscussionJson discussionJson){
        boolean isSuccessResult = resultCode == Activity.RESULT_OK;
        if(isSuccessResult && this.discussionJsons != null && this.recyclerAdapter != null){
            // The new discussion goes on top, and setupEmptyView afterwards swaps out the empty
            // view if this is the first item.
            this.discussionJsons.add(0, discussionJson);
            recyclerAdapter.notifyItemInserted(0);
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
            setupEmptyView();
        }
    }

    @OptionsItem(R.id.new_discussion)
    protected void startNewDiscussionActivity() {
        // The search is cleared and the list refetched before the new-discussion screen opens, so
        // the created item lands in an unfiltered list.
        clearSearch();
        NewDiscussionActivity_.intent(this).startForResult(NEW_DISCUSSION);
    }

    private void clearSearch() {
        searchFor = "";
        currentPage = 1;
        // When both the list and the adapter exist, the list is emptied in place, which keeps the
        // adapter's shared reference intact. Otherwise an empty list is created so the field is no
        // longer null.
        if (discussionJsons != null && recyclerAdapter != null) {
            discussionJsons.clear();
            recyclerAdapter.notifyDataSetChanged();
        } else {
            discussionJsons = new ArrayList<DiscussionJson>();
        }
        // fetchInitialData runs in the background, so this call returns at once and the page-1
        // result replaces the list later.
        fetchInitialData();
    }

    @Background
    public void filter(String newText) {
        // Resetting to page 1 makes the search results replace the list rather than append to it.
        currentPage = 1;
        searchFor = newText;
        fetchInitialData();
    }
}
