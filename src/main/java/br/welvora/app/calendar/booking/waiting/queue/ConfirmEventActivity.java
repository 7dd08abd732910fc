/*
 * Hosts the event-confirmation screen. It takes a Booking from its launch intent, places a
 * ConfirmEventFragment built with that booking into the generic fragment container, and titles the
 * toolbar with the booking's facility name. The injected subclass fills the booking and toolbar
 * fields, and setupActionBar runs once the layout is set. The Up button just finishes, so the
 * screen returns whatever result the fragment may have set on this activity.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.rest.RestCatalog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class ConfirmEventActivity extends SCActivity {

    public static final int CONFIRM_EVENT = 4;
    public static final String CONFIRMED_EVENT = "CONFIRMED_EVENT";
    public static final String EXTRA_BOOKING = "EXTRA_BOOKING";

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Extra(EXTRA_BOOKING)
    Booking booking;

    @Bean
    RestCatalog restCatalog;

    ConfirmEventFragment confirmEventFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each onCreate, including one after recreation, builds a fresh fragment and replaces
        // whatever the container held.
        confirmEventFragment = ConfirmEventFragment_.builder()
                .booking(getIntent().<Booking>getParcelableExtra(EXTRA_BOOKING))
                .build();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, confirmEventFragment);
        fragmentTransaction.commit();
    }

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs the EXTRA_BOOKING extra, because the title comes straight from the booking.
        getSupportActionBar().setTitle(booking.getFacilityName());
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        finish();
        return true;
    }
}
