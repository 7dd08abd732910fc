/*
 * Shows the resident discussion messages of one category as a paged list inside the tabbed list
 * screen of its base class, with a search box in the options menu. getPopulatedAdapter fetches
 * page currentPage and builds recyclerAdapter. Later pages come through loadNextPage and
 * loadDiscussionsNextPage, and updateListOnUI appends them to that same adapter. currentPage,
 * searchFor, residentDiscussionJsons and recyclerAdapter are shared by these paths, so clearSearch
 * resets all of them before it asks for a reload. Results from the details screen and the
 * new-message screen change the adapter on screen in place rather than reloading it.
 */
package br.welvora.app.discussion.resident;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.SearchView;
import android.view.Menu;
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
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionStatus;
import br.welvora.app.rest.entities.discussion.trustee.category.Category;
import br.welvora.app.widget.welvora.SCZeroDataView;

import com.google.common.base.Optional;

import io.solmetia.core.data.Feature;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.fragment_list_and_tabs)
@OptionsMenu(R.menu.resident_discussion_list)
public class ResidentDiscussionListFragment extends SCListAndTabsFragment {

    /**
     * Segment ids compared with getSelectedSegment(). In PENDING, archived messages are removed
     * from the list and new messages are added to its top.
     */
    public static final int ARCHIVED = 1;
    public static final int PENDING = 0;
    /**
     * Page size sent with every page request, both for the first page and for later pages.
     */
    public static final int PER_PAGE = 10;

    private static String CATEGORY = "Message";
    private static String VIEW_LIST_ACTION = "view-list";
    private static String VIEW_LIST_LABEL = "View Message List";
    private static String CREATE_CLICKED_ACTION = "create-clicked";
    private static String CREATE_CLICKED_LABEL = "Create Clicked";
    private static String SEARCH_ACTION = "search";
    private static String SEARCH_LABEL = "Search Message";
    private static String VIEW_WITH_COMMENTS_ACTION = "view-with-comments";
    private static String VIEW_WITH_COMMENTS_LABEL = "View Message With Comments";

    /**
     * Argument key for the Category. The builder in ResidentDiscussionListFragment_ writes the
     * same key.
     */
    public static final String FILTER_CATEGORY = "FILTER_CATEGORY";

    /**
     * Request codes for startForResult. The subclass's onActivityResult switches on 2 and 3 to
     * reach onDiscussionUpdated and onNewDiscussion, so these values must stay equal to its cases.
     */
    private static final int UPDATE_DISCUSSION_REQUEST = 2;
    private static final int NEW_RESIDENT_DISCUSSION = 3;

    /**
     * Filled from the fragment arguments when the key is present, and otherwise left null. When it
     * is null, getCategoryId sends an empty id.
     */
    @FragmentArg ("FILTER_CATEGORY")
    Category residentDiscussionCategory;

    /**
     * List handed to the adapter for page one. onDiscussionUpdated re-reads it from
     * recyclerAdapter.getItems() before it edits any rows.
     */
    List<Message> residentDiscussionJsons;
    /**
     * Page requested by getPopulatedAdapter. Only page 1 replaces the list, and clearSearch and
     * filter both reset it to 1.
     */
    int currentPage = 1;
    /**
     * Search term sent with every page request, where an empty string means no search filter.
     * onPrepareOptionsMenu restores a non-empty term into the SearchView.
     */
    String searchFor = "";
    private SearchView searchView;

    private ResidentDiscussionRecyclerAdapter recyclerAdapter;

