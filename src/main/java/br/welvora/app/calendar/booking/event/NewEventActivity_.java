/*
 * Adds dependency, extra and view wiring to NewEventActivity, plus a builder for launching it.
 * onCreate makes this activity's own OnViewChangedNotifier current while init_ registers the
 * activity as a listener and fills the injected singletons and extras. It then restores the
 * previous notifier and sets the layout. Each setContentView override notifies listeners, so
 * onViewChanged binds the toolbar and calls setupActionBar. IntentBuilder_ writes the three extras
 * under the same keys that injectExtras_ reads, and startForResult picks a launcher according to
 * which constructor built it.
 */
package br.welvora.app.calendar.booking.event;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import br.welvora.app.R;
import br.welvora.app.base.BusProvider_;
import br.welvora.app.base.RemoteLogger_;
import br.welvora.app.base.UserContextProvider_;
import br.welvora.app.calendar.timeslot.TimeSlotItem;
import br.welvora.app.rest.RestCatalog_;
import br.welvora.app.rest.entities.FacilityJson;

import java.util.Date;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewEventActivity_ extends NewEventActivity implements HasViews, OnViewChangedListener {

    /**
     * These key strings match NewEventFragment's EXTRA_DATE, EXTRA_TIMESLOT and EXTRA_FACILITY, so
     * one bundle can serve both.
     */
    public final static String SELECTED_DAY_EXTRA = "EXTRA_DATE";
    public final static String SELECTED_FACILITY_EXTRA = "EXTRA_FACILITY";
    public final static String TIME_SLOT_ITEM_EXTRA = "EXTRA_TIMESLOT";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ registers with whichever notifier is current, so
        // this one must be current first. Restoring the previous notifier afterwards leaves the
        // shared current notifier as it was before onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the injected beans and extras are already set when the
        // parent's onCreate starts.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The notification goes through the onViewChangedNotifier_ field directly, so it still
        // reaches this activity after the previous notifier has been restored.
        setContentView(R.layout.activity_fragment_generic);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        remoteLogger = RemoteLogger_.getInstance_(this);
        userContextProvider = UserContextProvider_.getInstance_(this);
        busProvider = BusProvider_.getInstance_(this);
        restCatalog = RestCatalog_.getInstance_(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewEventActivity_.IntentBuilder_ intent(Context context) {
        return new NewEventActivity_.IntentBuilder_(context);
    }

    public static NewEventActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new NewEventActivity_.IntentBuilder_(fragment);
    }

    public static NewEventActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new NewEventActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Runs on every setContentView call, so the toolbar is looked up again and the action bar
        // set up again each time the layout changes.
        toolbarView = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        setupActionBar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.facility_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Handles the facility info item locally, and the home item by returning onHomeClicked's
        // result. Any other item goes to the parent.
        if (id == R.id.show_facility_info) {
            showFacilityInfoActivity();
            return true;
        }
        if (id == android.R.id.home) {
            return onHomeClicked();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * If the intent has no extras bundle, nothing changes. A key that is absent leaves its field
     * at its current value rather than clearing it.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TIME_SLOT_ITEM_EXTRA)) {
                timeSlotItem = ((TimeSlotItem) extras_.getParcelable(TIME_SLOT_ITEM_EXTRA));
            }
            if (extras_.containsKey(SELECTED_DAY_EXTRA)) {
                selectedDay = ((Date) extras_.getSerializable(SELECTED_DAY_EXTRA));
            }
            if (extras_.containsKey(SELECTED_FACILITY_EXTRA)) {
                selectedFacility = ((FacilityJson) extras_.getParcelable(SELECTED_FACILITY_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras so the fields follow the new intent. Keys missing from the new intent
        // keep the values taken from the earlier one.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<NewEventActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, NewEventActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), NewEventActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), NewEventActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Launch order is support fragment, then framework fragment, then Activity context. A
         * plain Context falls back to startActivity, which drops the requestCode, so no result
         * comes back. The support fragment path does not pass lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one extra and returns the builder, so calls can be chained before
         * startForResult.
         */
        public NewEventActivity_.IntentBuilder_ timeSlotItem(TimeSlotItem timeSlotItem) {
            return super.extra(TIME_SLOT_ITEM_EXTRA, timeSlotItem);
        }

        public NewEventActivity_.IntentBuilder_ selectedDay(Date selectedDay) {
            return super.extra(SELECTED_DAY_EXTRA, selectedDay);
        }

        public NewEventActivity_.IntentBuilder_ selectedFacility(FacilityJson selectedFacility) {
            return super.extra(SELECTED_FACILITY_EXTRA, selectedFacility);
        }

    }

}
