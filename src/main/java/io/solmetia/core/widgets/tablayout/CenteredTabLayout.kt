/*
 * A horizontal tab strip that scrolls the selected tab to the middle of the screen. Each tab is
 * one fifth of the screen width, and addTabs puts a spacer two tabs wide on each side, so the
 * first and last tabs can also reach the center. Every selection goes through baseOnTabSelected: a
 * click, the initially selected Tab, or a ViewPager page change. That method scrolls, moves the
 * highlight and indicator colour, then calls onTabSelected. attachToViewPager reroutes clicks to
 * the pager, whose page listener then drives the selection.
 */
package io.solmetia.core.widgets.tablayout

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import io.solmetia.core.R
import kotlinx.android.synthetic.main.view_centered_tablayout.view.*

class CenteredTabLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0)
    : FrameLayout(context, attrs, defStyle) {


    private val screenWidth: Int
    private val tabSize: Int

    var onTabSelected: ((Int) -> Unit)? = null

    private var tabs: MutableList<TabView> = mutableListOf()

    init {
        val resources = context.getResources()
        screenWidth = resources.displayMetrics.widthPixels
        // For example, a 1080 px screen gives 216 px tabs and 432 px spacers.
        tabSize = screenWidth / 5

        inflate(context, R.layout.view_centered_tablayout, this)
        setTabIndicatorWidth()

    }

    // Calling this again replaces all tabs and spacers.
    fun addTabs(tabs: List<TabView.Tab>) {
        reset()

        // The first tab's centre lands at 432 + 108 = 540 on a 1080 px screen, which is mid-screen
        // with no scrolling.
        root.addView(FakeView(context, tabSize * 2))

        tabs.forEachIndexed { index, tab ->
            val tabView = tab
                    .toView(context, tabSize) { _onTabSelected(index) }
            this.tabs.add(tabView)

            root.addView(tabView)
            tabView.requestLayout()
        }

        root.addView(FakeView(context, tabSize * 2))

        //select first given selected tab
        tabs.indexOfFirst { it.selected }.takeIf { it != -1 }?.let {
            _onTabSelected(it)
        }
    }

    private var _onTabSelected: (Int) -> Unit = { baseOnTabSelected(it) }

    fun attachToViewPager(viewPager: ViewPager) {
        // If the pager is already on index, the tab is selected here directly. Otherwise setting
        // currentItem leaves selection to the page listener below.
        _onTabSelected = { index ->
            if (viewPager.currentItem != index) viewPager.currentItem = index
            else baseOnTabSelected(index)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {}

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {}

            override fun onPageSelected(index: Int) {
                baseOnTabSelected(index)
            }
        })
    }

    private fun baseOnTabSelected(index: Int) {
        scrollToTab(index)
        selectNewIndex(index)
        onTabSelected?.invoke(index)
    }

    // An out-of-range index clears the old selection, marks nothing and leaves the indicator
    // colour unchanged.
    private fun selectNewIndex(index: Int) {
        (tabs.firstOrNull { it.tabSelected })?.apply {
            this.tabSelected = false
        }
        tabs.getOrNull(index)?.apply {
            this.tabSelected = true
            this@CenteredTabLayout.selectedIndicator.setBackgroundColor(selectedColor)
        }
    }

    private fun scrollToTab(index: Int) {
        // Posting defers the read of left and width until the layout of newly added tabs has run.
        root.post {
            // For example, on a 1080 px screen tab 2 is child 3, with left 432 + 2*216 = 864. The
            // scroll is then 864 - 540 + 108 = 432, which puts its centre at 540.
            val view = root.getChildAt(index + 1) //ignore the first offset view

            if (view != null) {
                scroll.smoothScrollTo(view.left - screenWidth / 2 + view.width / 2, 0)
            } else {
                Log.e(CenteredTabLayout::class.java.simpleName, "Tab at $index doest not exist")
            }
        }
    }

    private fun reset() {
        tabs = mutableListOf()
        root.removeAllViews()
    }

    private fun setTabIndicatorWidth() {
        // The indicator is one tab wide, 5 px tall and placed bottom-centre.
        selectedIndicator.layoutParams = FrameLayout.LayoutParams(tabSize, 5)
                .apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
    }

    // A spacer that keeps the measured height from super but forces its width to size.
    private class FakeView @JvmOverloads constructor(
            context: Context,
            attrs: AttributeSet? = null,
            defStyle: Int = 0)
        : FrameLayout(context, attrs, defStyle) {

        private var size: Int = 0

        constructor(context: Context, size: Int) : this(context) {
            this.size = size
        }

        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            setMeasuredDimension(size, measuredHeight)
        }
    }
}
