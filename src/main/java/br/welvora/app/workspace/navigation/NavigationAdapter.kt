/*
 * Gives a ViewPager one fragment per section, each built by SectionFragmentFactory when
 * setFragments is called. The whole list is replaced and the pager is notified, so getItem,
 * getCount and getFragmentAt all read the latest list.
 */
package br.welvora.app.workspace.navigation

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import br.welvora.app.workspace.section.SectionFragmentFactory

import io.solmetia.core.data.Section

class NavigationAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
    /**
     * The list starts empty, so the pager has no pages until setFragments runs.
     */
    private var fragments = listOf<Fragment>()
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    fun setFragments(sections: List<Section>) {
        fragments = sections.map {
            SectionFragmentFactory.fromSection(it)
        }
        notifyDataSetChanged()
    }

    fun getFragmentAt(index: Int): Fragment {
        return fragments[index]
    }

    // Forces all pages to be recreated whenever the data set changes
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE;
    }

}
