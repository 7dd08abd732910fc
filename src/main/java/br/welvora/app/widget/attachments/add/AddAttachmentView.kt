package br.welvora.app.widget.attachments.add

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import br.welvora.app.R
import kotlinx.android.synthetic.main.view_add_attachment.view.*

/**
 * Plus attachment cell view
 */
class AddAttachmentView : FrameLayout {

    /**
     * Creates a new add attachment view
     * @param context since this is a [FrameLayout], needs context
     * @param attrs XML attributes
     * @param defStyleAttr style
     */
    @JvmOverloads
    constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyleAttr: Int = 0)
            : super(context, attrs, defStyleAttr)

    // FrameLayout's four-argument constructor with a default style resource exists only from
    // Lollipop on, so this overload is limited to that API level.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    /** Click listener */
    var onClick: (() -> Unit)? = null

    init {
        // Attaching to root puts the layout's children directly inside this view, which is where
        // the add, icon and progress references point.
        LayoutInflater.from(context).inflate(R.layout.view_add_attachment, this, true)
        // onClick is read at click time, so a callback assigned after construction still fires;
        // while it is null a click does nothing.
        add.setOnClickListener { onClick?.invoke() }
    }

    /**
     * Sets the loading status, when loading, shows the loading and hides the add icon
     * and the other way around, when it's not loading
     * @param active boolean that defines whether the user is or not loading
     */
    fun setLoading(active: Boolean) {
        // Icon and progress are always switched together, so exactly one of them is visible.
        if (active) {
            icon.visibility = View.GONE
            progress.visibility = View.VISIBLE
        } else {
            icon.visibility = View.VISIBLE
            progress.visibility = View.GONE
        }
    }
}
