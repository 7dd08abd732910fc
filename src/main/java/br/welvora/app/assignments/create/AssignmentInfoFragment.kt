/*
 * Collects the title, description, category and attachments of an assignment being created, as a
 * step hosted by CreateAssignmentActivity. When the view is created, it fills the fields from the
 * activity's assignment and sets up the attachments widget to open a file picker. Picked files
 * return through onActivityResult, and the widget uploads them. One text watcher on both title and
 * category turns the activity's proceed control on or off. The edits reach the activity's
 * assignment only when updateData copies them back.
 */
package br.welvora.app.assignments.create

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.welvora.app.R
import br.welvora.app.extensions.ATTACHMENT_ALL
import br.welvora.app.extensions.pickFile
import br.welvora.app.rest.entities.AssignmentAttachment
import br.welvora.app.util.AttachmentUtils
import br.welvora.app.widget.attachments.add.AttachmentType

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setTextFromHtml

import kotlinx.android.synthetic.main.fragment_assignment_info.*

class AssignmentInfoFragment : Fragment() {

    // Lazy, so the user context is first read in onViewCreated, while the fragment has a context.
    private val condo: CondoJson by lazy {
        UserContext.get(context).currentCondo
    }

    companion object {
        fun newInstance(): AssignmentInfoFragment {
            return AssignmentInfoFragment()
        }
    }

    // Proceeding is only allowed once both title and category are filled in
    private val validateForm = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        // Fires for either field and reads both fields instead of s, so one watcher serves both.
        // For example, title "Leak" with a blank category gives false.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val titleText = assignmentTitle.text
            val categoryText = category.text

            val proceed = titleText.isNotBlank() && categoryText.isNotBlank()

            (activity as? CreateAssignmentActivity)?.enableProceed(proceed)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assignment_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        assignmentTitleLabel.setTextFromHtml(R.string.assignment_mandatory)
        categoryLabel.setTextFromHtml(R.string.category_mandatory)
        attachments.attachmentType = AttachmentType.ASSIGNMENT
        attachments.condoId = condo.id
        attachments.onAddAttachmentClick = {
            pickFile()
        }
        assignmentTitle.addTextChangedListener(validateForm)
        category.addTextChangedListener(validateForm)
        displayInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any request code with RESULT_OK is treated as a picked file. Other results go to super.
        if (resultCode == Activity.RESULT_OK && context != null) {
            attachments.uploadFile(AttachmentUtils.dataToUri(context!!, data))
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Any result for ATTACHMENT_ALL calls pickFile again, whatever grantResults holds.
        if (requestCode == ATTACHMENT_ALL) pickFile()
    }

    // If the activity's assignment is null, apply is skipped and nothing is written.
    fun updateData() {
        (activity as CreateAssignmentActivity).assignment?.apply {
            title = assignmentTitle.text.toString()
            text = description.text.toString()
            category = this@AssignmentInfoFragment.category.text.toString()
            // Each widget attachment is cast to AssignmentAttachment, so any other type throws
            // ClassCastException.
            attachments = ArrayList(this@AssignmentInfoFragment.attachments.attachments.map { it as AssignmentAttachment })
        }
    }

    private fun displayInfo() {
        (activity as CreateAssignmentActivity).assignment?.apply {
            assignmentTitle.setText(title)
            description.setText(text)
            this@AssignmentInfoFragment.category.setText(category)
            // Throws if the assignment's attachments are null. The widget gets a new mutable list.
            this@AssignmentInfoFragment.attachments.attachments = attachments!!.toMutableList()
        }
    }
}
