package br.welvora.app.widget.attachments.add

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ScrollView
import android.widget.Toast
import br.welvora.app.R
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker
import kotlinx.android.synthetic.main.view_attachment_trail.view.*

/**
 * Trail view where other attachments are crawling
 */
class AttachmentTrailView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ScrollView(context, attrs, defStyleAttr), AttachmentContract.View {

    /**
     * condoId of the context
     */
    var condoId: String? = null
    /**
     * Attachment type being viewed.
     */
    var attachmentType: AttachmentType? = null
    /**
     * Maximum number of attachments in the list
     */
    var limit: Int = 0
    /**
     * Command to be executed when the addAttachment "Plus" button is clicked
     */
    var onAddAttachmentClick: (() -> Unit)? = null

    /**
     * Command to be executed when an attachment has been uploaded
     */
    var onAttachmentAdded: ((Attachable) -> Unit)? = null
    /**
     * Name of the [Section] that identifies the feature being viewed
     */
    var feature: String = ""

    /**
     * Attachment list
     */
    var attachments: MutableList<Attachable> = ArrayList()
        set(value) {
            // Each item of the new list is drawn at index 0 in front of the existing cells, so the
            // order comes out reversed: [a, b, c] gives c, b, a, then the add button.
            field = value;
            addAttachments(value)
        }

    override var presenter: AttachmentContract.Presenter = AttachmentPresenter(this)

    // The add button is built in code and added last in init; attachment cells go in at index 0,
    // so the button stays at the end.
    private val addAttachment = AddAttachmentView(context)


    init {
        LayoutInflater.from(context).inflate(R.layout.view_attachment_trail, this, true)

        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.AttachmentTrailView, 0, 0)

        try {
            // A missing feature attribute makes inflation fail. A missing limit becomes
            // Int.MAX_VALUE, which replaces the initial 0.
            feature = ta.getString(R.styleable.AttachmentTrailView_feature)
                    ?: throw RuntimeException("Attachment trails needs the feature attribute to work")
            limit = ta.getInt(R.styleable.AttachmentTrailView_limit, Int.MAX_VALUE)
        } finally {
            // Recycling in finally returns the TypedArray even when the feature check throws.
            ta.recycle()
        }

        presenter.subscribe()
        addAttachment.onClick = {
            Tracker.logEvent("add_attachment", Tracker.feature(Section.valueOf(feature)))
            onAddAttachmentClick?.invoke()
        }

        trail.addView(addAttachment)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detach, any pending upload is disposed and its result never reaches uploaded().
        presenter.unsubscribe()
    }

    /**
     * Uploads a file Asynchronously to the specified Endpoint, and adds it in the view
     * @param uri the data that needs to be uploaded
     */
    fun uploadFile(uri: Uri?) {
        // Both attachmentType and condoId must be set before uploading. Local copies let the
        // nullable properties be used as non-null.
        val attachmentType = attachmentType
                ?: throw IllegalStateException("You can't call upload method without setting attachment type first")
        val condoId = condoId
                ?: throw IllegalStateException("You can't call upload method without condoId")
        presenter.upload(context, uri, attachmentType, condoId)
    }

    override fun setLoading(active: Boolean) {
        addAttachment.setLoading(active)
    }

    override fun uploaded(attachment: Attachable) {
        attachments.add(attachment)
        // The listener runs after the list add, so it sees the new size.
        onAttachmentAdded?.invoke(attachment)
        // With limit 3, the third upload hides the add button.
        if (attachments.size >= limit) addAttachment.visibility = View.GONE
        addToTrail(attachment)
    }

    override fun uploadFailed() {
        Log.e(AttachmentTrailView::class.java.simpleName, "Failed to upload")
    }

    /**
     * Adds attachment to the trail before the add attachment button.
     * Adds a remove on click action too
     * @param attachment Attachment to add to the trail
     */
    private fun addToTrail(attachment: Attachable) {
        val view = AttachmentView(context)
        view.setIcon(attachment.fileIcon)
        view.setExtension(attachment.filenameExt)
        view.onClicked = {
            Tracker.logEvent("attachment_item_click", Tracker.feature(Section.valueOf(feature)))
            showOptionsDialog(attachment, it)
        }
        trail.addView(view, 0)
    }

    override fun unsupported() {
        Toast.makeText(context, R.string.google_drive_not_supported, Toast.LENGTH_LONG).show()
    }

    /**
     * Adds an attachment list and updates the view.
     * THIS METHOD JUST PRINTS THE ATTACHMENTS. USE THIS METHOD IF YOU GOT A BRAND NEW LIST
     * @param attachments Attachment list to add
     */
    private fun addAttachments(attachments: List<Attachable>) {
        for (attachment in attachments) {
            addToTrail(attachment)
        }
    }

    /**
     * Dialog with options to perform an action
     * @param attachment Attachment to perform action with
     * @param cell View of the attachment in the trail
     */
    private fun showOptionsDialog(attachment: Attachable, cell: View) {
        AlertDialog.Builder(context)
                .setTitle(R.string.remove_attachment)
                .setPositiveButton(R.string.yes, { _, _ -> remove(attachment, cell) })
                .setNegativeButton(R.string.no, null)
                .show()
    }

    /**
     * Removes attachment from the list.
     * @param attachment Attachment to remove
     * @param cell View to remove
     */
    private fun remove(attachment: Attachable, cell: View) {
        Tracker.logEvent("delete_attachment", Tracker.feature(Section.valueOf(feature)))
        // The cell's position is looked up in the trail because trail order is the reverse of list
        // order.
        val index = trail.indexOfChild(cell)
        attachments.remove(attachment)
        trail.removeViewAt(index)
        // After any removal the add button is shown again.
        addAttachment.visibility = View.VISIBLE
    }
}
