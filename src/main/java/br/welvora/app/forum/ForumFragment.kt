/*
 * Hosts the forum screen: it hands a new ForumListFragment to setFragment under container id ID
 * and forwards search, clear and category-filter requests to that list. The list is looked up
 * again on each call through the activity's fragment manager instead of being held in a field, so
 * forwarding does nothing while no ForumListFragment is found there. Creating a discussion goes
 * out to NewDiscussionActivity_ under request code ADD_TOPIC and returns through onActivityResult.
 */
package br.welvora.app.forum

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import br.welvora.app.R
import br.welvora.app.base.SearchableFragment
import br.welvora.app.discussion.NewDiscussionActivity_
import br.welvora.app.extensions.isAdmin
import br.welvora.app.extensions.setFragment
import br.welvora.app.forum.list.ForumListFragment
import io.solmetia.core.data.Feature

class ForumFragment : SearchableFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_forum, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this call the fragment's menu callbacks are not invoked, so neither the add item
        // nor the filter item would appear.
        setHasOptionsMenu(true)
        setFragment(ID, ForumListFragment())
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater?.inflate(R.menu.forum, menu)

        val item = menu?.findItem(R.id.add_discussion)
        // Only users for whom isAdmin reports the Discussion feature keep the add item; the null
        // check covers a menu that lacks it.
        if (!isAdmin(Feature.Discussion) && item != null) {
            item.isVisible = false
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.add_discussion) {
            startActivityForResult(Intent(context, NewDiscussionActivity_::class.java), ADD_TOPIC)
        } else if (item?.itemId == R.id.hopper){
            forumListFragment?.openCategoryFilter()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun handleQuery(query: String) {
        forumListFragment?.handleQuery(query)
    }

    override fun clearSearch() {
        forumListFragment?.clearSearch()
    }

    /**
     * Returns null when the container is empty or holds another fragment type, which turns the
     * forwarding calls above into no-ops.
     */
    private val forumListFragment : ForumListFragment?
        get() {
            val fragment = activity?.supportFragmentManager?.findFragmentById(ID)
            return if (fragment is ForumListFragment) fragment else null
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled creation leaves the list as it is; only RESULT_OK with request code
        // ADD_TOPIC triggers a refresh.
        if (requestCode == ADD_TOPIC && resultCode == Activity.RESULT_OK) {
            (getSearchableFragment(ID) as? ForumListFragment)?.refresh()
        }
    }

    companion object {
        const val ADD_TOPIC = 1

        const val ID : Int = R.id.forum_list
    }
}
