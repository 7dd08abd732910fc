/*
 * Hosts the waiting-queue screen. It puts a WaitingQueueFragment built with the launch intent's
 * booking into the generic container and titles the toolbar with the facility name. It also
 * listens on an Otto bus for SetupActivityResultEvent and turns each one into a RESULT_OK result
 * carrying that event's booking under IN_QUEUE_OF. Up simply finishes, returning whatever result
 * was last set.
 */
package br.welvora.app.calendar.booking.waiting.queue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import br.welvora.app.R;
import br.welvora.app.base.SCActivity;
import br.welvora.app.calendar.booking.Booking;
import br.welvora.app.rest.RestCatalog;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_fragment_generic)
public class WaitingQueueActivity extends SCActivity {

    public static final String EXTRA_BOOKING = "EXTRA_BOOKING";
    public static final String IN_QUEUE_OF = "IN_QUEUE_OF";
    public static final int EDIT_QUEUE = 3;
    public static final int LEAVE_QUEUE = 901;

    @ViewById(R.id.toolbar)
    Toolbar toolbarView;

    @Extra(EXTRA_BOOKING)
    Booking booking;

    @Bean
    RestCatalog restCatalog;

    WaitingQueueFragment waitingQueueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        waitingQueueFragment = WaitingQueueFragment_.builder()
                .arg(EXTRA_BOOKING, (Parcelable) getIntent().getParcelableExtra(EXTRA_BOOKING))
                .build();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, waitingQueueFragment);
        fragmentTransaction.commit();
    }

    @AfterViews
    protected void setupActionBar() {
        setSupportActionBar(toolbarView);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Needs the EXTRA_BOOKING extra to be present.
        getSupportActionBar().setTitle(booking.getFacilityName());
    }

    @OptionsItem(android.R.id.home)
    public boolean onHomeClicked() {
        finish();
        return true;
    }

    @Subscribe
    public void setupActivityResult(SetupActivityResultEvent event) {
        Intent intent = new Intent();
        intent.putExtra(IN_QUEUE_OF, event.booking);
        setResult(RESULT_OK, intent);
    }

    /**
     * Bus message carrying the booking to report back to this activity's caller.
     */
    public static class SetupActivityResultEvent {

        public final Booking booking;

        public SetupActivityResultEvent(Booking booking) {
            this.booking = booking;
        }
    }
}
