/*
 * Lists resident discussions matching a search filter and lets the user open, update or add them,
 * on top of a tabbed list base fragment. getPopulatedAdapter fetches the page held in currentPage
 * through the resident discussion service. loadNextPage hands later pages to
 * loadDiscussionsNextPage, which passes them to updateListOnUI to be appended. Both queries take
 * their filter and search text from the residentDiscussionFilters argument and fall back to empty
 * strings when it is absent. Results from the details screen and the new-discussion screen come
 * back through onDiscussionUpdated and onNewDiscussion, which edit the current adapter's item list
 * in place and notify it.
 */
package br.welvora.app.discussion.resident;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import br.welvora.app.R;
import br.welvora.app.base.RecyclerItemClickListener;
import br.welvora.app.base.SCListAndTabsFragment;
import br.welvora.app.base.SCRecyclerAdapter;
import br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_;
import br.welvora.app.rest.entities.discussion.resident.Message;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionPaginationJson;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.widget.welvora.SCZeroDataView;

import io.solmetia.core.data.Feature;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_list_and_tabs)
public class ResidentDiscussionSearchResultsFragment extends SCListAndTabsFragment {

    /**
     * Argument key under which the ResidentDiscussionFilters parcelable is read into
     * residentDiscussionFilters.
     */
    public static final String FILTER_ARGS = "FILTER_ARGS";

    /**
     * Request codes that route onActivityResult to onDiscussionUpdated (2) and onNewDiscussion
     * (3); they must stay distinct.
     */
    private static final int UPDATE_DISCUSSION_REQUEST = 2;
    private static final int NEW_RESIDENT_DISCUSSION = 3;
    /**
     * Segment indexes compared with getSelectedSegment(). PENDING is index 0, the tab
     * onNewDiscussion selects.
     */
    public static final int PENDING = 0;
    public static final int ARCHIVED = 1;
    /**
     * Page size sent with every page request; each later page is requested by its page number.
     */
    public static final int PER_PAGE = 10;

    @FragmentArg(FILTER_ARGS)
    ResidentDiscussionFilters residentDiscussionFilters;

    /**
     * Page requested by getPopulatedAdapter; only the value 1 makes the fetched models replace the
     * list.
     */
    int currentPage = 1;
    /**
     * When set on page 1 this is the adapter's own backing list, so a remove or insert here
     * changes what the adapter shows even before it is notified.
     */
    List<Message> residentDiscussionJsons;
    private ResidentDiscussionRecyclerAdapter recyclerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @NonNull
    private String getSortBy() {
        return "";
    }

    @NonNull
    private String getFilterBy() {
        // Null filters give an empty filter string rather than a failure.
        return residentDiscussionFilters != null ? residentDiscussionFilters.getFilterByWithRecipientId() : "";
    }

    @NonNull
    private String getSearchFor() {
        // A missing filter object and a null query both give an empty search string.
        return residentDiscussionFilters != null && residentDiscussionFilters.searchQuery != null ?
                residentDiscussionFilters.searchQuery : "";
    }

    @Override
    public void onZeroDataAction() {

    }

    @UiThread
    protected void setRecyclerAdapter(final ResidentDiscussionPaginationJson paginationJson) {
        // Installs the adapter only when the loaded list holds every result the server reports:
        // with 10 loaded of a total of 10 it is set, with 10 of 23 the recycler view is left as
        // is.
        if (residentDiscussionJsons.size() == paginationJson.total) {
            getRecyclerView().setAdapter(recyclerAdapter);
        }
    }

    @UiThread
    protected void updateListOnUI(final List<Message> discussions, int currentPage) {
        hideProgress();
        // Page 1 items are already in the list given to the adapter by getPopulatedAdapter, so
        // only later pages are appended one by one.
        if (currentPage > 1) {
            for (Message message: discussions) {
                recyclerAdapter.add(message);
            }
        }
    }

