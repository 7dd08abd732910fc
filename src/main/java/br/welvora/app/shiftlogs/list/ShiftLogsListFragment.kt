/*
 * Shows a paged, searchable list of shift logs and a composer for posting a new log with a
 * priority and at most one attachment. The fragment acts as the View of a presenter contract: it
 * passes paging, search, post, censor, upload and download requests to the presenter, and the
 * presenter answers through the override callbacks. The fields page and searchFor are shared by
 * every fetch, and they hold paging position and filter across refreshes, scrolls and searches.
 * The presenter is created in onCreateView before onStart asks for page 1, and each successful
 * load advances page so the next scroll asks for the following one.
 */
package br.welvora.app.shiftlogs.list

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.base.SearchableFragment
import br.welvora.app.extensions.ATTACHMENT_ALL
import br.welvora.app.extensions.REQUEST_CODE_FILE_SELECTED
import br.welvora.app.extensions.createDownloadDialog
import br.welvora.app.extensions.hasPermissions
import br.welvora.app.extensions.hideKeyboard
import br.welvora.app.extensions.pickFile
import br.welvora.app.rest.api.ShiftLogsService
import br.welvora.app.rest.entities.AttachmentJson
import br.welvora.app.rest.entities.shiftlogs.ShiftLogsJson
import br.welvora.app.util.AttachmentUtils
import br.welvora.app.widget.ErrorDialog

import com.afollestad.materialdialogs.MaterialDialog

import io.solmetia.core.extensions.animatedAdapter
import io.solmetia.core.extensions.enableTheme
import io.solmetia.core.extensions.onTextChanged
import io.solmetia.core.util.InfiniteScrollListener

import java.io.File

class ShiftLogsListFragment : SearchableFragment(), ShiftLogsListContract.View {

    /**
     * The uploaded attachment waiting for the next post. When non-null, the attCheck icon is shown
     * and the attach button offers removal instead of picking. It is set by attachmentUploaded and
     * cleared on removal, on a successful post and on a failed post.
     */
    private var attachment: AttachmentJson? = null
    /**
     * Remembers the log whose attachment was last requested, so onRequestPermissionsResult can
     * retry the download after a permission prompt.
     */
    private var downloadShiftLog: ShiftLogsJson? = null
    private var downloadingDialog: MaterialDialog? = null
    /**
     * Mirrors uploadAttachmentLoading, and sendLog ignores taps while it is true.
     */
    private var isUploading = false
    override lateinit var presenter: ShiftLogsListContract.Presenter
    /**
     * Row actions from the adapter call back into this fragment through these function references.
     */
    private var logsAdapter = ShiftLogsListAdapter(::censorLog, ::showAttachment)
    private var priority = LogPriority.NORMAL
    /**
     * Next page number to request. Each fresh load resets it to 1 and each delivered page
     * increments it: onStart sets 1, showShiftLogs makes it 2, the scroll listener then asks for
     * 2, and addShiftLogs makes it 3.
     */
    private var page = 1
    /**
     * Reused by every fetch, including scroll paging, so later pages stay within the current
     * query.
     */
    private var searchFor = ""

