/*
 * Feeds a list of attachments to a ViewPager, one inflated page per item showing its icon, name
 * and formatted size. Tapping a page hands that item to the click callback given at construction,
 * and updateAttachments swaps the whole list and redraws.
 */
package br.welvora.app.widget.attachments.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import br.welvora.app.R
import io.solmetia.core.data.Attachable

class AttachmentViewerPagerAdapter(val context: Context, val onClick: (Attachable) -> Unit) : PagerAdapter() {
    private val inflater = LayoutInflater.from(context)

    private var attachments = listOf<Attachable>()

    /**
     * Inflates without attaching and then adds the page itself, as a PagerAdapter must; the
     * returned view is the key that isViewFromObject compares.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = inflater.inflate(R.layout.view_attachment_item, container, false) as ViewGroup
        val attachment = attachments[position]

        view.findViewById<ImageView>(R.id.icon).setImageResource(attachment.fileIcon)
        view.findViewById<TextView>(R.id.fileName).text = attachment.name
        view.findViewById<TextView>(R.id.size).text = attachment.formattedSize

        container.addView(view)

        view.setOnClickListener {
            onClick(attachment)
        }

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any) = view == obj

    override fun getCount(): Int = attachments.size

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
     * replaced list never shows stale pages.
     */
    override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE

    /**
     * Keeps the caller's list reference as given; an empty list leaves the pager with zero pages.
     */
    fun updateAttachments(attachments: List<Attachable>) {
        this.attachments = attachments

        notifyDataSetChanged()
    }
}
