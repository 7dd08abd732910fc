/*
 * Hosts a row of NavigationItemView children inside the inflated navigation container and tracks
 * which one is highlighted. loadSections rebuilds the children and selects the first one. A tap
 * maps the clicked view to its child index, passes that index to onItemSelected, and then restyles
 * the old and new items.
 */
package br.welvora.app.workspace.navigation

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import br.welvora.app.R

import io.solmetia.core.data.Section

import kotlinx.android.synthetic.main.view_navigation.view.*

class NavigationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    var onItemSelected: ((Int) -> Unit)? = null

    // This is the index of the highlighted child. setSelected reads it to unstyle the previous
    // item before storing the new index.
    private var selected = 0


    init {
        LinearLayout.inflate(context, R.layout.view_navigation, this)
    }

    private fun createItem(section: Section): NavigationItemView {
        return NavigationItemView(section, context).apply {
            onClick = { _, view ->
                val index = this@NavigationView.navigation.indexOfChild(view)
                onItemSelected?.let { it(index) }
                this@NavigationView.setSelected(index)
            }
        }
    }

    fun setSelected(index: Int) {
        style(selected, false)
        style(index, true)
        selected = index
    }

    private fun style(index: Int, selected: Boolean) {
        (navigation.getChildAt(index) as? NavigationItemView)?.let {
            it.style(selected)
        }
    }

    fun loadSections(sections: List<Section>) {
        navigation.removeAllViews()
        sections.forEach { navigation.addView(createItem(it)) }
        setSelected(0)
    }

}
