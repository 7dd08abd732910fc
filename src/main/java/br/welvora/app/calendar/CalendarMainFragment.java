/*
 * Tab container for the calendar: two radio buttons switch one child container between a facility
 * selection fragment and a bookings list. After the views are bound it creates one instance of
 * each content fragment, shows facility selection, and checks the radio button that matches
 * selectedSegment. A new-booking event from the bus forces the facilities tab back on and shows
 * facility selection again.
 */
package br.welvora.app.calendar;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.booking.BookingsFragment;
import br.welvora.app.calendar.booking.BookingsFragment_;
import br.welvora.app.calendar.facility.FacilitySelectionFragment;
import br.welvora.app.calendar.facility.FacilitySelectionFragment_;

import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_calendar_main)
public class CalendarMainFragment extends SCFragment {

    @ViewById(R.id.segment_selection)
    RadioGroup tabsGroup;


    public static final int FACILITIES = 0;
    public static final int MY_EVENTS = 1;

    /**
     * Read by refreshTabs to decide which button is checked; only the new-booking handler assigns
     * it, and always to FACILITIES.
     */
    int selectedSegment = FACILITIES;

    BookingsFragment myEventsFragment;
    FacilitySelectionFragment facilitySelectionFragment;

    @ViewById(R.id.facility_radio_button)
    RadioButton facilityRadioButton;

    @ViewById(R.id.my_events_radio_button)
    RadioButton myEventsRadioButton;

    @AfterViews
    protected void setupSelectedSegment() {
        setupViews();
        refreshTabs();
    }

    private void refreshTabs() {
        if (selectedSegment == FACILITIES) {
            facilityRadioButton.setChecked(true);
            myEventsRadioButton.setChecked(false);
        }
        else {
            facilityRadioButton.setChecked(false);
            myEventsRadioButton.setChecked(true);
        }
    }

    @Subscribe
    public void onNewBookingEvent(BookingsFragment.NewBookingEvent event) {
        // The group check and refreshTabs together set both buttons, and onFacilityRadioSelected
        // then shows the content, so the checked tab and the displayed fragment agree.
        selectedSegment = FACILITIES;
        tabsGroup.check(R.id.facility_radio_button);
        refreshTabs();
        onFacilityRadioSelected();
    }

    private void setupViews() {
        // Fresh instances are made each time the views are bound, and the tab click handlers reuse
        // these same two objects for every switch.
        myEventsFragment = new BookingsFragment_();
        facilitySelectionFragment = new FacilitySelectionFragment_();

        FragmentManager fragmentManager = getChildFragmentManager();
        // The child manager ties the content fragments to this fragment and its view.
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.calendar_content, facilitySelectionFragment);
            // commitAllowingStateLoss lets the swap go ahead after the host state has been saved,
            // at the cost that the change may not be restored.
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Click(R.id.facility_radio_button)
    protected void onFacilityRadioSelected(){
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            fragmentTransaction.replace(R.id.calendar_content, facilitySelectionFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Click(R.id.my_events_radio_button)
    protected void onMyEventsRadioSelected(){
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();

            // Uses the same container as the facility tab, so each click replaces whichever
            // fragment was shown before.
            fragmentTransaction.replace(R.id.calendar_content, myEventsFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }



}