    enum class LogPriority {
        NORMAL, HIGH
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        (activity as AppCompatActivity).supportActionBar?.setTitle(R.string.shift_logs)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_shift_logs_list, container, false)
        // A new presenter is built and subscribed each time the view is created. It must exist
        // before onStart and the scroll listener call getShiftLogs.
        presenter = ShiftLogsListPresenter(ShiftLogsService.Factory.create(), this)
        presenter.subscribe()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.normalButton).setOnClickListener {
            togglePriority(LogPriority.NORMAL)
        }
        view.findViewById<Button>(R.id.highButton).setOnClickListener {
            togglePriority(LogPriority.HIGH)
        }
        view.findViewById<ImageButton>(R.id.addAttachment).setOnClickListener {
            addAttachment()
        }
        view.findViewById<FrameLayout>(R.id.send).setOnClickListener {
            sendLog()
        }
        // Send stays disabled until the box has text. sendLog still trims, so whitespace alone
        // enables the button but posts nothing.
        view.findViewById<FrameLayout>(R.id.send).isEnabled = false
        view.findViewById<EditText>(R.id.textBox).onTextChanged(onTextChanged = {
            view.findViewById<FrameLayout>(R.id.send).isEnabled = it?.isNotEmpty() == true
        })
        // With reverseLayout and stackFromEnd, adapter position 0 sits at the bottom edge and the
        // list grows upward, so scrollToPosition(0) shows that end.
        val layoutManager = LinearLayoutManager(context).apply {
            stackFromEnd = true
            reverseLayout = true
        }
        view.findViewById<RecyclerView>(R.id.logs).layoutManager = layoutManager
        view.findViewById<RecyclerView>(R.id.logs).animatedAdapter(logsAdapter)
        // Drops any earlier scroll listeners before adding the single listener that requests the
        // next page with the current page and search term.
        view.findViewById<RecyclerView>(R.id.logs).clearOnScrollListeners()
        view.findViewById<RecyclerView>(R.id.logs).addOnScrollListener(InfiniteScrollListener({
            presenter.getShiftLogs(page, searchFor)
        }, layoutManager))

        view.findViewById<SwipeRefreshLayout>(R.id.refresh).enableTheme()
        // The pull gesture stays off; setLoading enables the layout only while a load is running,
        // so it can show its spinner, and manual reloads go through the refresh menu action.
        view.findViewById<SwipeRefreshLayout>(R.id.refresh).isEnabled = false

        view.findViewById<ProgressBar>(R.id.sendProgress).indeterminateDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
    }

    override fun onStart() {
        super.onStart()
        // Every start reloads from page 1, including a return from the file picker, so the list is
        // replaced rather than appended to.
        page = 1
        presenter.getShiftLogs(page, searchFor)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.shift_logs, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.action_refresh -> onRefresh()
        }
        // Returns true for every item, so all menu selections are treated as handled here.
        return true
    }

    /**
     * Handles only a successful file-pick result; any other request code or result goes to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_FILE_SELECTED && resultCode == Activity.RESULT_OK) {
            data?.let {
                // Without a URI the picked image comes as a bitmap in the extras
                val uri = if (it.data == null) {
                    // With no data URI, the image is read from the "data" extra and turned into a
                    // Uri by AttachmentUtils. The non-null assertions throw if the extras are
                    // missing.
                    val bitmap = it.extras!!.get("data") as Bitmap
                    AttachmentUtils.getImageUri(context!!, bitmap)
                } else {
                    it.data!!
                }
                presenter.saveAttachment(context!!, uri)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    /**
     * Clearing or submitting a search resets page to 1, so the new results replace the list
     * instead of being appended.
     */
    override fun clearSearch() {
        searchFor = ""
        page = 1
        presenter.getShiftLogs(page, searchFor)
    }

    override fun handleQuery(query: String) {
        page = 1
        searchFor = query
        presenter.getShiftLogs(page, query)
        hideKeyboard()
    }

    fun onRefresh() {
        page = 1
        presenter.getShiftLogs(page, searchFor)
    }

    /**
     * Swaps the filled and outlined styles so the chosen button looks active, and stores the
     * choice that sendLog puts on the new log.
     */
    private fun togglePriority(prio: LogPriority) {
        when (prio) {
            LogPriority.NORMAL -> {
                view?.findViewById<Button>(R.id.normalButton)?.setBackgroundResource(R.drawable.solmetia_btn_action)
                view?.findViewById<Button>(R.id.normalButton)?.setTextColor(ContextCompat.getColor(context!!, R.color.white))

                view?.findViewById<Button>(R.id.highButton)?.setBackgroundResource(R.drawable.solmetia_btn_border)
                view?.findViewById<Button>(R.id.highButton)?.setTextColor(ContextCompat.getColor(context!!, R.color.solmetia_avocado))

                priority = LogPriority.NORMAL
            }
            LogPriority.HIGH -> {
                view?.findViewById<Button>(R.id.normalButton)?.setBackgroundResource(R.drawable.solmetia_btn_border)
                view?.findViewById<Button>(R.id.normalButton)?.setTextColor(ContextCompat.getColor(context!!, R.color.solmetia_avocado))

                view?.findViewById<Button>(R.id.highButton)?.setBackgroundResource(R.drawable.solmetia_btn_action)
                view?.findViewById<Button>(R.id.highButton)?.setTextColor(ContextCompat.getColor(context!!, R.color.white))

                priority = LogPriority.HIGH
            }
        }
    }

    /**
     * Only one attachment is kept, so a second tap offers removal instead of a new pick. The
     * method is also re-entered when the ATTACHMENT_ALL permission request returns.
     */
    fun addAttachment() {
        if (attachment != null) {
            askRemoveAttachment()
        } else {
            pickFile()
        }
    }

    /**
     * On yes, this discards the pending attachment and hides its check icon; no leaves everything
     * unchanged.
     */
    private fun askRemoveAttachment() {
        AlertDialog.Builder(context!!)
                .setMessage(R.string.ask_remove_attachment)
                .setPositiveButton(R.string.yes) { _, _ ->
                    attachment = null
                    view?.findViewById<ImageView>(R.id.attCheck)?.visibility = View.GONE
                }
                .setNegativeButton(R.string.no) { _, _ ->
                }
                .show()
    }

    /**
     * grantResults are not examined here. Each branch simply retries its action, and
     * showAttachment checks permissions again through hasPermissions.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == ATTACHMENT_ALL) {
            addAttachment()
        } else if (requestCode == PERMISSION_READ_ATTACHMENT) {
            downloadShiftLog?.let { showAttachment(it) }
        }
    }

    private fun sendLog() {
        val text = view?.findViewById<EditText>(R.id.textBox)?.text.toString()
        // Posting is refused while an upload runs, because attachment is only set once the upload
        // finishes.
        if (text.trim().isNotEmpty() && !isUploading) {
            val tempAttachment = mutableListOf<AttachmentJson>()
            attachment?.let {
                tempAttachment.add(it)
            }
            // The first three fields are left null, and attachments is null rather than an empty
            // list when nothing is attached.
            val shiftLog = ShiftLogsJson(null, null, null, text = view?.findViewById<EditText>(R.id.textBox)?.text.toString(),
                    priority = priority, censored = null, attachments = if (tempAttachment.isNotEmpty()) tempAttachment.toList() else null)
            presenter.addShiftLog(shiftLog)
        }
    }

    private fun censorLog(shiftLogId: String) {
        presenter.censorLog(shiftLogId)
    }

    companion object {
        /**
         * Request code for reading attachments, kept apart from ATTACHMENT_ALL in
         * onRequestPermissionsResult.
         */
        const val PERMISSION_READ_ATTACHMENT = 101
    }

    /**
     * The log is stored before the permission check, so a missing permission can be retried from
     * onRequestPermissionsResult; without permission nothing else happens here.
     */
    private fun showAttachment(shiftLogsJson: ShiftLogsJson) {
        downloadShiftLog = shiftLogsJson
        if (hasPermissions(PERMISSION_READ_ATTACHMENT)) {
            presenter.downloadAttachment(shiftLogsJson)
        }
    }

    /**
     * The refresh layout is enabled only while loading, so its spinner can show while the pull
     * gesture stays off otherwise. The empty-state panel is hidden when a load starts.
     */
    override fun setLoading(active: Boolean) {
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isEnabled = active
        view?.findViewById<SwipeRefreshLayout>(R.id.refresh)?.isRefreshing = active
        if (active) {
            view?.findViewById<LinearLayout>(R.id.zeroData)?.visibility = View.GONE
        }
    }

    /**
     * Replaces the list with a first page, advances page, and jumps to position 0.
     */
    override fun showShiftLogs(shiftLogs: List<ShiftLogsJson>) {
        page++
        logsAdapter.setShiftLogs(shiftLogs)
        view?.findViewById<RecyclerView>(R.id.logs)?.scrollToPosition(0)
        view?.findViewById<LinearLayout>(R.id.zeroData)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.logs)?.visibility = View.VISIBLE
    }

    /**
     * Appends a further page from scrolling and advances page for the next request.
     */
    override fun addShiftLogs(shiftLogs: List<ShiftLogsJson>) {
        page++
        logsAdapter.addShiftLogs(shiftLogs)
    }

    override fun showNoShiftLogs() {
        view?.findViewById<RecyclerView>(R.id.logs)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.zeroData)?.visibility = View.VISIBLE
    }

    /**
     * Try again reloads from page 1 and the current search; back closes the hosting activity.
     */
    override fun showError(e: Throwable) {
        ErrorDialog.newInstance(getString(R.string.error_get_logs)).apply {
            setAction(this@ShiftLogsListFragment.getString(R.string.try_again)) {
                dismiss()
                onRefresh()
            }
            onBackClick = {
                dismiss()
                this@ShiftLogsListFragment.activity?.finish()
            }
            this@ShiftLogsListFragment.activity?.supportFragmentManager?.let {
                show(it, "error_logs")
            }
        }
    }

    /**
     * Attach and send are disabled while a post is in flight, which overrides the text watcher's
     * state until this is called with false.
     */
    override fun addShiftLogsLoading(isPosting: Boolean) {
        view?.findViewById<ImageButton>(R.id.addAttachment)?.isEnabled = !isPosting
        view?.findViewById<FrameLayout>(R.id.send)?.isEnabled = !isPosting
    }

    /**
     * A successful post resets the composer, removing the attachment and emptying the text, then
     * shows the new log at position 0.
     */
    override fun shiftLogAdded(shiftLog: ShiftLogsJson) {
        view?.findViewById<ImageView>(R.id.attCheck)?.visibility = View.GONE
        attachment = null
        logsAdapter.addSingleShiftLog(shiftLog)
        view?.findViewById<LinearLayout>(R.id.zeroData)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.logs)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView>(R.id.logs)?.scrollToPosition(0)
        view?.findViewById<EditText>(R.id.textBox)?.setText(Editable.Factory.getInstance().newEditable(""))
    }

    /**
     * A failed post also discards the text and the attachment, so the user must enter both again.
     */
    override fun shiftLogAddFailed(e: Throwable) {
        view?.findViewById<ImageView>(R.id.attCheck)?.visibility = View.GONE
        Toast.makeText(context, getString(R.string.error_post_log), Toast.LENGTH_LONG).show()
        view?.findViewById<EditText>(R.id.textBox)?.setText(Editable.Factory.getInstance().newEditable(""))
        attachment = null
    }

    /**
     * Swaps the send icon for a spinner and updates isUploading, which gates sendLog.
     */
    override fun uploadAttachmentLoading(isUploading: Boolean) {
        view?.findViewById<ProgressBar>(R.id.sendProgress)?.visibility = if (isUploading) View.VISIBLE else View.GONE
        view?.findViewById<ImageView>(R.id.sendImg)?.visibility = if (isUploading) View.GONE else View.VISIBLE
        this.isUploading = isUploading
    }

    override fun logCensored(shiftLogJson: ShiftLogsJson) {
        logsAdapter.censorLog(shiftLogJson)
    }

    override fun censorFailed(e: Throwable) {
        Toast.makeText(context, getString(R.string.error_censor_log), Toast.LENGTH_LONG).show()
    }

    override fun attachmentUploaded(attachment: AttachmentJson) {
        this.attachment = attachment
        view?.findViewById<ProgressBar>(R.id.sendProgress)?.visibility = View.GONE
        view?.findViewById<ImageView>(R.id.sendImg)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.attCheck)?.visibility = View.VISIBLE
    }

    override fun attachmentUploadFailed(e: Throwable) {
        Toast.makeText(context, getString(R.string.error_upload_att), Toast.LENGTH_LONG).show()
    }

    /**
     * createDownloadDialog may return null, so downloadingDialog can stay null and the dismiss
     * becomes a no-op.
     */
    override fun downloadingAttachment(isDownloading: Boolean) {
        if (isDownloading) {
            downloadingDialog = createDownloadDialog()?.show()
        } else {
            downloadingDialog?.dismiss()
        }
    }

    override fun showAttachment(file: File, ext: String) {
        AttachmentUtils.openAttachment(file, ext, context!!)
    }

    override fun showAttachmentError(e: Throwable) {
        Toast.makeText(context, getString(R.string.error_att_show), Toast.LENGTH_LONG).show()
    }

}
