/*
 * Screen for choosing filters for resident discussions: a search box with resident autocomplete
 * and four switches for pending, archived, no attachments and with attachments. The switches and
 * search text start from the residentDiscussionFilters argument. Select-all and deselect-all act
 * as toggles with undo: the first press saves a snapshot, and a second press of the same button
 * restores it. The search button turns the current state into a ResidentDiscussionFilters and
 * opens the search results activity with it under FILTER_ARGS.
 */
package br.welvora.app.discussion.resident;

import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.booking.event.UserAutocompleteAdapter;
import br.welvora.app.rest.entities.discussion.resident.ResidentDiscussionFilters;
import br.welvora.app.util.UserCache;

import io.solmetia.core.data.UserDataJson;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_resident_discussion_filters)
public class ResidentDiscussionFilterFragment extends SCFragment {
    public static final String FILTER_ARGS = "FILTER_ARGS";

    @FragmentArg(FILTER_ARGS)
    ResidentDiscussionFilters residentDiscussionFilters;

    private static String FILTER_STATUS_ACTION = "filter-by-status";
    private static String FILTER_CATEGORY_ACTION = "filter-by-category";
    private static String SEARCH_ACTION = "search";

    private static String CATEGORY = "Message";

    private static String SEARCH_LABEL = "Search Message";
    private static String FILTER_STATUS_LABEL = "Filter By Status";
    private static String FILTER_CATEGORY_LABEL = "Filter By Category";


    @ViewById(R.id.search_text) AutoCompleteTextView searchTextView;
    @ViewById(R.id.select_all) Button selectAll;
    @ViewById(R.id.deselect_all) Button deselectAll;
    @ViewById(R.id.pending_checkbox) SwitchCompat pendingCheckbox;
    @ViewById(R.id.archived_checkbox) SwitchCompat archivedCheckbox;
    @ViewById(R.id.no_attachment_checkbox) SwitchCompat noAttachmentsCheckbox;
    @ViewById(R.id.with_attachment_checkbox) SwitchCompat withAttachmentCheckbox;

    /**
     * The two values stored in previouslyClicked to tell which bulk button was pressed last.
     */
    protected static final short SELECT_ALL = 0;
    protected static final short DESELECT_ALL = 1;

    /**
     * State saved by the last bulk press; null means there is nothing to restore, so the next bulk
     * press applies its action.
     */
    protected ResidentDiscussionFilters previousFilters = null;
    /**
     * -1 means no bulk button has been pressed yet; the comparisons with SELECT_ALL and
     * DESELECT_ALL unbox this Short and compare numbers.
     */
    protected Short previouslyClicked = -1;

    /**
     * Set when the user picks a suggestion and cleared on any key event, so a typed name is never
     * paired with a stale pick.
     */
    protected UserDataJson selectedResident;
    @Click(R.id.select_all)
    protected void selectAllClicked() {
        // Example: only pending on, then Select all → snapshot "pending,", all four on; press
        // Select all again → pending alone restored and the snapshot dropped. After Deselect all,
        // a Select all takes the else branch, so the saved state becomes the all-off one.
        if (previousFilters == null) {
            previousFilters = getSnapshotObject();
            selectAllFilters(true);
        }
        else if (previouslyClicked == SELECT_ALL) {
            setupSelectedFilters(previousFilters);
            previousFilters = null;
        } else {
            previousFilters = getSnapshotObject();
            selectAllFilters(true);
        }
        previouslyClicked = SELECT_ALL;
    }

    @Click (R.id.deselect_all)
    protected void deselectAllClicked() {
        // Mirrors selectAllClicked with every switch turned off; a second Deselect all in a row
        // restores the saved switches and search text.
        if (previousFilters == null) {
            previousFilters = getSnapshotObject();
            selectAllFilters(false);
        }
        else if (previouslyClicked == DESELECT_ALL) {
            setupSelectedFilters(previousFilters);
            previousFilters = null;
        } else {
            previousFilters = getSnapshotObject();
            selectAllFilters(false);
        }
        previouslyClicked = DESELECT_ALL;


    }

    private void selectAllFilters(boolean value) {
        pendingCheckbox.setChecked(value);
        archivedCheckbox.setChecked(value);
        noAttachmentsCheckbox.setChecked(value);
        withAttachmentCheckbox.setChecked(value);
    }