    @SuppressWarnings ("ConstantConditions")
    @SuppressLint ("WrongViewCast")
    @Override
    public void onPrepareOptionsMenu (Menu menu) {
        // Menu views and getResources are only touched while the fragment is attached, because
        // getResources needs a host activity.
        if (isAdded()) {
            searchView = (SearchView) menu.findItem(R.id.search).getActionView();
            ImageView searchButton = (ImageView) searchView.findViewById(R.id.search_button);
            searchButton.setImageResource(R.drawable.ic_search);

            // A null term becomes empty so later isEmpty checks and requests never see null. A
            // non-empty term reopens the box and shows the previous query without submitting it,
            // which is what the false argument means.
            if (searchFor == null) {
                searchFor = "";
            } else if (!searchFor.isEmpty()) {
                searchView.setIconified(false);
                searchView.setQuery(searchFor, false);
            }
            
            searchView.setQueryHint(getResources().getString(R.string.search_hint));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit (String query) {
                    // Submitting does not filter this list. It opens the search results screen
                    // with the category name and the typed query, and leaves the third filter
                    // field empty.
                    ResidentDiscussionFilters filters = new ResidentDiscussionFilters(residentDiscussionCategory.name, query, "");
                    ResidentDiscussionSearchResultsActivity_.intent(getContext()).filters(filters).start();
                    return true;
                }

                @Override
                public boolean onQueryTextChange (String newText) {
                    // Clearing the text, like closing the box below, drops the search and reloads
                    // page one. Returning false leaves the SearchView's own handling in place.
                    if (newText.isEmpty())
                        clearSearch();
                    return false;
                }
            });
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose () {
                    clearSearch();
                    return false;
                }
            });
        }

        super.onPrepareOptionsMenu(menu);
    }

    @SuppressWarnings ("RedundantIfStatement")
    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables this fragment's options menu, which holds the search view and the add item.
        setHasOptionsMenu(true);
    }

    /**
     * Resets paging and the term and swaps in a fresh empty list, then asks the base class to
     * reload. The fields are set before callLoadData, so the background load reads the new values.
     */
    private void clearSearch () {
        searchFor = "";
        currentPage = 1;
        residentDiscussionJsons = new ArrayList<>();
        callLoadData();
    }

    @NonNull
    private String getSortBy () {
        // Fixed sort key sent as sortBy on every page request, whichever tab is selected.
        return "pending";
    }

    @NonNull
    private String getCategoryId () {
        // Returns an empty string instead of null when there is no category or the category has no
        // id, so the request always receives a string.
        if (residentDiscussionCategory == null || residentDiscussionCategory.id == null) {
            return "";
        } else {
            return residentDiscussionCategory.id;
        }
    }

    /**
     * Runs on the UI thread. It attaches recyclerAdapter only when the loaded list holds exactly
     * the server's total. For example, 10 loaded with a total of 10 attaches it, while 10 loaded
     * with a total of 25 leaves the current adapter. residentDiscussionJsons must be non-null
     * here.
     */
    @UiThread
    protected void setRecyclerAdapter (ResidentDiscussionPaginationJson residentDiscussionsJson) {
        if (residentDiscussionJsons.size() == residentDiscussionsJson.total) {
            getRecyclerView().setAdapter(recyclerAdapter);
        }
    }

    /**
     * Runs on the UI thread after a page fetch. It hides the progress indicator, then appends each
     * message only for page numbers above 1, because page one is installed through
     * getPopulatedAdapter.
     */
    @UiThread
    protected void updateListOnUI (List<Message> discussions, int nextPage) {
        hideProgress();
        if (nextPage > 1) {
            for (Message residentDiscussion : discussions) {
                recyclerAdapter.add(residentDiscussion);
            }
        }
    }

    /**
     * Calls the service and uses its return value directly, so the fetch finishes before this
     * method returns. On page 1 the models become both residentDiscussionJsons and the list of a
     * new adapter. On later pages the existing adapter is kept, and a new empty one is created
     * only if none exists.
     */
    @Override
    protected SCRecyclerAdapter getPopulatedAdapter (int selectedSegment) {
        ResidentDiscussionPaginationJson residentDiscussionsJson = getServiceCatalog().getResidentDiscussionService()
                .getResidentDiscussionPage(currentPage, PER_PAGE, "", getSortBy(), searchFor, getCategoryId(), null);
        
        if (residentDiscussionsJson != null) {
            List<Message> paginatedList = residentDiscussionsJson.models;
            // For example, after clearSearch currentPage is 1, so a response with 10 models
            // replaces the list. With currentPage 3 this method ignores the response models and
            // returns the old adapter.
            if (currentPage == 1) {
                residentDiscussionJsons = paginatedList;
                recyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), residentDiscussionJsons, getUserContext(), true);
            } else if (recyclerAdapter == null) {
                recyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext(), true);
            }
        } else {
            // A null response still produces an adapter, an empty one, so this method never
            // returns null.
            recyclerAdapter = new ResidentDiscussionRecyclerAdapter(getActivity(), new ArrayList<Message>(), getUserContext(), true);
        }

        return recyclerAdapter;
    }

    @Override
    protected RecyclerItemClickListener getRecyclerItemClickListener () {
        return new RecyclerItemClickListener<Message>() {
            @Override
            public void onRecyclerItemClicked (View view, int position, Message item) {
                // Property descriptions are looked up for the current condo. An absent Optional
                // becomes an empty string, so both extras are always set.
                Optional<String> optCreatorProperty = item.getCreatedBy().getPropertyDesc(getUserContext().getCurrentCondo());
                String creatorProperty = optCreatorProperty.isPresent() ? optCreatorProperty.get() : "";

                Optional<String> optRecipientProperty = item.getRecipient().getPropertyDesc(getUserContext().getCurrentCondo());
                String recipientProperty = optRecipientProperty.isPresent() ? optRecipientProperty.get() : "";

                // Started for result with UPDATE_DISCUSSION_REQUEST, so changes made on the
                // details screen come back to onDiscussionUpdated.
                ResidentDiscussionDetailsAndCommentsActivity_.intent(ResidentDiscussionListFragment.this).extra("EXTRA_RESIDENT_DISCUSSION", item).extra("EXTRA_CREATOR_PROPERTY", creatorProperty).extra("EXTRA_RECIPIENT_PROPERTY", recipientProperty).startForResult(UPDATE_DISCUSSION_REQUEST);
            }
        };
    }

    @Override
    protected void loadNextPage (int selectedSegment, int nextPage, SCRecyclerAdapter recyclerAdapter) {
        // The segment and adapter passed by the base class are ignored. New rows always go to
        // recyclerAdapter through updateListOnUI.
        loadDiscussionsNextPage(nextPage);
    }

    /**
     * Queued on a background thread by the subclass. The parameter shadows the currentPage field,
     * so the field is not advanced here. If the response is null or anything is thrown, the
     * next-page error is shown when the fragment is still attached. Thrown errors are also sent to
     * the remote logger.
     */
    @Background
    protected void loadDiscussionsNextPage (int currentPage) {
        try {
            ResidentDiscussionPaginationJson pageResidentDiscussionsJson = getServiceCatalog().getResidentDiscussionService()
                    .getResidentDiscussionPage(currentPage, PER_PAGE, "", getSortBy(),
                                               searchFor, getCategoryId(), null);
            if (pageResidentDiscussionsJson != null) {
                updateListOnUI(pageResidentDiscussionsJson.models, currentPage);
            } else {
                if (isAdded()) {
                    showMessage(getString(R.string.error_loading_trustee_discussions_next_page), R.string.title_error);
                }
            }
        } catch (Throwable t) {
            if (isAdded()) {
                showMessage(getString(R.string.error_loading_trustee_discussions_next_page), R.string.title_error);
            }
            getRemoteLogger().logException(t);
        }
    }

    @SuppressWarnings ("unused")
    @OnActivityResult (UPDATE_DISCUSSION_REQUEST)
    void onDiscussionUpdated (int resultCode, @OnActivityResult.Extra ("UPDATED_DISCUSSION") Message updatedDiscussion) {
        // Cancelled results are ignored. The adapter and its items are taken from the base class's
        // current adapter, so the edits apply to the rows on screen.
        if (resultCode == Activity.RESULT_OK) {
            recyclerAdapter = (ResidentDiscussionRecyclerAdapter) getCurrentAdapter();
            if (recyclerAdapter == null || updatedDiscussion == null) {
                return;
            }
            residentDiscussionJsons = recyclerAdapter.getItems();

            // The returned message is a copy, so its row is found by id.
            int position = -1;
            // The loop does not break, so if ids repeat, the last matching row is used. If no row
            // matches, position stays at -1 and nothing changes.
            for (int i = 0; i < residentDiscussionJsons.size(); i++) {
                if (residentDiscussionJsons.get(i).getId().equals(updatedDiscussion.getId())) {
                    position = i;
                }
            }
            if (position == -1) {
                return;
            }
            // There are three outcomes. In PENDING, a message that is now archived is removed and
            // the empty state is checked again. A message already at index 0 is replaced in place.
            // Otherwise the message moves to the top. For example, from position 4 it is removed,
            // inserted at 0, a move from 4 to 0 and a change at 0 are notified, and the list
            // scrolls to the top.
            if (getSelectedSegment() == PENDING && ResidentDiscussionStatus.fromValue(updatedDiscussion.getArchived()).equals(ResidentDiscussionStatus.Archived)) {
                residentDiscussionJsons.remove(position);
                recyclerAdapter.notifyItemRemoved(position);
                setupZeroData();
            } else if (position == 0) {
                residentDiscussionJsons.set(position, updatedDiscussion);
                recyclerAdapter.notifyItemChanged(position);
            } else {
                residentDiscussionJsons.remove(position);
                residentDiscussionJsons.add(0, updatedDiscussion);
                recyclerAdapter.notifyItemMoved(position, 0);
                recyclerAdapter.notifyItemChanged(0);
                getRecyclerView().getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
            }
        }
    }

    @SuppressWarnings ("unused")
    @OnActivityResult (NEW_RESIDENT_DISCUSSION)
    void onNewDiscussion(int resultCode, @OnActivityResult.Extra ("NEW_DISCUSSION") Message newDiscussion) {
        if (resultCode == Activity.RESULT_OK) {
            recyclerAdapter = (ResidentDiscussionRecyclerAdapter) getCurrentAdapter();
            // The new message is put at the top only when an adapter exists and PENDING is the
            // selected tab. Otherwise the PENDING tab is selected instead.
            if (recyclerAdapter != null && getSelectedSegment() == PENDING) {
                recyclerAdapter.add(0, newDiscussion);
                getRecyclerView().getLayoutManager().smoothScrollToPosition(getRecyclerView(), null, 0);
                setupZeroData();
            } else {
                selectTab(PENDING);
            }
        }
    }

    /**
     * Queued on a background thread by the subclass. It resets to page one with the new term, then
     * rebuilds recyclerAdapter and residentDiscussionJsons from that page.
     */
    @Background
    public void filter(String query) {
        currentPage = 1;
        searchFor = query;
        getPopulatedAdapter(getSelectedSegment());
    }

    @OptionsItem (R.id.add_resident_discussion)
    protected void startNewResidentDiscussionActivity () {
        // The add menu item clears any search and reloads page one.
        clearSearch();
    }

    @Override
    protected SCZeroDataView.Data getZeroDataData (int segmentId) {
        // The empty-state content depends only on whether the current user administers the
        // ResidentDiscussion feature. segmentId is not used.
        if (isCurrentUserAdmin(Feature.ResidentDiscussion)) {
            return SCZeroDataView.Data.ADMIN_RESIDENT_DISCUSSION;
        } else {
            return SCZeroDataView.Data.USER_RESIDENT_DISCUSSION;
        }
    }

    @Override
    public void onZeroDataAction () {
        // The button in the empty-state view runs the same action as the add menu item.
        startNewResidentDiscussionActivity();
    }
}