    @Override
    protected SCRecyclerAdapter getPopulatedAdapter(int selectedSegment) {
        // Uses the same filter, sort and search values as loadDiscussionsNextPage so that later
        // pages continue this query; the last two parameters are sent empty.
        ResidentDiscussionPaginationJson discussionPage = getServiceCatalog().getResidentDiscussionService().getResidentDiscussionPage(currentPage,
                PER_PAGE, getFilterBy(), getSortBy(), getSearchFor(), "", "");
        if (discussionPage != null) {
            final List<Message> models = discussionPage.models;
            // On page 1 the fetched list itself becomes the adapter's backing list, so later edits
            // through residentDiscussionJsons reach the adapter.
            if (currentPage == 1) {
                residentDiscussionJsons = models;
                recyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), residentDiscussionJsons, getUserContext());
            } else if (recyclerAdapter == null) {
                recyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
            }
        } else {
            // A null response still yields an empty adapter, so every branch returns a non-null
            // adapter.
            recyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext());
        }
        return recyclerAdapter;
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener() {
        return new RecyclerItemClickListener<Message>() {
            @Override
            public void onRecyclerItemClicked(View view, int position, Message residentDiscussionJson) {
                // Opens the details screen with the tapped message; its result returns under
                // UPDATE_DISCUSSION_REQUEST to onDiscussionUpdated.
                ResidentDiscussionDetailsAndCommentsActivity_.intent(ResidentDiscussionSearchResultsFragment.this).extra("EXTRA_RESIDENT_DISCUSSION",
                        residentDiscussionJson).startForResult(UPDATE_DISCUSSION_REQUEST);
            }
        };
    }

    @Override
    protected void loadNextPage(int selectedSegment, int currentPage, SCRecyclerAdapter recyclerAdapter) {
        // The segment and the passed adapter are ignored; only the page number reaches the query.
        loadDiscussionsNextPage(currentPage);
    }

    @Background
    protected void loadDiscussionsNextPage(int currentPage) {
        try {
            ResidentDiscussionPaginationJson discussionPage = getServiceCatalog().getResidentDiscussionService().getResidentDiscussionPage(currentPage,
                    PER_PAGE, getFilterBy(), getSortBy(), getSearchFor(), "", "");
            if (discussionPage != null) {
                final List<Message> discussions = discussionPage.models;
                // Passing the page number lets updateListOnUI skip appending for page 1.
                updateListOnUI(discussions, currentPage);
            } else {
                // The isAdded check guards getString, which needs the fragment attached to an
                // activity.
                if (isAdded()) {
                    showMessage(getString(R.string.error_loading_trustee_discussions_next_page), R.string.title_error);
                }
            }
        } catch (Throwable t) {
            if (isAdded()) {
                showMessage(getString(R.string.error_loading_trustee_discussions_next_page), R.string.title_error);
            }
            // The failure is shown to the user while added and sent to the remote logger, then not rethrown.
            getRemoteLogger().logException(t);
        }
    }

    @OnActivityResult(UPDATE_DISCUSSION_REQUEST)
    void onDiscussionUpdated(final int resultCode, @OnActivityResult.Extra("UPDATED_DISCUSSION") Message message) {
        if (resultCode == Activity.RESULT_OK) {
            // Takes the adapter from getCurrentAdapter and stores it back into the field before
            // its items are edited.
            recyclerAdapter = (ResidentDiscussionRecyclerAdapter) getCurrentAdapter();
            if (recyclerAdapter != null && message != null) {
                residentDiscussionJsons = recyclerAdapter.getItems();
                // indexOf relies on Message equality; a message not found in the list ends the
                // update with no change.
                int index = residentDiscussionJsons.indexOf(message);
                if (index == -1) {
                    return;
                }

                // A discussion archived while the pending tab is shown leaves this list, and
                // setupZeroData runs because the list may now be empty.
                if (getSelectedSegment() == PENDING && ResidentDiscussionStatus.fromValue(message.getArchived()).equals(ResidentDiscussionStatus.Archived)) {
                    residentDiscussionJsons.remove(index);
                    recyclerAdapter.notifyItemRemoved(index);
                    setupZeroData();
                } else if (index == 0) {
                    residentDiscussionJsons.set(index, message);
                    recyclerAdapter.notifyItemChanged(index);
                } else {
                    // The updated message moves to the top. For example, at index 4 it is removed
                    // and inserted at 0, the move from 4 to 0 is notified, row 0 is redrawn with
                    // the new content, and the list scrolls to the top.
                    residentDiscussionJsons.remove(index);
                    residentDiscussionJsons.add(0, message);
                    recyclerAdapter.notifyItemMoved(index, 0);
                    recyclerAdapter.notifyItemChanged(0);
                    getRecyclerView().getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
                }
            }
        }
    }

    @OnActivityResult(NEW_RESIDENT_DISCUSSION)
    void onNewDiscussion(final int resultCode, @OnActivityResult.Extra("NEW_DISCUSSION") Message message) {
        if (resultCode == Activity.RESULT_OK) {
            recyclerAdapter = (ResidentDiscussionRecyclerAdapter) getCurrentAdapter();
            // A new discussion is inserted at the top only while the pending tab is showing;
            // otherwise that tab is selected instead of editing the current list.
            if (recyclerAdapter != null && getSelectedSegment() == PENDING) {
                recyclerAdapter.add(0, message);
                getRecyclerView().getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
                setupZeroData();
            } else {
                selectTab(PENDING);
            }
        }
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData(int selectedSegment) {
        // Admins of the resident discussion feature get a different empty-state view from other
        // users; the segment plays no part in the choice.
        if (isCurrentUserAdmin(Feature.ResidentDiscussion)) {
            return SCZeroDataView.Data.ADMIN_RESIDENT_DISCUSSION;
        } else {
            return SCZeroDataView.Data.USER_RESIDENT_DISCUSSION;
        }
    }

}
