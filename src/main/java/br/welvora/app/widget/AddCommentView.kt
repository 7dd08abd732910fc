/*
 * Compound comment input bar that inflates view_add_comment, reads a feature attribute naming a
 * Section, and wires up the send button, the attachment button and the text box. Send and
 * attachment clicks log Tracker events and hand off to the owner through onSendClicked and
 * onAttachmentClick, while file picking goes through the hosting activity's pickFile. Whether send
 * is enabled depends on the text and on isAttaching, which setAttachmentLoading updates.
 */
package br.welvora.app.widget

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import br.welvora.app.R
import br.welvora.app.extensions.pickFile
import io.solmetia.core.data.Attachable
import io.solmetia.core.data.Section
import io.solmetia.core.extensions.onTextChanged
import io.solmetia.core.extensions.setLoading
import io.solmetia.core.extensions.setVisible
import io.solmetia.core.util.analytics.Tracker

class AddCommentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * When non-null, the attach button opens the remove/replace dialog instead of the file picker.
     */
    var attachment: Attachable? = null
    var isAttaching = false
    var onSendClicked: (() -> Unit)? = null
    var onAttachmentClick: (() -> Unit)? = null
    /**
     * Null when the context is not an AppCompatActivity, in which case the pickFile calls do
     * nothing.
     */
    val parent: AppCompatActivity? by lazy {
        context as? AppCompatActivity
    }
    /**
     * Passed to Section.valueOf on every tracked click, so it must equal a Section constant name;
     * the empty default would make valueOf throw.
     */
    var feature: String = ""

    init {
        LayoutInflater.from(context).inflate(R.layout.view_add_comment, this, true)

        context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.AddCommentView,
            0, 0
        ).apply {
            try {
                feature = getString(R.styleable.AddCommentView_feature)
            } finally {
                // Recycled in finally so the TypedArray is released even if reading the attribute
                // fails.
                recycle()
            }
        }

        findViewById<ProgressBar>(R.id.sendProgress).indeterminateDrawable
            ?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.attProgress).indeterminateDrawable
            ?.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        findViewById<FrameLayout>(R.id.send).setOnClickListener {
            Tracker.logEvent("comment_send", Tracker.feature(Section.valueOf(feature)))
            onSendClicked?.invoke()
            // Cleared after the callback, so onSendClicked can still read getText().
            clear()
        }
        findViewById<ImageButton>(R.id.addAttachment).setOnClickListener {
            onAttachmentClick?.invoke()
            if (attachment == null) {
                Tracker.logEvent("comment_add_attachment", Tracker.feature(Section.valueOf(feature)))
                parent?.pickFile()
            }
            else
                showAttachmentDialog()
        }
        // Send is enabled only when no attachment is loading and the text is not blank, so three
        // spaces keep it disabled.
        findViewById<EditText>(R.id.textBox).onTextChanged(onTextChanged = {
            findViewById<FrameLayout>(R.id.send).isEnabled = !isAttaching && !it.isNullOrBlank()
        })

        findViewById<FrameLayout>(R.id.send).isEnabled = false
    }

    fun setHint(hint: String) {
        findViewById<EditText>(R.id.textBox).hint = hint
    }

    fun getText(): String = findViewById<EditText>(R.id.textBox).text.toString()

    fun setSendLoading(loading: Boolean) {
        findViewById<ImageView>(R.id.sendImg)?.setLoading(!loading)
        findViewById<ProgressBar>(R.id.sendProgress)?.setLoading(loading)
    }

    /**
     * Empty text always disables send; unlike the text listener, this checks isEmpty, so
     * whitespace-only text can still be enabled here.
     */
    fun setSendEnabled(enabled: Boolean) {
        findViewById<FrameLayout>(R.id.send).isEnabled = when {
            findViewById<EditText>(R.id.textBox).text.isEmpty() -> false
            else -> enabled
        }
    }

    /**
     * Example: loading=true sets isAttaching, shows the spinner and disables send; loading=false
     * re-enables send only if the box has text.
     */
    fun setAttachmentLoading(loading: Boolean) {
        isAttaching = loading
        findViewById<ProgressBar>(R.id.attProgress)?.setLoading(loading)
        setSendEnabled(!loading)
    }

    fun clear() {
        findViewById<EditText>(R.id.textBox).text.clear()
    }

    fun attachmentIconVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.attCheck).setVisible(visible)
    }

    fun showAttachmentDialog() {
        val items = arrayOf<CharSequence>(
            context.getString(R.string.remove_assignment_attachment),
            context.getString(R.string.replace_assignment_attachment))
        val builder = AlertDialog.Builder(parent)
        builder.setTitle(attachment?.name)
        // item is the index into items: 0 removes the attachment, 1 picks a replacement file.
        builder.setItems(items) { dialog, item ->
            when (item) {
                0 -> {
                    Tracker.logEvent("comment_remove_attachment", Tracker.feature(Section.valueOf(feature)))
                    removeAttachment()
                }
                1 -> {
                    Tracker.logEvent("comment_replace_attachment", Tracker.feature(Section.valueOf(feature)))
                    parent?.pickFile()
                }
            }
        }
        builder.show()
    }

    fun removeAttachment() {
        attachment = null
        this.attachmentIconVisible(false)
    }
}
