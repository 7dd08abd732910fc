/*
 * Runs a two-step form that creates a new assignment or edits an existing one. An info fragment
 * and then an options fragment take turns in the same container. The proceed button moves from the
 * first to the second, then saves. An Assignment passed in the launching intent switches the
 * screen to edit mode; otherwise a blank one is built. The presenter makes the request and calls
 * back here: edits return the saved assignment as the activity result, and creations show a
 * success dialog.
 */
package br.welvora.app.assignments.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.widget.Button
import android.widget.LinearLayout
import android.support.v7.widget.Toolbar
import android.support.v7.app.AppCompatActivity
import br.welvora.app.R
import br.welvora.app.extensions.setFragment
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import br.welvora.app.widget.result.SuccessDialog
import br.welvora.app.widget.welvora.SCStepIndicatorView
import io.solmetia.core.extensions.showSnackBar

class CreateAssignmentActivity : AppCompatActivity(), CreateAssignmentContract.View {
    override lateinit var presenter: CreateAssignmentContract.Presenter

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Stays non-null once onCreate has run, because a blank Assignment replaces a missing extra.
     */
    var assignment: Assignment? = null
    /**
     * Set only when the intent carried an assignment; it picks the toolbar title and whether
     * saving calls update or create.
     */
    var edit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_assignment)
        presenter = CreateAssignmentPresenter(AssignmentService.Factory.create(), this)
        // The presenter's subscribe assigns itself back to the presenter property, repeating the
        // assignment on the line above.
        presenter.subscribe()

        assignment = intent?.extras?.getParcelable<Assignment>(ARG_ASSIGNMENT)
        // The let block returns Unit, so the run branch runs only when no assignment came with the
        // intent.
        assignment?.let { edit = true } ?: run { assignment = Assignment() }

        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(if (edit) R.string.edit_assignment else R.string.create_assignment)

        findViewById<Button>(R.id.cancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.proceed).setOnClickListener { proceedOrSave() }
        // Three titles are passed with an empty third, and that last step is hidden, so only two
        // steps show.
        findViewById<SCStepIndicatorView>(R.id.steps).setStepTitles(
                getString(R.string.information),
                getString(R.string.date),
                "")
        findViewById<SCStepIndicatorView>(R.id.steps).hideLastStep()
        findViewById<SCStepIndicatorView>(R.id.steps).setCurrentStep(0)

        setFragment(ID, AssignmentInfoFragment.newInstance())

        // Proceed starts disabled and stays so until something calls enableProceed(true).
        enableProceed(false)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Clearing the presenter's disposables drops any request still running, so its callbacks
        // do not reach a finished activity.
        presenter.unsubscribe()
    }

    private fun proceedOrSave() {
        val fragment = supportFragmentManager?.findFragmentById(ID)
        when (fragment) {
            is AssignmentInfoFragment -> {
                // The label changes before the second fragment is shown, so the same button reads
                // as save on the last step.
                findViewById<Button>(R.id.proceed).text = getString(R.string.save)
                // Each fragment's updateData runs before the next step or the save, so the sent
                // assignment reflects that step.
                fragment.updateData()
                setFragment(ID, AssignmentOptionsFragment.newInstance())
                findViewById<SCStepIndicatorView>(R.id.steps).setCurrentStep(1)
            }
            is AssignmentOptionsFragment -> {
                fragment.updateData()
                assignment?.let { assignment ->
                    if (edit) {
                        presenter.update(assignment)
                    } else {
                        presenter.create(assignment)
                    }
                }
            }
        }
    }

    fun enableProceed(active: Boolean) {
        findViewById<Button>(R.id.proceed).isEnabled = active
    }

    companion object {
        const val ARG_ASSIGNMENT = "assignment"
        const val ID = R.id.container
    }

    /**
     * Both dialog actions close the screen, and no result is set for a creation.
     */
    override fun created(assignment: Assignment) {
        val dialog = SuccessDialog.newInstance(
                getString(R.string.assignment_has_been), getString(R.string.created_f), "")
        dialog.onActionClick = {
            dialog.dismiss()
            finish()
        }

        dialog.onBackClick = {
            dialog.dismiss()
            finish()
        }

        dialog.show(supportFragmentManager, "success")
    }

    override fun createFailed() {
        val view = findViewById<LinearLayout>(R.id.root)
        view.showSnackBar(R.string.create_assignment_failed, Snackbar.LENGTH_LONG)
    }

    override fun setLoading(isLoading: Boolean) {
        val saveButton = findViewById<Button>(R.id.proceed)
        // Runs when a request starts and ends, so proceed is re-enabled after any request whatever
        // enableProceed last set.
        saveButton.isEnabled = !isLoading
    }

    override fun updated(assignment: Assignment) {
        // The edited assignment goes back under the same key used to pass it in.
        val intent = Intent().apply { putExtra(ARG_ASSIGNMENT, assignment) }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun updateFailed() {
        val view = findViewById<LinearLayout>(R.id.root)
        view.showSnackBar(R.string.edit_assignment_failed, Snackbar.LENGTH_LONG)
    }
}
