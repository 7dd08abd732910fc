/*
 * Customizes a Caldroid month calendar to show events for one facility. A static factory packs the
 * month, year, facility and event list into the argument bundle, and getNewDatesGridAdapter hands
 * the events, the facility and an optional minimum date to an EventCalendarAdapter for each month
 * grid. The event list lives in one Optional field: it is filled lazily from the arguments,
 * replaced by refreshEventList (which pushes it to each existing EventCalendarAdapter), and saved
 * and restored with the instance state along with the minimum date. It also restyles the arrow
 * buttons and month title, formats the title and weekday headers with a configured locale, and
 * supplies its own grid layout.
 */
package br.welvora.app.widget;

import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.welvora.app.R;
import br.welvora.app.calendar.EventCalendarAdapter;
import br.welvora.app.calendar.WeekdayArrayAdapter;
import br.welvora.app.rest.entities.EventJson;
import br.welvora.app.rest.entities.FacilityJson;

import com.google.common.base.Optional;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

public class SCCalendarFragment extends CaldroidFragment {
    public static final String EXTRA_FACILITY = "EXTRA_FACILITY";
    public static final String MIN_DATE_ENABLED = "MIN_DATA_ENABLED";
    public static final String LOCALE_LANGUAGE_CODE = "LOCALE_LANGUAGE_CODE";
    public static final String LOCALE_COUNTRY_CODE = "LOCALE_COUNTRY_CODE";
    private static final int  MONTH_YEAR_FLAG=48;
    /**
     * Reused on each title refresh; only its year, month and day fields are set, and these are all
     * the "MMMM yyyy" pattern reads.
     */
    private GregorianCalendar firstMonthTime=new GregorianCalendar();
    private Formatter monthYearFormatter;
    private final StringBuilder monthYearStringBuilder =new StringBuilder(50);
    /**
     * Optional lower bound given to each EventCalendarAdapter; null means no limit. It survives
     * recreation through onSaveInstanceState and onViewStateRestored.
     */
    DateTime minDateEnabled;

    /**
     * Since the calendar holds all the events it is easier to maintain one central list of events for each
     * instance of the calendar
     */
    private Optional<ArrayList<EventJson>> updatedEvents = Optional.absent();

    @Override
    protected void refreshMonthTitleTextView() {
        // The month field is 1-based while GregorianCalendar months are 0-based, so month 3
        // becomes index 2, March. Setting day 1 avoids rolling into the next month when the
        // calendar's current day is past the end of the target month.
        firstMonthTime.set(GregorianCalendar.YEAR, year);
        firstMonthTime.set(GregorianCalendar.MONTH, month - 1);
        firstMonthTime.set(GregorianCalendar.DAY_OF_MONTH, 1);
        // The locale comes from the arguments, falling back to the device default language or
        // country for each key missing from the bundle; a new formatter is built on every refresh.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", new Locale(getArguments().getString(LOCALE_LANGUAGE_CODE, Locale.getDefault().getLanguage()), getArguments().getString(LOCALE_COUNTRY_CODE, Locale.getDefault().getCountry())));
        getMonthTitleTextView().setText(sdf.format(firstMonthTime.getTime()));
    }

    /*	Overriden from CaldroidFragment	*/
    @Override
    public WeekdayArrayAdapter getNewWeekdayAdapter(int themeResource) {
        // The theme resource is ignored; headers always use the weekday_cell layout and the
        // one-letter labels from getDaysOfWeek.
        return new WeekdayArrayAdapter(getActivity(), R.layout.weekday_cell, getDaysOfWeek());
    }

