/*
 * Hosts the new-booking screen: it passes the facility, time slot and date from its intent into a
 * NewEventFragment and shows it in the generic fragment container. It sets up the toolbar as an
 * action bar with up navigation and a menu item that opens the facility's details. When the
 * fragment reports a created event through EventCreatedListener, the activity stores it as its
 * result for the caller.
 */
package br.welvora.app.calendar.booking.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.calendar.facility.FacilityDetailsActivity_;
import br.welvora.app.calendar.timeslot.TimeSlotItem;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;

import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
@OptionsMenu(R.menu.facility_info)
public class NewEventActivity extends SCActivity implements EventCreatedListener {

    public static final int NEW_EVENT = 1;
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_FACILITY = "EXTRA_FACILITY";
    public static final String EXTRA_TIMESLOT = "EXTRA_TIMESLOT";

    /**
     * Key under which onEventCreated puts the created event in the result intent.
     */
    public static final String CREATED_EVENT = "CREATED_EVENT";

    /**
     * These fields are filled from the intent extras under the same keys; only selectedFacility is
     * read here, by the facility info menu item.
     */
    @Extra(EXTRA_FACILITY)
    FacilityJson selectedFacility;
    @Extra(EXTRA_TIMESLOT)
    TimeSlotItem timeSlotItem;
    @Extra(EXTRA_DATE)
    Date selectedDay;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    /**
     * Assigned only on a first creation, so after a recreation it stays null even though the
     * restored fragment is shown.
     */
    NewEventFragment newEventFragment;

    @Bean
    RestCatalog restCatalog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // The fragment receives the raw intent extras under the same keys, not the injected
        // fields. A first onCreate builds the fragment; a recreated activity keeps the restored one.
        newEventFragment = NewEventFragment_.builder()
                .arg(EXTRA_TIMESLOT, (Parcelable) getIntent().getParcelableExtra(EXTRA_TIMESLOT))
                .arg(EXTRA_DATE, getIntent().getSerializableExtra(EXTRA_DATE))
                .arg(EXTRA_FACILITY, (Parcelable) getIntent().getParcelableExtra(EXTRA_FACILITY))
                .build();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replace, not add, so only the new fragment is left in fragment_container.
        transaction.replace(R.id.fragment_container, newEventFragment);
        transaction.commit();
    }

    @AfterViews
    protected void setupActionBar() {
        // Runs after the content view is set, so toolbarView is bound before it becomes the action
        // bar.
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.new_event);
    }

    @OptionsItem(R.id.show_facility_info)
    protected void showFacilityInfoActivity() {
        // Hands the same facility on to the details screen under EXTRA_FACILITY.
        FacilityDetailsActivity_.intent(this).extra(EXTRA_FACILITY, selectedFacility).start();
    }


    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        // Goes to the parent activity declared for this one and returns true to mark the item as
        // handled.
        NavUtils.navigateUpFromSameTask(this);
        return true;
    }


    @Override
    public void onEventCreated(EventJson event) {
        Intent i = new Intent();
        i.putExtra(CREATED_EVENT, event);
        // Only sets RESULT_OK with the event; the activity is not finished here, and the caller
        // sees the result once it finishes.
        setResult(Activity.RESULT_OK, i);
    }
}