    /**
     * Records every checked switch as its own token, so the exact switch state can be restored.
     */
    private ResidentDiscussionFilters getSnapshotObject() {
        ResidentDiscussionFilters current = getFiltersObject();
        // Unlike getStatusFilter and getOtherFilter, a pair that is fully checked keeps both
        // tokens. All four on gives "pending,archived,noAttachments,withAttachments,", which
        // setupSelectedFilters can turn back into the same switch states.
        String filterBy = (pendingCheckbox.isChecked() ? "pending," : "")
                + (archivedCheckbox.isChecked() ? "archived," : "")
                + (noAttachmentsCheckbox.isChecked() ? "noAttachments," : "")
                + (withAttachmentCheckbox.isChecked() ? "withAttachments," : "");
        // The search query comes from getFiltersObject, which is empty when a resident is
        // selected; the resident id is not kept in the snapshot.
        return new ResidentDiscussionFilters(filterBy, current.searchQuery, "");
    }

    @AfterViews
    void setResidentAdapter() {
        // The autocomplete adapter needs a host activity; the saved filters below are applied even
        // when none is attached.
        if (getActivity() != null) {
            UserAutocompleteAdapter adapter = new UserAutocompleteAdapter(getActivity(), UserCache.getInNameOfData());
            searchTextView.setAdapter(adapter);
            searchTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    // The picked user makes getFiltersObject send that user's id instead of the
                    // typed text.
                    selectedResident = (UserDataJson) a.getItemAtPosition(position);
                }
            });
            searchTextView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // if the user has changed the string and not selected anyone
                    selectedResident = null;
                    // Returning false leaves the key event unconsumed, so the text field still
                    // receives it.
                    return false;
                }
            });
        }
        setupSelectedFilters(residentDiscussionFilters);
    }

    private void setupSelectedFilters(ResidentDiscussionFilters residentDiscussionFilters) {
        if (residentDiscussionFilters != null && residentDiscussionFilters.filterBy != null) {
            // All switches are cleared first so that only the listed tokens end up on. If the
            // filters or filterBy are null, the switches stay as they are. "pending,archived,"
            // splits into "pending" and "archived" because split drops trailing empty strings;
            // matching ignores case, and unknown tokens are skipped.
            selectAllFilters(false);
            for (String filterString : residentDiscussionFilters.filterBy.split(",")) {
                if (filterString.equalsIgnoreCase("pending"))
                    pendingCheckbox.setChecked(true);
                else if (filterString.equalsIgnoreCase("archived"))
                    archivedCheckbox.setChecked(true);
                else if (filterString.equalsIgnoreCase("noAttachments"))
                    noAttachmentsCheckbox.setChecked(true);
                else if (filterString.equalsIgnoreCase("withAttachments"))
                    withAttachmentCheckbox.setChecked(true);
            }
        }
        // The search text is set on its own; a null query leaves the current text untouched.
        if (residentDiscussionFilters != null && residentDiscussionFilters.searchQuery != null) {
            searchTextView.setText(residentDiscussionFilters.searchQuery);
        }
    }

    @Click(R.id.search_button)
    public void searchWithFilters() {
        ResidentDiscussionFilters residentDiscussionFilters = getFiltersObject();
        // Uses the fragment-based intent builder, so the search results activity is started from
        // this fragment.
        ResidentDiscussionSearchResultsActivity_.intent(ResidentDiscussionFilterFragment.this).extra(FILTER_ARGS, residentDiscussionFilters).start();
    }

    private ResidentDiscussionFilters getFiltersObject(){
        // Example: pending on, archived off, no attachments on, with attachments on → "pending," +
        // "" = "pending,".
        String filterBy = getStatusFilter() + getOtherFilter();
        String searchQueryName = "";
        String residentId = "";
        // Free text is sent only when no resident is picked or the picked id is blank; otherwise
        // the id goes out and the query is "".
        if (selectedResident == null || selectedResident.id.trim().isEmpty()) {
            searchQueryName = searchTextView.getText().toString().trim();
        } else {
            residentId = selectedResident.id;
        }
        return new ResidentDiscussionFilters(filterBy, searchQueryName, residentId);
    }

    private String getStatusFilter() {
        String status = "";
        // Both on or both off yields "", meaning no status restriction; only one of the two
        // produces its token.
        if (pendingCheckbox.isChecked() || archivedCheckbox.isChecked()) {
            if (pendingCheckbox.isChecked() && archivedCheckbox.isChecked()) {
                status = "";
            } else if (pendingCheckbox.isChecked()) {
                status = "pending,";
            } else {
                status = "archived,";
            }
        }
        return status;
    }

    private String getOtherFilter() {
        String otherFilter = "";
        // Same rule for attachments: "noAttachments," or "withAttachments," only when exactly one
        // of the two is on.
        if (noAttachmentsCheckbox.isChecked() || withAttachmentCheckbox.isChecked()) {
            if (noAttachmentsCheckbox.isChecked() && withAttachmentCheckbox.isChecked()) {
                otherFilter = "";
            } else if (noAttachmentsCheckbox.isChecked()){
                otherFilter = "noAttachments,";
            } else {
                otherFilter = "withAttachments,";
            }
        }
        return otherFilter;
    }

}
