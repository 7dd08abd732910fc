/*
 * Edits the scheduling options of the assignment held by CreateAssignmentActivity: due date,
 * repeat period, reminder, public visibility and completion date. When the view is created,
 * displayInfo copies the assignment into the date fields and widgets. Each selector opens a
 * DatePickerDialog whose listener stores the picked date and shows it in short form. updateData
 * writes the fields and switch states back onto the assignment, so the assignment reflects most
 * edits only after it is called.
 */
package br.welvora.app.assignments.create

import android.app.DatePickerDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker

import br.welvora.app.R

import io.solmetia.core.extensions.setTextFromHtml
import io.solmetia.core.extensions.setVisible
import io.solmetia.core.util.Time
import io.solmetia.core.util.short_

import kotlinx.android.synthetic.main.fragment_assignment_options.*

import java.util.Calendar
import java.util.Date

class AssignmentOptionsFragment : Fragment() {

    /**
     * A null due date keeps the activity's proceed action disabled, and picking one enables it.
     */
    var dueDate: Date? = null
    var remindDate: Date? = null
    var completionDate: Date? = null

    private val dueDatePicker = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            dueDate = Time.getDate(context!!, year, month, dayOfMonth)
            dueDateText.text = dueDate?.short_()
            (activity as? CreateAssignmentActivity)?.enableProceed(true)
        }
    }
    private val remindDatePicker = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            remindDate = Time.getDate(context!!, year, month, dayOfMonth)
            reminderDateText.text = remindDate?.short_()
        }
    }
    private val completionDatePicker = object : DatePickerDialog.OnDateSetListener {
        override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            completionDate = Time.getDate(context!!, year, month, dayOfMonth)
            // The assignment is marked done as soon as a completion date is picked, without
            // waiting for updateData.
            setAsCompleted()
            completeDateText.text = completionDate?.short_()
        }
    }

    companion object {
        fun newInstance() = AssignmentOptionsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assignment_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dueDateLabel.setTextFromHtml(R.string.due_date_mandatory)

        repeatSwitch.setOnCheckedChangeListener { _, isChecked ->
            repeatContent.setVisible(isChecked)
        }
        reminderSwitch.setOnCheckedChangeListener { _, isChecked ->
            remindContent.setVisible(isChecked)
        }
        dueDateSelector.setOnClickListener { pickDate(dueDatePicker) }
        reminderDateSelector.setOnClickListener { pickDate(remindDatePicker) }
        // A minimum of 0L lets the completion date lie in the past, while the due and reminder
        // pickers cannot go before now.
        completeDateSelector.setOnClickListener { pickDate(completionDatePicker, 0L) }

        displayInfo()
    }

    private fun pickDate(listener: DatePickerDialog.OnDateSetListener, min: Long? = null) {

        val cal = Time.getCalendar(context!!)
        // Each dialog opens on today's date, not on the date already chosen.
        cal.time = Date()
        val datePickerDialog = DatePickerDialog(context!!, listener,
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // A null min falls back to the current moment.
            datePicker.minDate = min ?: Date().time
        }
        datePickerDialog.show()
    }

    /**
     * Requires the host to be CreateAssignmentActivity. Repeat is stored as days, with a month
     * counted as 30: 2 months and 5 days gives 2*30+5 = 65, blank fields count as 0, and a
     * switched-off repeat stores 0. A reminder is saved only when its switch is on and a date was
     * picked.
     */
    fun updateData() {
        (activity as CreateAssignmentActivity).assignment?.dueDate = dueDate?.time
        // A month counts as 30 days
        (activity as CreateAssignmentActivity).assignment?.dayPeriodicity =
            if (repeatSwitch.isChecked) {
                (if (periodicityMonths.text.isNotEmpty()) periodicityMonths.text.toString().toInt() * 30 else 0) +
                        if (periodicityDays.text.isNotEmpty()) periodicityDays.text.toString().toInt() else 0
            } else 0
        (activity as CreateAssignmentActivity).assignment?.reminderDate = if (reminderSwitch.isChecked && remindDate != null) remindDate!!.time else null
        (activity as CreateAssignmentActivity).assignment?.isPublic = visibleResidentsSwitch.isChecked
        (activity as CreateAssignmentActivity).assignment?.doneDate = completionDate?.time

    }

    private fun setAsCompleted() {
        (activity as? CreateAssignmentActivity)?.assignment?.isDone = true
    }

    private fun displayInfo() {
        (activity as CreateAssignmentActivity).assignment?.run {
             // With no due date stored, proceed is disabled until the due picker sets one.
             dueDate?.let {
                 this@AssignmentOptionsFragment.dueDate = Date(it)
                 dueDateText.text = this@AssignmentOptionsFragment.dueDate?.short_()
             } ?: (activity as? CreateAssignmentActivity)?.enableProceed(false)

            // Splits stored days back into the two fields: 65 gives 2 months and 5 days. Below 30
            // the months field is left as is, and the days field is always filled, so 60 shows 0
            // days.
            if (dayPeriodicity > 0) {
                repeatSwitch.isChecked = true
                if (dayPeriodicity >= 30) {
                    periodicityMonths.setText((dayPeriodicity / 30).toString())
                }
                periodicityDays.setText((dayPeriodicity % 30).toString())
            }
            // Switching the reminder on also shows its content through the switch listener set
            // before this call.
            if (reminderDate != null) {
                reminderSwitch.isChecked = true
                remindDate = Date(reminderDate!!)
                reminderDateText.text = remindDate?.short_()
            }
            visibleResidentsSwitch.isChecked = isPublic
            // Restoring a completion date does not call setAsCompleted. isDone is changed only
            // when a date is picked.
            doneDate?.let {
                completionDate = Date(it)
                completeDateText.text = completionDate?.short_()
            }
        }
    }
}
