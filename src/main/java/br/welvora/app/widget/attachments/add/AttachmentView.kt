package br.welvora.app.widget.attachments.add

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import br.welvora.app.R
import kotlinx.android.synthetic.main.view_attachment.view.*

/**
 * View to add an attachment to an [AttachmentTrailView]
 *
 * @constructor Creates a new attachment view
 * @param context since this is a [FrameLayout], needs context
 * @param attrs XML attributes
 * @param defStyleAttr style
 */
class AttachmentView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /** Function to be invoked when the view is clicked */
    var onClicked: ((View) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_attachment, this, true)
        // The whole cell is passed, not the clicked child, so the trail can find it with
        // indexOfChild.
        cell.setOnClickListener { onClicked?.invoke(this) }
    }

    /**
     * Sets the image to be displayed as the attachment icon
     * @param image - the resource id of the image
     */
    fun setIcon(image: Int) {
        // image is a drawable resource id.
        icon.setImageResource(image)
    }

    /**
     * Sets the extension of the attachment in place of the default extension
     * @param ext extension to set
     */
    fun setExtension(ext: String) {
        // Both the "default" marker and an empty extension show the localized "other" label.
        if (ext == DEFAULT_EXT || ext.isEmpty()) extension.text = context.getString(R.string.other)
        else extension.text = ext
    }

    companion object {
        private const val DEFAULT_EXT = "default"
    }
}
