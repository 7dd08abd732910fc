/*
 * Fills item_comment rows from a private list of comments that setComments replaces and addComment
 * appends to. Each row's holder reads its current comment when the attachment is clicked. A click
 * logs an analytics event if feature is set, calls onAttachmentClicked, then dims the attachment.
 * The row stays dimmed until deactivateProgress rebinds it, because bind resets the alpha.
 */
package br.welvora.app.comment

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.util.AttachmentUtils
import io.solmetia.core.data.Section
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.extensions.setTextFromHtml
import io.solmetia.core.util.Time
import io.solmetia.core.util.analytics.Tracker

/**
 * Adapter that lists [Comment] items.
 */
class CommentsAdapter(var generatedComment: String = ""): RecyclerView.Adapter<CommentsAdapter.CommentViewHolder>() {
    /**
     * When non-null, every attachment click logs a comment_attachment_click event tagged with this
     * section.
     */
    var feature: Section? = null
    /**
     * Receives the clicked row's comment just before its attachment view is dimmed.
     */
    var onAttachmentClicked: ((Comment) -> Unit)? = null
    /**
     * Holds its own copy, so the adapter's list changes only through setComments and addComment.
     */
    private var comments = mutableListOf<Comment>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_comment, parent, false)
        return CommentViewHolder(view)
    }

    override fun getItemCount() = comments.size

    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) = holder.bind(comments[position])

    /**
     * Set all comments to the adapter, replacing the comments list completely.
     */
    fun setComments(comments: List<Comment>) {
        this.comments = comments.toMutableList()
        notifyDataSetChanged()
    }

    /**
     * Add a comment to the end of the list.
     */
    fun addComment(comment: Comment) {
        comments.add(comment)
        // The new item is always last, so its index is the new size minus one: three items become
        // four, inserted at 3.
        notifyItemInserted(comments.size - 1)
    }

    fun deactivateProgress(comment: Comment) {
        // Rebinding runs bind, which calls setLoading(false) and restores full alpha after an
        // attachment click.
        notifyItemChanged(comments.indexOf(comment))
    }

    inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var userPicture: ImageView = itemView.findViewById(R.id.userPicture)
        var name: TextView = itemView.findViewById(R.id.name)
        var unit: TextView = itemView.findViewById(R.id.unit)
        var text: TextView = itemView.findViewById(R.id.text)
        var date: TextView = itemView.findViewById(R.id.date)
        var generated: TextView = itemView.findViewById(R.id.generated)
        var divider: View = itemView.findViewById(R.id.divider)
        var attachment: FrameLayout = itemView.findViewById(R.id.attachment)
        var icon: ImageView = itemView.findViewById(R.id.icon)
        var fileName: TextView = itemView.findViewById(R.id.fileName)
        var size: TextView = itemView.findViewById(R.id.size)
        /**
         * Assigned in bind and read by the click listener, so the listener acts on whatever
         * comment the recycled holder shows now.
         */
        lateinit var comment: Comment

        init {
            // Set once per holder rather than per bind, which works because it reads the comment
            // field at click time.
            attachment.setOnClickListener {
                feature?.let {
                    Tracker.logEvent("comment_attachment_click", Tracker.feature(it))
                }
                onAttachmentClicked?.invoke(comment)
                setLoading(true)
            }
        }

        fun bind(comment: Comment) {
            this.comment = comment
            // Holders are recycled, so a dimmed attachment from a previous comment must be reset
            // here.
            setLoading(false)

            userPicture.loadCircleImage(itemView.context, comment.createdBy?.pictureUrl, s3 = true)

            name.text = comment.createdBy?.toString() ?: ""

            setUnitDesc()

            // A true flag shows generatedComment followed by the lowercased status in bold. False
            // or null shows the plain text. Both views get an explicit visibility in every branch
            // because a recycled row may hold the other state.
            comment.generated?.let { isGenerated ->
                if (isGenerated == true) {
                    text.visibility = View.GONE

                    generated.visibility = View.VISIBLE
                    generated.setTextFromHtml("$generatedComment <b>${comment.status?.toLowerCase()}</b>")
                } else {
                    generated.visibility = View.GONE

                    text.visibility = View.VISIBLE
                    text.text = comment.text
                }
            } ?: run {
                generated.visibility = View.GONE

                text.visibility = View.VISIBLE
                text.text = comment.text
            }

            // A null creation date leaves the field empty rather than keeping a stale value from a
            // recycled row.
            date.text = comment.creationDate?.let { Time.getTimeDiff(itemView.context, it) } ?: ""

            // Show only the first attachment
            comment.attachables?.let { attachables ->
                if (attachables.isNotEmpty()) {
                    // The divider and attachment are shown or hidden together.
                    attachment.visibility = View.VISIBLE
                    divider.visibility = View.VISIBLE

                    val firstAttachment = attachables.first()
                    // The icon is chosen from the file extension of the first attachment only.
                    val fileType = AttachmentUtils.getFileType(firstAttachment.filenameExt)
                    icon.setImageResource(fileType.drawableResource)
                    fileName.text = firstAttachment.name
                    size.text = firstAttachment.formattedSize
                } else {
                    divider.visibility = View.GONE
                    attachment.visibility = View.GONE
                }
            } ?: run {
                divider.visibility = View.GONE
                attachment.visibility = View.GONE
            }
        }

        /**
         * More than one property shows the generic multiple-properties text. Zero properties hides
         * the view. Exactly one shows its fine_description, or hides the view if that is null or
         * empty. A null author also hides it.
         */
        private fun setUnitDesc() = comment.createdBy?.let {
            if (it.properties.size > 1) {
                unit.apply {
                    setText(R.string.multiple_properties)
                    visibility = View.VISIBLE
                }
            } else if (it.properties.size == 0) {
                unit.visibility = View.GONE
            } else {
                val unitDescription = it.properties[0].fine_description
                if (!unitDescription.isNullOrEmpty()) {
                    unit.text = unitDescription
                    unit.visibility = View.VISIBLE
                } else {
                    unit.visibility = View.GONE
                }
            }
        } ?: run { unit.visibility = View.GONE }

        fun setLoading(loading: Boolean) {
            // Set the alpha of attachment views (e.g. icon and text)
            attachment.alpha = if (loading) 0.5f else 1f
        }
    }
}
