/*
 * Shows one facility's month calendar with its events and passes day taps to the time-slot
 * activity. onCreateView sets the current month to now and builds the calendar widget with its
 * minimum date, listener proxy and locale arguments; after binding, initMonthView applies the
 * maximum date and starts a background fetch. Each fetch replaces currentEvents and pushes them
 * into the widget on the UI thread, and the first fetch after view setup posts AddCalendarEvent,
 * whose bus handler places the widget into the placeholder. Month changes from the widget reset
 * currentMonth and fetch again.
 */
package br.welvora.app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import br.welvora.app.R;
import br.welvora.app.base.SCFragment;
import br.welvora.app.calendar.timeslot.TimeSlotSelectionActivity;
import br.welvora.app.rest.RestCatalog;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;
import br.welvora.app.util.DateFormatter;
import br.welvora.app.widget.SCCalendarFragment;

import com.google.common.base.Optional;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.CalendarHelper;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_calendar_month)
public class CalendarMonthFragment extends SCFragment implements CalendarEventListener {

    public static final String EXTRA_FACILITY = "EXTRA_FACILITY";
    public static final String CALENDAR_FRAGMENT = "CALENDAR_FRAGMENT";


    @FragmentArg(EXTRA_FACILITY)
    FacilityJson currentFacility;

    Calendar currentMonth;

    @Bean
    RestCatalog serviceCatalog;

    @ViewById(R.id.calendarPlaceholder)
    FrameLayout calendarPlaceHolder;

    private SCCalendarFragment calendarFragment;

    /**
     * Reset to false in initMonthView so that each view setup adds the widget once, after its
     * first fetch ends, whatever the fetch outcome.
     */
    private boolean calendarAddedToManager = false;

    private CalendarEventProxy calendarEventProxy = new CalendarEventProxy(this);

    /**
     * Written by the background fetch and read on the UI thread; volatile so readers see the
     * latest replacement list.
     */
    volatile ArrayList<EventJson> currentEvents = new ArrayList<>();

    /**
     * Adapts the widget's listener class to CalendarEventListener so that date and month callbacks
     * reach this fragment's own methods.
     */
    public class CalendarEventProxy extends CaldroidListener {

        CalendarEventListener listener;

        public CalendarEventProxy(CalendarEventListener calendarEventListener){
            listener = calendarEventListener;
        }

        @Override
        public void onSelectDate(Date date, View view) {
            this.listener.onSelectDate(date, view);
        }