    /**
     * Writes into the caller's bundle, which becomes the fragment's arguments. The month is stored
     * 1-based, so a Calendar in January (MONTH 0) stores 1. The event list is read later by
     * populateEventsFromArguments, but only if no list was restored or set first.
     */
    public static SCCalendarFragment fromMonthEventsAndFacility(Calendar date, ArrayList<EventJson> list, FacilityJson facilityJson, Bundle bundle) {
        SCCalendarFragment caldroidFragment = new SCCalendarFragment();

        bundle.putInt("month", date.get(Calendar.MONTH) + 1);
        bundle.putInt("year", date.get(Calendar.YEAR));
        bundle.putParcelable(EXTRA_FACILITY, facilityJson);
        bundle.putParcelableArrayList("eventList", list);
        caldroidFragment.setArguments(bundle);

        return caldroidFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A list saved by onSaveInstanceState takes priority over the arguments. It is restored
        // before super.onCreateView so that any grid adapter built from then on receives the saved
        // list.
        if (savedInstanceState != null && savedInstanceState.containsKey("eventList")) {
            updatedEvents = Optional.fromNullable(savedInstanceState.<EventJson>getParcelableArrayList("eventList"));
        }
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Button leftButton = getLeftArrowButton();
        Button rightButton = getRightArrowButton();
        leftButton.setBackgroundResource(R.drawable.left_arrow);
        // The left button is sized here; the right one is sized and pinned to the parent's right
        // edge in setupRightButtonPosition.
        leftButton.getLayoutParams().height = (int) getResources().getDimension(R.dimen.arrow_button_size);
        leftButton.getLayoutParams().width = (int) getResources().getDimension(R.dimen.arrow_button_size);
        rightButton.setBackgroundResource(R.drawable.right_arrow);
        setupRightButtonPosition(rightButton);

        TextView monthTitleText = getMonthTitleTextView();
        monthTitleText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.solmetia_battleship_grey, null));
        // The cast requires the title's parent to be a RelativeLayout. The rules are added to the
        // existing params, which are then set back on the view.
        RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) monthTitleText.getLayoutParams();
        layoutParam.addRule(RelativeLayout.ALIGN_BASELINE);
        layoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        monthTitleText.setGravity(Gravity.CENTER_HORIZONTAL);
        monthTitleText.setLayoutParams(layoutParam);
        return v;
    }

    /**
     * Overridable hook that changes the button's existing params in place without calling
     * setLayoutParams, so it relies on running before the button is laid out, as it does from
     * onCreateView.
     */
    protected void setupRightButtonPosition(Button button) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.arrow_button_size);
        layoutParams.width = (int) getResources().getDimension(R.dimen.arrow_button_size);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    /**
     * Return the lowercase first letter of each weekday name, beginning at the start day of week
     *
     * @return
     */
    @Override
    protected ArrayList<String> getDaysOfWeek() {
        // date selected need not be a sunday, so it can be Monday or Tuesday or any day of the week
        // iterate and add dates till complete seven days
        ArrayList<String> weekDays = new ArrayList<String>();
        // Weekday names use the locale from string resources, not the argument locale used for the
        // month title, so the two can differ.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE", new Locale(getContext().getResources().getString(R.string.locale_language_code), getContext().getResources()
                .getString(R.string.locale_country_code)));

        // begin on a Sunday
        DateTime selectedMonthStart = new DateTime(2013, 2, 17, 0, 0, 0, 0);
        // 17 Feb 2013 is a Sunday, so adding startDayOfWeek - SUNDAY lands on the first column's
        // weekday; for example, a start day one after SUNDAY gives Monday 18 Feb.
        DateTime startOfWeek = selectedMonthStart.plusDays(startDayOfWeek - SUNDAY);
        DateTime dateTime = startOfWeek;

        for (int i = 0; i < 7; i++) {
            String weekDay = dateFormatter.format(CalendarHelper.convertDateTimeToDate(dateTime));
            // Keeps only the first character after lowercasing, so a short name such as Mon
            // becomes m.
            weekDay = weekDay.toLowerCase().subSequence(0, 1).toString();
            weekDays.add(weekDay);
            dateTime = dateTime.plusDays(1);
        }

        return weekDays;
    }

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        // Loads the list from the arguments when none was restored or set, including after
        // refreshEventList received an absent Optional, so the get() call below finds a value.
        if (!updatedEvents.isPresent()) {
            populateEventsFromArguments();
        }
        // Both maps are cast to HashMap, so the Caldroid data and extraData must be HashMap
        // instances.
        return new EventCalendarAdapter(getActivity(), month, year, (HashMap<String, Object>) getCaldroidData(), (HashMap<String, Object>) extraData, updatedEvents.get(), minDateEnabled, (FacilityJson) getArguments().getParcelable(EXTRA_FACILITY));
    }

    /**
     * This will take the events that were parceled on and set them into the updated events variable
     * for later use.
     */
    private void populateEventsFromArguments() {
        // A missing eventList key yields an empty list rather than an absent one, so updatedEvents
        // is present after this call.
        ArrayList<EventJson> events = new ArrayList<>();
        Bundle args = getArguments();
        if (args.containsKey("eventList")) {
            events.addAll(args.<EventJson>getParcelableArrayList("eventList"));
        }
        updatedEvents = Optional.of(events);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only a list that exists is saved; onCreateView reads it back under the same eventList
        // key.
        if (updatedEvents.isPresent())
            outState.putParcelableArrayList("eventList", updatedEvents.get());
        // DateTime is written as a Serializable and cast back in onViewStateRestored.
        if (minDateEnabled != null) {
            outState.putSerializable(MIN_DATE_ENABLED, minDateEnabled);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // The bundle is null on first creation, and the key is present only if a minimum date was
        // set before saving.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(MIN_DATE_ENABLED)) {
                minDateEnabled = (DateTime) savedInstanceState.getSerializable(MIN_DATE_ENABLED);
            }
        }
    }

    /**
     * Update the list of events that is being represented on the calendar
     *
     * @param events list of events with the specified availableTimes
     */
    public void refreshEventList(Optional<ArrayList<EventJson>> events) {
        // An absent Optional is accepted; the next getNewDatesGridAdapter call then reloads the
        // list from the arguments.
        this.updatedEvents = events;
        // Each existing adapter of the event type receives the same Optional; adapters of other
        // types are left unchanged.
        for (CaldroidGridAdapter pagerAdapter : datePagerAdapters) {
            if (pagerAdapter instanceof EventCalendarAdapter) {
                ((EventCalendarAdapter) pagerAdapter).refreshEventList(this.updatedEvents);
            }
        }
    }

    /**
     * Set a date so the calendar doesn't show any available times before this date
     *
     * @param minDateEnabled default no limit
     */
    public void setMinDateEnabled(DateTime minDateEnabled) {
        // The value is not pushed to adapters that already exist; only adapters built afterwards
        // receive it.
        this.minDateEnabled = minDateEnabled;
    }

    @Override
    protected int getGridViewRes() {
        // Supplies this app's grid layout in place of the library default.
        return R.layout.sc_date_grid;
    }
}
