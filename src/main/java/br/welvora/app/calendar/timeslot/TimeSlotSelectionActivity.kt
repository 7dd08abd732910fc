/*
 * Shows a month calendar for one facility and swaps in a time-slot picker for the day the user
 * chooses. The facility comes from the launching intent and is stored in a ViewModel, so the
 * toolbar title, the calendar arguments and the info menu all read the same value. The calendar
 * fragment is only committed when there is no saved state, because after recreation the framework
 * restores the fragments already shown. onDaySelected replaces the calendar with a selection
 * fragment for the chosen date.
 */
package br.welvora.app.calendar.timeslot

import android.os.Bundle
import android.content.Intent
import android.support.v4.app.NavUtils
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.view.MenuItem
import android.arch.lifecycle.ViewModelProviders

import br.welvora.app.R
import br.welvora.app.calendar.CalendarMonthFragment_
import br.welvora.app.calendar.facility.FacilityDetailsActivity_
import br.welvora.app.extensions.clearFragments
import br.welvora.app.extensions.setFragment
import br.welvora.app.rest.entities.EventJson
import br.welvora.app.rest.entities.FacilityJson

import java.util.ArrayList
import java.util.Date

class TimeSlotSelectionActivity : AppCompatActivity() {

    companion object {
        /**
         * Key for the facility in this activity's intent, in both fragments' arguments and in the
         * intent sent to FacilityDetailsActivity_.
         */
        const val EXTRA_FACILITY = "EXTRA_FACILITY"
    }

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    lateinit var viewModel: TimeSlotViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_slot_selection)
        viewModel = ViewModelProviders.of(this).get(TimeSlotViewModel::class.java)
        // Read again on every onCreate, so the ViewModel always mirrors the intent extra; with no
        // extra it becomes null and the title below is left empty.
        viewModel.currentFacility = intent.getParcelableExtra<FacilityJson>(EXTRA_FACILITY)

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = viewModel.currentFacility?.name

        var calendarMonthFragment = CalendarMonthFragment_()
        var arguments = Bundle()
        arguments.putParcelable(EXTRA_FACILITY, viewModel.currentFacility)
        calendarMonthFragment.arguments = arguments
        // The calendar fragment is built even on recreation but discarded there, so a second
        // calendar is not added on top of the restored one.
        if (savedInstanceState == null) setFragment(R.id.fragment_container, calendarMonthFragment, "calendar")
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.facility_info,menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.show_facility_info -> {
                var intent = Intent(this, FacilityDetailsActivity_::class.java)
                intent.putExtra(EXTRA_FACILITY, viewModel.currentFacility)
                startActivity(intent)
                return true
            }
            android.R.id.home -> {
                // Returns to the parent activity declared for this one rather than just finishing.
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Packs the day, facility, that day's events and the disabled flag into fragment arguments;
     * only the facility reuses EXTRA_FACILITY, the other keys are literal strings.
     */
    fun onDaySelected(day: Date, facility: FacilityJson, events: ArrayList<EventJson>, isDisabledDay: Boolean) {
        var selectionFragment = TimeSlotSelectionFragment_()
        var arguments = Bundle()
        arguments.putParcelable(EXTRA_FACILITY, facility)
        arguments.putSerializable("EXTRA_DATE", day)
        arguments.putParcelableArrayList("EXTRA_EVENTS", events)
        arguments.putBoolean("IS_DISABLED_DATE", isDisabledDay)
        selectionFragment.arguments = arguments

        clearFragments()
        setFragment(R.id.fragment_container, selectionFragment)
    }

}
