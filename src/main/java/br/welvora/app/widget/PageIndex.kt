/*
 * Draws a row of bullet images for a pager, one per page. The current page's bullet uses a filled
 * drawable and every other bullet a stroked one. Setting pageCount rebuilds the bullets and their
 * child views, and setCurrentPosition swaps drawables between the old index and the new one. Both
 * values can come from XML attributes when the view is created.
 */
package br.welvora.app.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout

import br.welvora.app.R

class PageIndex @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    /**
     * Index of the filled bullet. It can hold a value outside the bullet list, because an
     * out-of-range index is only logged.
     */
    var position: Int = 0

    /**
     * Rebuilding goes through clearAll, which resets position to 0, so after any change the first
     * bullet is filled. For example, setting 3 adds three stroked views and then fills index 0.
     */
    var pageCount: Int
        get() = bullets.size
        set(value) {
            clearAll()
            (0 until value).forEach {
                bullets.add(getPageIndex())
            }
            bullets.forEach { addView(it) }
            setCurrentPosition(position)
        }

    private var bullets: ArrayList<ImageView> = arrayListOf()

    init {
        orientation = LinearLayout.HORIZONTAL

        // Attribute index 0 of the PageIndex styleable gives the page count and index 1 gives the
        // start position, both defaulting to 0. pageCount is set first so the position has bullets
        // to fill.
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PageIndex, 0, 0)

        try {
            pageCount = typedArray.getInt(0, 0)
            setCurrentPosition(typedArray.getInt(1, 0))
        } finally {
            // Recycling sits in finally so the array is released even if a setter throws.
            typedArray.recycle()
        }
    }

    private fun clearAll() {
        bullets = arrayListOf()
        removeAllViews()
        position = 0
    }

    /**
     * The old index is stroked again before the new one is stored and filled. For example, moving
     * from 0 to 2 with three bullets turns bullet 0 stroked and bullet 2 filled.
     */
    fun setCurrentPosition(position: Int) {
        clearPosition(this.position)
        this.position = position
        fillPosition(this.position)
    }

    private fun getPageIndex(): ImageView {
        val imageView = ImageView(context)
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_page_index_stroke))
        // The same dimension is used for width and height, so each bullet is square, with equal
        // margins on both sides.
        val height = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_size)
        val width = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_size)
        val layoutParams = LinearLayout.LayoutParams(width, height)
        layoutParams.leftMargin = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_margin)
        layoutParams.rightMargin = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_margin)
        imageView.layoutParams = layoutParams
        return imageView
    }

    private fun fillPosition(position: Int) {
        // With no bullets nothing is drawn. An index outside the list, including a negative one,
        // is caught and logged instead of crashing.
        if (bullets.isNotEmpty()) {
            try {
                bullets[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_page_index_fill))
            } catch (e: IndexOutOfBoundsException) {
                Log.e(PageIndex::class.simpleName, e.localizedMessage, e)
            }
        }
    }

    private fun clearPosition(position: Int) {
        if (bullets.isNotEmpty()) {
            try {
                bullets[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_page_index_stroke))
            } catch (e: IndexOutOfBoundsException) {
                Log.e(PageIndex::class.simpleName, e.localizedMessage, e)
            }
        }
    }
}
