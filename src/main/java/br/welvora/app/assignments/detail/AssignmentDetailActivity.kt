/*
 * Shows one assignment that arrives as a Parcelable intent extra and fills the title, due date,
 * status, category, description, tags and attachments from it. The presenter, built in onCreate
 * and subscribed and unsubscribed with the activity's lifecycle, runs downloads, updates and
 * deletes, and reports back through the View callbacks at the bottom. Admins get a bottom sheet
 * with edit, delete and a status step; edits come back through onActivityResult, and status
 * changes come back through updated(). The held assignment and the last clicked attachment are the
 * only state the handlers share.
 */
package br.welvora.app.assignments.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.Snackbar
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.assignments.AssignmentStatus
import br.welvora.app.assignments.comments.AssignmentCommentsActivity
import br.welvora.app.assignments.create.CreateAssignmentActivity
import br.welvora.app.extensions.hasPickFilePermissions
import br.welvora.app.extensions.isAdmin
import br.welvora.app.extensions.simpleDialog
import br.welvora.app.rest.api.AssignmentService
import br.welvora.app.rest.entities.Assignment
import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.widget.attachments.view.AttachmentViewerView
import br.welvora.app.widget.bottomsheet.ActionsBottomSheet

import io.solmetia.core.data.Attachable
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Section
import io.solmetia.core.extensions.setLoading
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.short

import java.util.Date

class AssignmentDetailActivity : AppCompatActivity() , AssignmentDetailContract.View{

    companion object {
        /**
         * Key for the incoming extra, for the extra passed to the edit and comments screens, and
         * for the edited result read back in onActivityResult.
         */
        const val ARG_ASSIGNMENT = "assignment"
        /**
         * Passed to hasPickFilePermissions and matched again in onRequestPermissionsResult to
         * retry the download.
         */
        const val REQ_OPEN_ATTACHMENT = 11
        const val REQ_OPEN_COMMENT_ATTACHMENT = 12
        const val REQ_EDIT = 13
    }

