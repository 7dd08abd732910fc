/*
 * Hosts one fragment at a time in the generic container and talks to its fragments over the bus.
 * onCreate picks the first fragment from the extras, an EditEventJsonEvent from the details screen
 * swaps in the edit form, and an EditEventResultEvent from the form ends the activity with
 * RESULT_OK, the event and the executed action. Both event classes are plain immutable holders for
 * what each post carries. The toolbar title depends on the confirmation extra, so the extras have
 * to be in place before the views are set up.
 */
package br.welvora.app.calendar.booking.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.rest.entities.EventJson;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import io.solmetia.core.AppConstants;

/**
 * Shows a booking's details, and its edit form when the details ask for it. With
 * EXTRA_CONFIRMATION the form is shown at once, so the user confirms the booking by saving it.
 */
@EActivity(R.layout.activity_fragment_generic)
public class EditEventActivity extends SCActivity {

    public static final String EXTRA_EVENT = "EXTRA_EVENT";
    public static final String EXTRA_CONFIRMATION = "EXTRA_CONFIRMATION";
    public static final String EDITED_EVENT = "EDITED_EVENT";
    /**
     * Action code passed back under AppConstants.EXECUTED_ACTION after a successful save.
     */
    public static final int UPDATED = 3;

    @Extra(EXTRA_EVENT)
    EventJson event;

    @Extra(EXTRA_CONFIRMATION)
    boolean confirmation;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment that was shown. Adding one here
        // again would replace the user's current screen, such as a half-filled edit form.
        if (savedInstanceState != null) {
            return;
        }
        if (confirmation) {
            showEditForm(event);
        } else {
            showFragment(EventDetailsFragment_.builder().arg(EventDetailsFragment.EXTRA_EVENT, event).build());
        }
    }

    @AfterViews
    protected void setupActionBar() {
        // The toolbar from the layout becomes the action bar, with the up arrow that onHomeClicked
        // handles by finishing.
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(confirmation ? getString(R.string.confirm_event) : event.getFacilityName());
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        finish();
        return true;
    }

    private void showEditForm(EventJson eventJson) {
        showFragment(EditEventFragment_.builder().editedEvent(eventJson).build());
    }

    private void showFragment(android.support.v4.app.Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace drops whatever fragment is in the container, so going from details to the form
        // leaves only the form. The transaction is not added to the back stack, so back leaves the
        // activity.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * The details screen asks for the edit form.
     */
    @Subscribe
    public void onEditEvent(EditEventJsonEvent editEvent) {
        showEditForm(editEvent.event);
    }

    /**
     * Returns the event and what was done to it (UPDATED, or 4 when deleted) to the caller.
     */
    @Subscribe
    public void onEditEventResult(EditEventResultEvent result) {
        Intent intent = new Intent();
        intent.putExtra(EDITED_EVENT, result.event);
        intent.putExtra(AppConstants.EXECUTED_ACTION, result.action);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public static class EditEventJsonEvent {

        public final EventJson event;

        public EditEventJsonEvent(EventJson event) {
            this.event = event;
        }
    }

    public static class EditEventResultEvent {

        public final EventJson event;
        public final int action;

        public EditEventResultEvent(EventJson event, int action) {
            this.event = event;
            this.action = action;
        }
    }
}
