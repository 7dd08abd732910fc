/*
 * Shows a row of page bullets, one of them filled, and forwards clicks on the next button to
 * onNextClick. Assigning size rebuilds the bullet views inside bulletsLayout and fills the first
 * one. Assigning currentIndex empties the previous bullet, fills the new one and may hide the
 * whole indicator. Set size before currentIndex, because an index with no bullet is only logged
 * and skipped.
 */
package br.welvora.app.widget.indexindicator

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import br.welvora.app.R
import kotlinx.android.synthetic.main.layout_index_indicator_view.view.*

class IndexIndicatorView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val bullets = mutableListOf<ImageView>()

    // The old value is still in field when it is cleared, so moving from 1 to 2 empties bullet 1
    // and fills bullet 2.
    var currentIndex = 0
        set(value) {
            clearPosition(field)
            fillPosition(value)
            field = value
            hideBulletsIfNeeded(value)
        }

    var onNextClick: (() -> Unit)? = null
    // Every assignment removes all bullets and creates value new empty ones, even when the size is
    // unchanged. It then fills bullet 0 whatever currentIndex holds.
    var size = 0
        set(value) {
            field = value
            addEmptyBullets(value)
        }
    var hideIndicatorOnLastIndex = true

    // An index outside the list, such as -1 or size, is logged rather than thrown. The same holds
    // in clearPosition.
    private fun fillPosition(position: Int) {
        try {
            bullets[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.index_indicator_filled))
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, e.localizedMessage, e)
        }
    }

    private fun clearPosition(position: Int) {
        try {
            bullets[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.index_indicator_empty))
        } catch (e: IndexOutOfBoundsException) {
            Log.e(TAG, e.localizedMessage, e)
        }
    }

    private fun createBullet(): ImageView {
        val bullet = ImageView(context)
        bullet.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.index_indicator_empty))
        // Width and height come from the same dimension, so each bullet is square.
        val bulletHeight = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_size)
        val bulletWidth = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_size)
        val params = LinearLayout.LayoutParams(bulletWidth, bulletHeight)
        params.leftMargin = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_margin)
        params.rightMargin = context.resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_margin)
        bullet.layoutParams = params

        return bullet
    }

    private fun addEmptyBullets(size: Int) {
        bullets.forEach { bullet -> bulletsLayout.removeView(bullet) }
        bullets.clear()
        for (i in 0 until size) {
            bullets.add(createBullet())
        }

        bullets.forEach { bullet ->
            bulletsLayout.addView(bullet)
        }

        fillPosition(0) // fill the first
    }

    private fun hideBulletsIfNeeded(position: Int) {
        // With size 4 and hideIndicatorOnLastIndex true, index 3 makes the root invisible.
        // INVISIBLE still keeps the space it takes in the layout.
        root.visibility = if (size - 1 == position && hideIndicatorOnLastIndex) View.INVISIBLE else View.VISIBLE
    }

    init { // only executed once when the view is created
        // Attaching to this view lets the synthetic next and bulletsLayout references resolve in
        // the lines below.
        LayoutInflater.from(context).inflate(R.layout.layout_index_indicator_view, this, true)
        next.setOnClickListener { onNextClick?.invoke() }
    }

    companion object {
        private val TAG = IndexIndicatorView::class.java.simpleName
    }
}
