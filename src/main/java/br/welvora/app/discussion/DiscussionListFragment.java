/*
 * Shows a paginated list of forum discussions with a two-button segment control (all discussions
 * or categories), pull-to-refresh and endless scrolling. Pages are fetched from the injected
 * RestCatalog discussion service on background threads and handed to updateListOnUI on the UI
 * thread: page 1 rebuilds the adapter from the discussionJsons field, and later pages are appended
 * to the existing adapter. The fields currentPage, searchFor, filterBy and sortBy are shared by
 * every fetch, and most resets set currentPage back to 1. Results from the detail and
 * new-discussion screens edit discussionJsons in place and move or insert items at the top.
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
import android.widget.Toast;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListAndTabsFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.rest.RestCatalog;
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
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

@Deprecated
@EFragment(R.layout.fragment_list_and_tabs)
@OptionsMenu(R.menu.discussion_list)
public class DiscussionListFragment extends SCListAndTabsFragment {

    /**
     * Segment indices stored in selectedSegment by loadData and matched in getTitle,
     * getPopulatedAdapter and reloadData.
     */
    private static final int ALL = 0;
    private static final int CATEGORIES = 1;
    /**
     * Backing list for the adapter built by setupInitialData; replaced when page 1 arrives and
     * changed in place by the activity-result handlers, so it must be non-null before
     * setupEmptyView runs.
     */
    List<DiscussionJson> discussionJsons;
    private LinearLayoutManager linearLayoutManager;
    private DiscussionRecyclerAdapter recyclerAdapter;
    private EndlessRecyclerOnScrollListener endlessScrollListener;
    /**
     * Request codes that route results to onDiscussionUpdated and onNewDiscussion.
     */
    private static final int UPDATE_DISCUSSION_REQUEST = 2;
    /**
     * 1-based page number used by getPopulatedAdapter and reloadData; reset to 1 by clearSearch,
     * reloadData and filter.
     */
    int currentPage = 1;
    public static final int PER_PAGE = 10;
    public static final String SEARCH_OPENED = "searchOpened";
    private SearchView searchView;
    private ObjectAnimator filterAnimator;
    /**
     * Query arguments passed on every getDiscussionPage call, so a search or filter stays in
     * effect for later pages loaded by scrolling.
     */
    String searchFor = "";
    /**
     * Starts as "all", but reloadData replaces it with an empty string.
     */
    String filterBy = "all";
    String sortBy = "-updateDate";

    private static final int NEW_DISCUSSION = 3;

    /**
     * Injected by AndroidAnnotations before the AfterViews methods run.
     */
    @Bean
    RestCatalog serviceCatalog;

    private static String CATEGORY = "Forum";

    private static String VIEW_LIST_ACTION = "view-list";

    private static String VIEW_LIST_LABEL = "View Forum List";

    private static String VIEW_WITH_COMMENTS_ACTION = "view-with-comments";

    private static String VIEW_WITH_COMMENTS_LABEL = "View Forum With Comments";

    private static String CREATE_CLICKED_ACTION = "create-clicked";

    private static String CREATE_CLICKED_LABEL = "Create Clicked";

    private static String SEARCH_ACTION = "search";

    private static String SEARCH_LABEL = "Search Forum";

    /**
     * Runs after the layout is injected; each segment button calls loadData with its index.
     */
    @AfterViews
    protected void segments() {
        segments.setVisibility(View.VISIBLE);

        segments.setActionPrimaryText(getString(R.string.all_discussions));
        segments.setActionSecondaryText(getString(R.string.cat_discussions));

        segments.setActionPrimary(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(ALL);
            }
        });

        segments.setActionSecondary(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(CATEGORIES);
            }
        });
    }

    /**
     * The segment is recorded first so that callbacks which read selectedSegment see the new
     * choice; the scroller is reset before the load starts.
     */
    protected void loadData(int segment) {
        selectedSegment = segment;
        showProgress();
        setupEndlessScroller();
        callLoadData();
    }

    @AfterViews
    protected void initDiscussionList() {
        // If the user context is not loaded, nothing is set up here, so swipe-to-refresh is not
        // wired and linearLayoutManager stays null.
        if (getUserContext().isLoaded()) {
            setupSwipeToRefresh();
            linearLayoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(linearLayoutManager);

            fetchInitialData();
        }
    }

    /**
     * Resets search term and page and empties the list before fetching again, so stale search
     * results are not kept.
     */
    private void clearSearch() {
        searchFor = "";
        currentPage = 1;
        discussionJsons = new ArrayList<>();
        fetchInitialData();
    }

    /**
     * UiThread lets background methods call this; the call is skipped once the fragment is
     * detached, so no toast is raised without an activity.
     */
    @IgnoreWhen(IgnoreWhen.State.DETACHED)
    @UiThread
    protected void showErrorMessage() {
        Toast.makeText(getActivity(), R.string.error_loading_discussions, Toast.LENGTH_LONG).show();
    }

    /**
     * Skipped if the view was destroyed while a background fetch was running, because it touches
     * the recycler view.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    protected void updateListOnUI(List<DiscussionJson> discussionJsons, int page) {
        hideProgress();

        // On page 1 the parameter is not used: setupInitialData rebuilds from the discussionJsons
        // field, so callers assign that field before calling. On later pages each item is
        // appended, e.g. 10 items from page 2 give 10 add calls and one full refresh.
        if (page == 1) {
            setupInitialData();
        } else {
            for (DiscussionJson discussionJson : discussionJsons) {
                recyclerAdapter.add(discussionJson);
            }
        }

        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getCountTabs() {
        // No tabs; the two views are switched through the segment control.
        return 0;
    }

    @Override
    protected String getTitle(int i) {
        // Any index other than the two segments gets an empty title.
        switch (i) {
            case ALL:
                return getActivity().getResources().getString(R.string.all_discussions);
            case CATEGORIES:
                return getActivity().getResources().getString(R.string.cat_discussions);
        }
        return "";
    }

    @Override
    protected int getInitalPosition() {
        return 0;
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData(int position) {
        return SCZeroDataView.Data.ALERT;
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        // Clicks are handled by the adapter's own OnItemClickListener, set wherever an adapter is
        // created.
        return null;
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter(int position) {

        // For ALL, fetches currentPage with the current filter, sort and search; if the call
        // throws or returns null, an adapter over an empty list is returned and an error toast is
        // shown.
        if (position == ALL) {

            DiscussionPaginationJson discussionPaginationJson = null;
            try {
                discussionPaginationJson = serviceCatalog
                        .getDiscussionService()
                        .getDiscussionPage(currentPage, PER_PAGE, filterBy, sortBy, searchFor);
            } catch (Throwable ignored) {
                recyclerAdapter = new DiscussionRecyclerAdapter(context, new ArrayList<>(), getUserContext());

                recyclerAdapter.setOnItemClickListener(new DiscussionRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, DiscussionJson d) {
                        DiscussionDetailsAndCommentsActivity_.intent(DiscussionListFragment.this)
                                .extra("EXTRA_DISCUSSION", d)
                                .startForResult(UPDATE_DISCUSSION_REQUEST);
                    }
                });

                showErrorMessage();
            }

            if (discussionPaginationJson != null) {
                List<DiscussionJson> discussionsPage = discussionPaginationJson.models;
                // Page 1 makes the fetched models the new backing list; later pages keep the
                // current adapter and only create an empty one if none exists yet.
                if (currentPage == 1) {
                    discussionJsons = discussionsPage;
                    recyclerAdapter = new DiscussionRecyclerAdapter(context, discussionsPage, getUserContext());
                    recyclerAdapter.setOnItemClickListener(new DiscussionRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, DiscussionJson d) {
                            DiscussionDetailsAndCommentsActivity_.intent(DiscussionListFragment.this)
                                    .extra("EXTRA_DISCUSSION", d)
                                    .startForResult(UPDATE_DISCUSSION_REQUEST);
                        }
                    });
                } else if (recyclerAdapter == null) {
                    recyclerAdapter = new DiscussionRecyclerAdapter(context, new ArrayList<>(), getUserContext());
                    recyclerAdapter.setOnItemClickListener(new DiscussionRecyclerAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position, DiscussionJson d) {
                            DiscussionDetailsAndCommentsActivity_.intent(DiscussionListFragment.this)
                                    .extra("EXTRA_DISCUSSION", d)
                                    .startForResult(UPDATE_DISCUSSION_REQUEST);
                        }
                    });
                }
                // For page 1 this rebuilds the adapter again on the UI thread from the field just
                // assigned.
                updateListOnUI(discussionJsons, currentPage);

            } else {
                recyclerAdapter = new DiscussionRecyclerAdapter(context, new ArrayList<>(), getUserContext());
                recyclerAdapter.setOnItemClickListener(new DiscussionRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, DiscussionJson d) {
                        DiscussionDetailsAndCommentsActivity_.intent(DiscussionListFragment.this)
                                .extra("EXTRA_DISCUSSION", d)
                                .startForResult(UPDATE_DISCUSSION_REQUEST);
                    }
                });

                showErrorMessage();
            }


            return recyclerAdapter;
        } else if (position == CATEGORIES) {

            try {
                serviceCatalog.getDiscussionCategoryService().getDiscussionCategories();
            } catch (Exception e) {
                showErrorMessage();
            }
        }
        // Any position other than ALL returns null.
        return null;
    }

    private void setupSwipeToRefresh() {
        // Pulling the list down calls reloadData on a background thread.
        swipeRefreshContainer.setColorSchemeResources(R.color.solmetia_avocado,
                R.color.solmetia_orange,
                R.color.solmetia_burgundy);
        swipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadData();
            }
        });

        // Only allow pull-to-refresh while the list is scrolled to the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the top edge of the first visible child; an empty list counts as 0, so
                // refresh stays enabled. Example: a first row at top -12 disables refresh, one at
                // 0 enables it.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ?
                                0 : recyclerView.getChildAt(0).getTop();
                swipeRefreshContainer.setEnabled(topRowVerticalPosition >= 0);
            }
        });
    }

    @Override
    protected void loadNextPage(int selectedSegment, int page, SCRecyclerAdapter recyclerAdapter) {
        if (currentPage == 0) {
            loadDiscussionsNextPage(page);
        }
    }

    /**
     * Skipped if the view is gone; builds a fresh adapter over discussionJsons and swaps in a new
     * endless scroll listener.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    protected void setupInitialData() {
        content.setVisibility(View.VISIBLE);
        recyclerAdapter = new DiscussionRecyclerAdapter(getActivity(), discussionJsons, getUserContext());
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerAdapter.setOnItemClickListener(new DiscussionRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DiscussionJson d) {
                DiscussionDetailsAndCommentsActivity_.intent(DiscussionListFragment.this)
                        .extra("EXTRA_DISCUSSION", d)
                        .startForResult(UPDATE_DISCUSSION_REQUEST);
            }
        });

        // The old listener is removed first so repeated page-1 loads do not stack listeners that
        // would each request the next page.
        if (endlessScrollListener != null) {
            recyclerView.removeOnScrollListener(endlessScrollListener);
        }
        endlessScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int i) {
                // Passes the listener's page number straight to the background loader, which uses
                // the current filter, sort and search.
                loadDiscussionsNextPage(i);
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);

        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();
        // Needs discussionJsons to be non-null.
        setupEmptyView();
    }

    /**
     * Runs on a background thread. For ALL it resets the page, filter and search and fetches page
     * 1; for CATEGORIES it requests the categories. A null page or an exception shows the error
     * toast.
     */
    @Background
    protected void reloadData() {
        if (selectedSegment == ALL) {
            currentPage = 1;
            filterBy = "";
            searchFor = "";

            try {
                DiscussionPaginationJson discussionPaginationJson = serviceCatalog.getDiscussionService().
                        getDiscussionPage(currentPage, PER_PAGE, filterBy, sortBy, searchFor);
                if (discussionPaginationJson != null) {
                    List<DiscussionJson> discussionsPage = discussionPaginationJson.models;

                    // Assigned before updateListOnUI because the page-1 path reads this field
                    // rather than its argument.
                    discussionJsons = discussionsPage;
                    updateListOnUI(discussionJsons, currentPage);
                } else {
                    showErrorMessage();
                }
            } catch (Exception e) {
                showErrorMessage();
            }
        } else if (selectedSegment == CATEGORIES) {

            try {
                serviceCatalog.getDiscussionCategoryService().getDiscussionCategories();
            } catch (Exception e) {
                showErrorMessage();
            }
        }
    }

    /**
     * Shows either the list or the zero-data view, never both.
     */
    private void setupEmptyView() {
        if (discussionJsons.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            zeroDataView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            zeroDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Exceptions and errors are all caught here, so a failed page shows a toast instead of ending
     * the background thread.
     */
    @Background
    protected void loadDiscussionsNextPage(int page) {
        try {
            DiscussionPaginationJson discussionPaginationJson = serviceCatalog.getDiscussionService()
                    .getDiscussionPage(page, PER_PAGE, filterBy, sortBy, searchFor);
            if(discussionPaginationJson != null) {
                List<DiscussionJson> discussionsPage = discussionPaginationJson.models;
                // The page number decides in updateListOnUI whether items are appended or the list
                // is rebuilt.
                updateListOnUI(discussionsPage, page);
            } else {
                showErrorMessage();
            }
        } catch (Throwable ignored) {
            showErrorMessage();
        }
    }


    @OnActivityResult(UPDATE_DISCUSSION_REQUEST)
    protected void onDiscussionUpdated(int resultCode, @OnActivityResult.Extra("UPDATED_DISCUSSION") DiscussionJson updatedDiscussion) {
        // Ignored when the screen was cancelled or no list or adapter exists yet.
        if (resultCode == Activity.RESULT_OK && discussionJsons != null && recyclerAdapter != null) {
            // The match uses DiscussionJson's equals. Example: an item found at index 3 is removed
            // and reinserted at 0, then reported as moved from 3 to 0 and changed at 0; an item
            // not found is inserted at 0.
            int position = discussionJsons.indexOf(updatedDiscussion);

            if (position == 0) {
                discussionJsons.set(position, updatedDiscussion);
                recyclerAdapter.notifyItemChanged(position);
            } else if (position != -1) {
                discussionJsons.remove(position);
                discussionJsons.add(0, updatedDiscussion);

                recyclerAdapter.notifyItemMoved(position, 0);
                recyclerAdapter.notifyItemChanged(0);
            } else {
                discussionJsons.add(0, updatedDiscussion);
                recyclerAdapter.notifyItemInserted(0);
            }

            // Scrolls back to the top, where the updated item now sits.
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
        }
    }

    @OnActivityResult(NEW_DISCUSSION)
    void onNewDiscussion(int resultCode, @OnActivityResult.Extra("NEW_DISCUSSION") DiscussionJson newDiscussion) {
        // Ignored when creation was cancelled or the list is not set up yet.
        if (resultCode == Activity.RESULT_OK && discussionJsons != null && recyclerAdapter != null) {
            discussionJsons.add(0, newDiscussion);
            // The new item is also handed to the adapter at position 0, and the empty view is
            // rechecked so the zero-data view hides once the first discussion is added.
            recyclerAdapter.add(0, newDiscussion);
            recyclerView.getLayoutManager().smoothScrollToPosition(recyclerView, null, 0);
            setupEmptyView();
        }
    }

    @Background
    protected void fetchInitialData() {
    }

    /**
     * Runs on a background thread; a new search always starts again from page 1.
     */
    @Background
    public void filter(String s) {
        currentPage = 1;
        searchFor = s;
        if (searchFor.equals("")) {
        }
        fetchInitialData();
    }

    @OptionsItem(R.id.action_new)
    protected void startNewDiscussionActivity() {
        // The search is cleared before the creation screen opens; its result comes back through
        // onNewDiscussion under NEW_DISCUSSION.
        clearSearch();

        NewDiscussionActivity_.intent(this).startForResult(NEW_DISCUSSION);
    }

}