        @Override
        public void onChangeMonth(int month, int year) {
            listener.onChangeMonth(month, year);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentMonth = Calendar.getInstance();
        // Built here, before the views are bound, because initMonthView calls setMaxDate on it
        // straight away.
        calendarFragment = createCalendarFragment();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @AfterViews
    public void initMonthView() {
        calendarAddedToManager = false;
        configureMaxDateForFacility();
        retrieveFacilityEventsForCalendar();
    }

    private SCCalendarFragment createCalendarFragment() {
        Context context = getContext();
        Bundle args = new Bundle();
        if (context != null){
            args.putString("LOCALE_LANGUAGE_CODE", getContext().getResources().getString(R.string.locale_language_code));
            args.putString("LOCALE_COUNTRY_CODE", getContext().getResources().getString(R.string.locale_country_code));
        }
        SCCalendarFragment fragment = SCCalendarFragment.fromMonthEventsAndFacility(currentMonth, getFacilityEvents(), currentFacility, args);
        fragment.setCaldroidListener(calendarEventProxy);
        // Dates before getMinDate are not selectable in the widget; getIsDisabledDate applies the
        // same bound to taps.
        fragment.setMinDateEnabled(CalendarHelper.convertDateToDateTime(getMinDate().getTime()));
        return fragment;
    }

    private void configureMaxDateForFacility() {
        Calendar cal = Calendar.getInstance();
        // Months are added before days: with maxAntecedenceMonth 2 and maxAntecedenceDay 10, a
        // start of January 5 gives March 5, then March 15.
        cal.add(Calendar.MONTH, currentFacility.maxAntecedenceMonth);
        cal.add(Calendar.DATE, currentFacility.maxAntecedenceDay);
        calendarFragment.setMaxDate(cal.getTime());
    }

    private Calendar getMinDate() {
        Calendar minDate = Calendar.getInstance();
        // A zero or negative minAntecedenceDay leaves the minimum at the current moment.
        if (facilityHasMinimumAntecedence()) {
            minDate.add(Calendar.DATE, currentFacility.minAntecedenceDay);
        }
        return minDate;
    }

    private boolean facilityHasMinimumAntecedence() {
        return currentFacility.minAntecedenceDay > 0;
    }

    @Background
    protected void retrieveFacilityEventsForCalendar(){
        try{
            new DateFormatter(getContext()).getDateStringForRest(currentMonth.getTime());
            // The month is sent as the epoch milliseconds of currentMonth in string form; a null
            // result keeps the previous list and skips the refresh.
            List<EventJson> events = this.serviceCatalog.getEventService()
                    .getEventsByFacilityAndMonth(currentFacility.id, "month", String.valueOf(currentMonth.getTimeInMillis()));

            if(events != null) {
                this.currentEvents = new ArrayList<>(events);
                refreshCalendarWithEvents();
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        if(!calendarAddedToManager){
            calendarAddedToManager = true;
            postAddCalendarEvent();
        }
    }

    @UiThread
    protected void postAddCalendarEvent() {
        getBus().post(new AddCalendarEvent());
    }

    public static class AddCalendarEvent{

    }

    @Subscribe
    public void addCalendarToView(AddCalendarEvent event){
        if(getActivity() != null) {
            // Recreated when missing, so the transaction never replaces with a null fragment.
            if (calendarFragment == null) {
                calendarFragment = createCalendarFragment();
            }
            // Uses the activity's fragment manager rather than a child one, and replace clears
            // whatever already sits in the placeholder, so a later add swaps out the earlier
            // calendar.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.calendarPlaceholder, calendarFragment, CALENDAR_FRAGMENT)
                    .commit();
        }
    }

    @UiThread
    protected void refreshCalendarWithEvents() {
        if(calendarFragment != null) {
            calendarFragment.refreshEventList(Optional.fromNullable(getFacilityEvents()));
            calendarFragment.refreshView();
        }
    }

    @Override
    public void onSelectDate(Date date, View view) {
        // The cast requires this fragment to be hosted by TimeSlotSelectionActivity; any other
        // host throws ClassCastException.
        TimeSlotSelectionActivity activity = (TimeSlotSelectionActivity) getActivity();
        if(activity != null){
            activity.onDaySelected(date, currentFacility, this.currentEvents, getIsDisabledDate(date));
        }
    }

    protected boolean getIsDisabledDate(Date dateToValidate) {
        DateTime dateTime = CalendarHelper.convertDateToDateTime(dateToValidate);
        DateTime checkinDate = CalendarHelper.convertDateToDateTime(getMinDate().getTime());
        // Example: with minAntecedenceDay 2 on the 10th, the minimum falls on the 12th, so a tap
        // on the 11th is disabled and a tap on the 13th is not.
        if(checkinDate != null && dateTime.lt(checkinDate)){
            return true;
        }
        return false;
    }

    @Override
    public void onChangeMonth(int month, int year) {
        // The widget reports months from 1 while Calendar counts from 0, so month 3 becomes index
        // 2; the day is set to 1 first so a current day of 31 cannot spill into the following
        // month.
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);
        currentMonth.set(Calendar.YEAR, year);
        currentMonth.set(Calendar.MONTH, month - 1);
        retrieveFacilityEventsForCalendar();
    }

    /**
     * Returns the current list. Each fetch replaces it with a new list rather than changing it.
     */
    public ArrayList<EventJson> getFacilityEvents(){
        return this.currentEvents;
    }

}
