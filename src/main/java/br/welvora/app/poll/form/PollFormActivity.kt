/*
 * Lets a user create a new poll, or edit, close or remove an existing one, depending on whether a
 * PollJson arrived in the launching intent. Form input lives in the start and end dates and in the
 * views. It is checked in save or edit, then packed into a ToSavePollJson or written into the
 * existing PollJson before going to the presenter. The presenter answers through the View
 * callbacks, which either show a snackbar or set an activity result and finish. The presenter is
 * built and subscribed in onCreate before any button can reach it, and is unsubscribed in
 * onDestroy.
 */
package br.welvora.app.poll.form

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.extensions.htmlFields
import br.welvora.app.extensions.simpleDialog
import br.welvora.app.rest.api.PollService
import br.welvora.app.widget.MultipleFieldView

import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollOptionJson
import io.solmetia.core.data.poll.ToSavePollJson
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.Time
import io.solmetia.core.util.short_

import kotlinx.android.synthetic.main.activity_form_poll.*

import java.util.Calendar
import java.util.Date

class PollFormActivity : AppCompatActivity(), PollFormContract.View {

    override lateinit var presenter: PollFormContract.Presenter
    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    /**
     * Null means the screen creates a new poll. It is set from the intent extra or setPoll, and it
     * decides the title, which path save takes and whether the admin actions are shown.
     */
    private var poll: PollJson? = null
    /**
     * Picked dates are held as Date values, so save and edit read these fields rather than the
     * label text.
     */
    private var start: Date? = null
    private var end: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_form_poll)
        presenter = PollFormPresenter(PollService.Factory.create(), this)
        presenter.subscribe()

        poll = intent.extras?.getParcelable(ARG_POLL)

        setSupportActionBar(toolbar)

        when (supportActionBar) {
            null -> {
            }
            else -> {
                supportActionBar!!.setHomeButtonEnabled(true)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }

        val title = when (poll) {
            null ->  R.string.new_poll
            else -> R.string.edit_poll
        }

        supportActionBar?.setTitle(title)

        htmlFields(
                periodLabel, questionLabel, options.findViewById(R.id.label)
        )

        // A new form starts with one blank option row.
        if (poll == null) {
            options.addEmptyItem()
            options.lock(1)
        }

        from.setOnClickListener { pickDate(getPickerListener(fromLabel), null) }
        // The end picker's earliest selectable date is the chosen start, or now when no start has
        // been picked yet.
        to.setOnClickListener { pickDate(getPickerListener(this@PollFormActivity.toLabel), this.start?.time) }
        cancel.setOnClickListener { finish() }
        // One button serves both modes, and the branch is taken at click time from the current
        // poll.
        save.setOnClickListener { if (this.poll == null) this.save() else this.edit() }
        remove.setOnClickListener { this.remove() }
        close.setOnClickListener { this.close() }

        displayInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    private fun displayInfo() {
        this.poll?.let { poll ->
            this.start = poll.start
            this.fromLabel.text = this.start?.let { it.short_() }
            this.end = poll.end
            this.toLabel.text = this.end?.let { it.short_() }
            this.question.setText(poll.question)

            poll.options.forEach { this.options.addItem(it.text) }
            this.inDebitAllowed.isChecked = poll.inDebitAllowed

            options.lock(1)

            // Once a poll has started, the start date, question, options and debit switch are
            // frozen. The end picker stays active because disableEdit leaves its listener in
            // place.
            if (hasStarted())
                disableEdit()

            this.adminActions.visibility = View.VISIBLE
        }
    }

    private fun save() {
        // Both dates are required for a new poll, and this check is what lets the non-null
        // assertions below pass.
        if (this.start == null || this.end == null) {
            root.showSnackBar(R.string.fill_poll_interval, Snackbar.LENGTH_LONG)
            return
        }

        if (!options.isValid() || this.question.text.isEmpty()) {
            root.showSnackBar(R.string.fill_all_fields, Snackbar.LENGTH_LONG)
            return
        }

        val toSave = ToSavePollJson()
        toSave.start = this.start!!
        toSave.end = this.end!!
        toSave.inDebitAllowed = this.inDebitAllowed.isChecked
        toSave.question = this.question.text.toString()

        // Blank rows are dropped before numbering, so ids stay consecutive: values ["Yes", "",
        // "No"] give Yes=1 and No=2.
        this.options.getValues().filter { it.isNotEmpty() }.forEachIndexed { index, it ->
            val option = PollOptionJson()
            option.text = it
            option.optionId = index + 1
            option.voteCount = null
            toSave.options.add(option)
        }

        presenter.create(toSave)
    }

    private fun edit() {
        if (this.question.text.isEmpty() || options.isValid().not()) {
            root.showSnackBar(R.string.fill_all_mandatory, Snackbar.LENGTH_LONG)
            return
        }

        // Writes into the received poll object and replaces its whole option list, so ids are
        // renumbered from 1 as in save.
        this.poll?.let {

            it.start = this.start
            it.end = this.end
            it.inDebitAllowed = this.inDebitAllowed.isChecked
            it.question = this.question.text.toString()

            val options = mutableListOf<PollOptionJson>()

            this.options.getValues().filter { it.isNotEmpty() }.forEachIndexed { index, optionText ->
                val option = PollOptionJson()
                option.text = optionText
                option.optionId = index + 1
                options.add(option)
            }

            it.options = options

            presenter.update(it)
        }
    }

    fun getPoll(): PollJson? = this.poll

    fun setPoll(poll: PollJson?) {
        this.poll = poll
    }

    fun getStart(): Date? = this.start

    fun setStart(start: Date?) {
        this.start = start
    }

    fun getEnd(): Date? = this.end

    fun setEnd(end: Date?) {
        this.end = end
    }

    private fun remove() {

        simpleDialog(
                R.string.remove_poll,
                R.string.remove_poll_confirmation,
                {
                    this.presenter.delete(this.poll!!.id)
                }
        )
    }

    private fun close() {

        simpleDialog(
                R.string.close_poll,
                R.string.close_poll_confirmation,
                { this.presenter.close(this.poll!!) }
        )
    }

    /**
     * True once the current time is past the poll's start.
     */
    private fun hasStarted() = Date().after(this.poll?.start)

    private fun disableEdit() {
        this.fromLabel.isEnabled = false
        this.from.setOnClickListener(null)
        this.question.isEnabled = false
        this.options.editable = false
        this.inDebitAllowedLabel.setTextColor(ContextCompat.getColor(this, R.color.solmetia_avocado_light))
        this.inDebitAllowed.isEnabled = false
    }

    /**
     * One listener factory serves both pickers, and the target label decides whether the picked
     * date becomes the start or the end.
     */
    private fun getPickerListener(textView: TextView): DatePickerDialog.OnDateSetListener {
        return DatePickerDialog.OnDateSetListener { _, year, month, dayOfMonth ->

            val date = Time.getDate(this@PollFormActivity, year, month, dayOfMonth)
            textView.text = date.short_()

            if (textView == fromLabel) {
                this@PollFormActivity.setStart(date)
                // Keep the end date from falling before the new start date
                if (this@PollFormActivity.getEnd() != null && this.start!!.after(this@PollFormActivity.getEnd())) {
                    // Example: start moved to the 10th while end is the 5th, so end becomes the
                    // 10th and the label shows the new start's text.
                    this@PollFormActivity.setEnd(this@PollFormActivity.getStart())
                    this@PollFormActivity.toLabel.text = this.start?.let { it.short_() }
                }
            } else if (textView == this@PollFormActivity.toLabel)
                this@PollFormActivity.setEnd(date)
        }
    }

    private fun pickDate(listener: DatePickerDialog.OnDateSetListener, time: Long?) {
        val cal = Time.getCalendar(this)
        // The dialog's initial selection is always today's date, whatever minimum is applied
        // below.
        cal.time = Date()

        val datePickerDialog = DatePickerDialog(
                this@PollFormActivity,
                listener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
        )

        // Without a given minimum, the lower bound is the current moment, so past days can't be
        // chosen.
        datePickerDialog.datePicker.minDate = time ?: Date().time
        datePickerDialog.show()
    }

    /**
     * Returns the changed poll to the caller under ARG_POLL and closes the form, both after an
     * update and after a close.
     */
    private fun reloadDetails(poll: PollJson) {
        val data = Intent()
        data.putExtra(ARG_POLL, poll)
        setResult(RESULT_OK, data)
        finish()
    }

    override fun created(poll: PollJson) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun createFailed(message: String?) {
        // A server message is shown when present, and a null or empty one falls back to the
        // generic save error.
        val errorMessage =
                if (message.isNullOrEmpty().not()) message
                else getString(R.string.error_saving_poll)
        this.root.showSnackBar(errorMessage!!, Snackbar.LENGTH_LONG)
    }

    override fun updated(poll: PollJson) = reloadDetails(poll)

    override fun updateFailed(message: String?) {
        val errorMessage =
                if (message.isNullOrEmpty().not()) message
                else getString(R.string.error_saving_poll)
        this.root.showSnackBar(errorMessage!!, Snackbar.LENGTH_LONG)
    }

    override fun deleted() {
        setResult(Activity.RESULT_OK, android.content.Intent())
        finish()
    }

    override fun deleteFailed() = this.root.showSnackBar(R.string.error_closing_poll, Snackbar.LENGTH_LONG)

    override fun closed(poll: PollJson) = reloadDetails(poll)

    override fun closeFailed() = this.root.showSnackBar(R.string.error_closing_poll, Snackbar.LENGTH_LONG)

    /**
     * Save is disabled while a request is active, which stops repeat submissions from the same
     * form.
     */
    override fun setLoading(active: Boolean) {
        this.save.isEnabled = active.not()
    }

    companion object {

        /**
         * The same key is used for the poll in the launching intent's extras and in the result
         * intent.
         */
        const val ARG_POLL = "poll"
    }
}
