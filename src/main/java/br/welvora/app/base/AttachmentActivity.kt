/*
 * Base activity that links an attachment trail view to a file picker and hands each picked file to
 * the view for upload. Subclasses must call setContentView with a layout that contains
 * R.id.attachments before any result arrives. That call binds the view and its add button.
 * onActivityResult then turns a successful file-selection result into a URI for uploadFile.
 */
package br.welvora.app.base

import android.app.Activity
import android.content.Intent
import android.support.v7.app.AppCompatActivity
import br.welvora.app.R
import br.welvora.app.extensions.ATTACHMENT_ALL
import br.welvora.app.extensions.REQUEST_CODE_FILE_SELECTED
import br.welvora.app.extensions.pickFile
import br.welvora.app.util.AttachmentUtils
import br.welvora.app.widget.attachments.add.AttachmentTrailView

abstract class AttachmentActivity : AppCompatActivity() {

    /**
     * Set only in setContentView, so reading it earlier throws.
     */
    lateinit var attachments: AttachmentTrailView

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)

        attachments = findViewById(R.id.attachments)
        attachments.onAddAttachmentClick = { pickFile() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_FILE_SELECTED && resultCode == Activity.RESULT_OK) {
            val uri = AttachmentUtils.dataToUri(this, data)
            attachments.uploadFile(uri)
            return
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        // Responds only to ATTACHMENT_ALL, by starting pickFile again.
        if (requestCode == ATTACHMENT_ALL) {
            pickFile()
        }
    }
}
