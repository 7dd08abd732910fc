/*
 * A row of bullet images that marks one position as filled, plus a "next" control that forwards
 * clicks to onNextClick. Setting size rebuilds the bullets. Setting currentIndex moves the filled
 * mark and may hide the whole indicator on the last position. Indices outside the bullet list are
 * logged rather than thrown, so size should be set before currentIndex.
 */
package io.solmetia.core.widgets

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.solmetia.core.R
import kotlin.jvm.JvmOverloads

class IndexIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private val TAG = IndexIndicatorView::class.java.simpleName
    }

    var currentIndex = 0
        set(value) {
            // The old value is cleared before the field is overwritten, because the getter still
            // returns the previous index here.
            clearPosition(currentIndex)
            fillPosition(value)
            field = value
            // The hide check runs only on index changes, so a later change to
            // hideIndicatorOnLastIndex or size has no visible effect until currentIndex is set
            // again.
            hideBulletsIfNeeded(value)
        }

    var onNextClick: (() -> Unit)? = null

    var size = 0
        set(value) {
            field = value;
            // Each set replaces the bullets with size new ones, then adds them to the layout.
            addEmptyBullets(value);
        }

    var hideIndicatorOnLastIndex = true

    private val bullets: MutableList<ImageView> = mutableListOf()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_index_indicator_view, this,
                true)

        // A click does nothing while onNextClick is null.
        findViewById<TextView>(R.id.next).setOnClickListener {
            onNextClick?.invoke()
        }
    }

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
        val img = ImageView(context)
        img.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.index_indicator_empty))
        val height = context.resources.getDimensionPixelOffset(R.dimen.bullet_size)
        val width = context.resources.getDimensionPixelOffset(R.dimen.bullet_size)
        val param = LinearLayout.LayoutParams(width, height)
        param.leftMargin = context.resources.getDimensionPixelOffset(R.dimen.bullet_margin)
        param.rightMargin = context.resources.getDimensionPixelOffset(R.dimen.bullet_margin)
        img.layoutParams = param
        return img
    }

    /**
     * Existing bullets are removed from the container before the list is cleared, so repeated size
     * changes do not leave stale views behind.
     */
    private fun addEmptyBullets(size: Int) {
        bullets.forEach { findViewById<LinearLayout>(R.id.bulletsLayout).removeView(it) }
        bullets.clear()
        for (i in 0 until size) {
            bullets.add(createBullet())
        }

        for (bullet in bullets) {
            findViewById<LinearLayout>(R.id.bulletsLayout).addView(bullet)
        }

        // After every rebuild the first bullet is filled, whatever currentIndex holds.
        fillPosition(0)
    }

    private fun hideBulletsIfNeeded(position: Int) {
        var root = findViewById<FrameLayout>(R.id.root)
        // With size 3, position 2 and the flag true, 3 - 1 == 2, so the root becomes INVISIBLE and
        // keeps its space. Position 1 keeps it VISIBLE.
        root.visibility = if (size - 1 == position && hideIndicatorOnLastIndex) View.INVISIBLE else View.VISIBLE
    }
}
