/*
 * Draws the page bullets and the next, skip and continue buttons under the banner pager. The owner
 * calls setBullets once with the page count, then sets currentPosition on each page change. Each
 * set moves the filled bullet from the old index to the new one and shows continue only on the
 * last page. Button taps pass through the two nullable callbacks, and both skip and continue go to
 * onFinishClick.
 */
package br.welvora.app.widget.imagebanners

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import br.welvora.app.R

class ImageBannersControlView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tag: String = ImageBannersControlView::class.java.simpleName
    private var bullets = arrayListOf<ImageView>()
    var onFinishClick: (() -> Unit)? = null
    var onNextClick: (() -> Unit)? = null
    // Example with three bullets: moving from 0 to 2 clears bullet 0, fills bullet 2, then shows
    // continue because 2 equals size minus 1. The field is stored before displayContinueButton
    // runs, because that method reads it.
    var currentPosition: Int = 0
        set(value) {
            clearPosition(field)
            fillPosition(value)
            field = value
            displayContinueButton()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_image_banners_control, this, true)
        setupListeners()
    }

    private fun setupListeners() {
        findViewById<Button>(R.id.buttonNext).setOnClickListener {
            onNextClick?.invoke()
        }

        findViewById<Button>(R.id.buttonContinue).setOnClickListener {
            onFinishClick?.invoke()
        }

        findViewById<Button>(R.id.buttonSkip).setOnClickListener {
            onFinishClick?.invoke()
        }
    }

    private fun fillPosition(position: Int) {
        try {
            // An index outside the bullets, such as any position set before setBullets, is only
            // logged, and the bar stays as it was.
            bullets[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.image_banner_page_index_filled))
        } catch (ex: IndexOutOfBoundsException) {
            Log.e(tag, ex.localizedMessage, ex)
        }
    }

    private fun clearPosition(position: Int) {
        try {
            bullets[position].setImageDrawable(ContextCompat.getDrawable(context, R.drawable.image_banner_page_index))
        } catch (ex: IndexOutOfBoundsException) {
            Log.e(tag, ex.localizedMessage, ex)
        }
    }

    private fun displayContinueButton() {
        // With zero bullets, size minus 1 is -1, so position 0 hides continue.
        if (currentPosition == bullets.size - 1) {
            findViewById<Button>(R.id.buttonContinue).visibility = VISIBLE
        } else {
            findViewById<Button>(R.id.buttonContinue).visibility = GONE
        }
    }

    private fun getPageIndex(): ImageView {
        val pageIndex = ImageView(context)
        pageIndex.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.image_banner_page_index))
        val dimensionHeight = resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_size)
        val dimensionWidth = resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_size)
        val params = LayoutParams(dimensionWidth, dimensionHeight)
        params.leftMargin = resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_margin)
        params.rightMargin = resources.getDimensionPixelOffset(R.dimen.image_banner_bullet_margin)
        pageIndex.layoutParams = params
        return pageIndex
    }

    // Fills bullet 0 to match the starting currentPosition of 0. A count of zero leaves no
    // bullets, and the failed fill is only logged.
    fun setBullets(count: Int) {
        repeat(count) {
            bullets.add(getPageIndex())
        }
        bullets.forEach { findViewById<LinearLayout>(R.id.pagesIndex).addView(it) }
        fillPosition(0)
        displayContinueButton()
    }
}