    override lateinit var presenter: AssignmentDetailContract.Presenter
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Stays null when the extra is missing, and then every display and action method does nothing.
     * It is replaced by an edit result and by updated().
     */
    var assignment: Assignment? = null
    /**
     * Kept so the download can be retried after the permission answer. The cast yields null for
     * attachments that are not AssignmentAttachment.
     */
    private var lastAttachmentClicked: AssignmentAttachment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assignment_detail)
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(Section.ASSIGNMENT.title)

        assignment = intent?.extras?.getParcelable(ARG_ASSIGNMENT)

        // The presenter must exist before the click handlers and displayInfo, which call into it.
        presenter = AssignmentDetailPresenter(AssignmentService.Factory.create(), this)
        presenter.subscribe()

        findViewById<CardView>(R.id.comments).setOnClickListener { openComments() }
        setActions()
        displayInfo()
    }

    private fun setActions() {
        // For non-admins the button is hidden, so edit, delete and the status change cannot be
        // reached.
        if (isAdmin(Feature.Assignments)){
            findViewById<FloatingActionButton>(R.id.actions).setOnClickListener { openActions() }
        } else {
            findViewById<FloatingActionButton>(R.id.actions).hide()
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    private fun displayInfo() {
        assignment?.let { assignment ->
            findViewById<TextView>(R.id.assignmentTitle).text = assignment.title

            // The due date is read as epoch milliseconds. When it is null, the date view keeps its
            // layout text.
            assignment.dueDate?.let { dueDate -> findViewById<TextView>(R.id.date).text = Date(dueDate).short() }

            val status = assignment.getStatus()
            findViewById<ImageView>(R.id.statusIcon).setImageResource(status.icon)
            findViewById<TextView>(R.id.status).text = getString(status.title)
            findViewById<TextView>(R.id.category).text = assignment.category

            // A null description and an empty one are treated alike: both hide the description
            // block and its divider.
            assignment.text?.let { txt ->
                if (txt.isNotEmpty()) {
                    findViewById<TextView>(R.id.description).text = assignment.text
                    setDescriptionVisible(true)
                } else {
                    setDescriptionVisible(false)
                }
            } ?: run {
                setDescriptionVisible(false)
            }

            if (!assignment.isPublic){
                findViewById<TextView>(R.id.isPublic).visibility = View.GONE
                findViewById<ImageView>(R.id.isPublicIcon).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.isPublic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.isPublicIcon).visibility = View.VISIBLE
            }

            if (assignment.reminderDate == null){
                findViewById<TextView>(R.id.isReminderSet).visibility = View.GONE
                findViewById<ImageView>(R.id.isReminderSetIcon).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.isReminderSet).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.isReminderSetIcon).visibility = View.VISIBLE
            }

            // The tags row is only shown while at least one tag is visible
            if (findViewById<TextView>(R.id.isPublic).visibility == View.GONE && findViewById<TextView>(R.id.isReminderSet).visibility == View.GONE) {
                findViewById<LinearLayout>(R.id.tags).visibility = View.GONE
                findViewById<View>(R.id.tagsDivider).visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.tags).visibility = View.VISIBLE
                findViewById<View>(R.id.tagsDivider).visibility = View.VISIBLE
            }

            // These two are also run from updated(). updateStatus sets the icon and text again, as
            // above, and also applies the status color.
            updateAttachments(assignment)
            updateStatus()
        }
    }

    private fun updateAttachments(assignment: Assignment) {
        // A null or empty list hides the viewer, so the non-null assertion below only runs on a
        // non-empty list.
        if (!assignment.attachments.isNullOrEmpty()) {
            findViewById<AttachmentViewerView>(R.id.attachments)
                .setAttachments(assignment.attachments!!)
            // The download starts before lastAttachmentClicked is stored. When no permission
            // prompt is needed, the stored value is only used by a later permission answer.
            findViewById<AttachmentViewerView>(R.id.attachments).onItemClick = { attachment ->
                downloadAttachment(attachment)
                lastAttachmentClicked = attachment as? AssignmentAttachment
            }
            findViewById<AttachmentViewerView>(R.id.attachments).visibility = View.VISIBLE
        } else {
            findViewById<AttachmentViewerView>(R.id.attachments).visibility = View.GONE
        }
    }



    private fun setDescriptionVisible(isVisible : Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.descContainer).visibility = visibility
        findViewById<View>(R.id.headerDivider).visibility = visibility
    }

    /**
     * Moves the status one step. Not in process becomes in process; in process becomes done with
     * inProcess cleared. For example, a fresh assignment becomes in process, and the next tap
     * marks it done. The held object is changed before the presenter sends it.
     */
    private fun setStatus() {
        assignment?.let { assignment ->
            if (assignment.inProcess) {
                assignment.isDone = true
                assignment.inProcess = false
            } else
                assignment.inProcess = true
            presenter.update(assignment)
        }
    }

    private fun updateStatus() {
        assignment?.let { assignment ->
            val status = assignment.getStatus()
            findViewById<ImageView>(R.id.statusIcon).setImageResource(status.icon)
            findViewById<TextView>(R.id.status).text = getString(status.title)

            // Late shows orange, done shows grey, and every other status shows avocado. For
            // example, a status other than LATE or DONE gets the avocado color.
            val color = when(status) {
                AssignmentStatus.LATE -> R.color.solmetia_orange
                AssignmentStatus.DONE -> R.color.solmetia_battleship_grey
                else -> R.color.solmetia_avocado
            }

            findViewById<TextView>(R.id.status).setTextColor(ResourcesCompat.getColor(resources, color, null))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Retries the last clicked attachment once the permission request is answered
        when(requestCode) {
            // grantResults is not read here: downloadAttachment checks the permission again. A
            // null last attachment makes the non-null assertion throw, and that is caught and
            // logged.
            REQ_OPEN_ATTACHMENT -> try {
                downloadAttachment(lastAttachmentClicked!!)
            } catch (e: Exception) {
                Log.e(AssignmentDetailActivity::class.java.simpleName, e.localizedMessage, e)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful edit replaces the held assignment and redraws every field. A cancel
        // leaves the screen as it was.
        if (requestCode == REQ_EDIT && resultCode == Activity.RESULT_OK) {
            assignment = data?.getParcelableExtra(ARG_ASSIGNMENT)
            displayInfo()
        }
    }

    private fun downloadAttachment(attachment: Attachable?) {
        // Nothing happens without the permission or with a null attachment. The request code is
        // the one onRequestPermissionsResult waits for.
        if (hasPickFilePermissions(AssignmentDetailActivity.REQ_OPEN_ATTACHMENT) && attachment != null) {
            // The presenter takes a position, not the object. It is found by equality in the
            // assignment's list and is -1 if the attachment is not in it.
            val indexOf = assignment!!.attachments!!.indexOf(attachment)
            presenter.downloadAttachment(this, assignment!!, indexOf)
        }
    }

    /**
     * The edit screen is started for a result, so the edited assignment returns to
     * onActivityResult under the same key.
     */
    private fun edit() {
        assignment?.let { assignment ->
            val intent = Intent(this@AssignmentDetailActivity, CreateAssignmentActivity::class.java).apply {
                putExtra(ARG_ASSIGNMENT, assignment)
            }
            startActivityForResult(intent, REQ_EDIT)
        }
    }

    /**
     * Deletion only runs after the dialog is confirmed. The outcome arrives through deleted() or
     * deleteFailed().
     */
    private fun delete() {
        assignment?.let { assignment ->
            simpleDialog(R.string.are_you_sure, R.string.assignment_will_be_deleted) {
                presenter.deleteAssignment(assignment)
            }
        }
    }

    /**
     * Comments open as a separate screen with the current assignment. No result comes back from
     * it.
     */
    private fun openComments() {
        assignment?.let { assignment ->
            val intent = Intent(this@AssignmentDetailActivity, AssignmentCommentsActivity::class.java).apply {
                putExtra(ARG_ASSIGNMENT, assignment)
            }
            startActivity(intent)
        }
    }

    private fun openActions() {
        val actionsBottomSheet = ActionsBottomSheet.newInstance()

        actionsBottomSheet.addCell(R.drawable.ic_edit_colered, getString(R.string.edit)) {
            edit()
        }

        actionsBottomSheet.addCell(R.drawable.ic_delete, getString(R.string.delete)) {
            delete()
        }

        // The label matches what setStatus will do: an in-process assignment offers completion,
        // and anything else offers the move to in process. A null assignment falls back to the
        // latter.
        val status = assignment?.let {
            if (it.inProcess)
                R.string.mark_as_complete
            else
                R.string.set_as_in_process
        } ?: R.string.set_as_in_process

        // A done assignment gets no status cell, so done is the last step reachable from this
        // screen.
        assignment?.let {
            if (!it.isDone) {
                actionsBottomSheet.addCell(R.drawable.ic_menu_polls, getString(status)) {
                    setStatus()
                }
            }
        }

        actionsBottomSheet.show(supportFragmentManager, "action_bottom_sheet")
    }

    override fun setLoading(active: Boolean) {
        findViewById<ProgressBar>(R.id.progress).setLoading(active)
    }

    override fun downloadAttachmentFailed() {
        findViewById<CoordinatorLayout>(R.id.root).showSnackBar(getString(R.string.download_assignmetn_attachment_failed), Snackbar.LENGTH_LONG)
    }

    override fun attachmentLoading(active: Boolean) {
        findViewById<AttachmentViewerView>(R.id.attachments).setLoading(active)
    }

    /**
     * A successful delete closes the screen.
     */
    override fun deleted() {
        finish()
    }

    override fun deleteFailed() {
        findViewById<CoordinatorLayout>(R.id.root).showSnackBar(getString(R.string.delete_assignment_failed), Snackbar.LENGTH_LONG)
    }

    /**
     * Only the attachments and the status are redrawn after an update. Title, description and tags
     * keep their current views.
     */
    override fun updated(assignment: Assignment) {
        this.assignment = assignment
        updateAttachments(assignment)
        updateStatus()
    }

    override fun updateFailed() {
        findViewById<CoordinatorLayout>(R.id.root).showSnackBar(getString(R.string.update_assignment_failed), Snackbar.LENGTH_LONG)
    }
}
