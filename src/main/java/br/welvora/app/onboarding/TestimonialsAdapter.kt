/*
 * Supplies ViewPager pages, one for each Testimonials constant in declaration order.
 * instantiateItem inflates a page, fills its message and author from string resources, adds it to
 * the container and returns the view itself as the page key. isViewFromObject compares that key by
 * equality, and destroyItem removes the same view.
 */
package br.welvora.app.onboarding

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.welvora.app.R

class TestimonialsAdapter(context: Context) : PagerAdapter() {

    private val mContext: Context = context
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = mLayoutInflater.inflate(
            R.layout.view_testimonial_item,
            container,
            false
        ) as ViewGroup

        val message = itemView.findViewById<TextView>(R.id.message)
        val author = itemView.findViewById<TextView>(R.id.author)

        // Position indexes the constants in declaration order within 0 until getCount(); for
        // example, position 2 gives THREE.
        val testimonial = Testimonials.values()[position]
        message.text = mContext.getString(testimonial.message)
        author.text = mContext.getString(testimonial.author)

        container.addView(itemView)

        return itemView
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return Testimonials.values().size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Both values are string resource ids; adding a constant adds a page without any other change.
     */
    enum class Testimonials(val message: Int, val author: Int) {
        ONE(R.string.solmetia_testimonial_message_1, R.string.solmetia_testimonial_author_1),
        TWO(R.string.solmetia_testimonial_message_2, R.string.solmetia_testimonial_author_2),
        THREE(R.string.solmetia_testimonial_message_3, R.string.solmetia_testimonial_author_3)
    }
}
