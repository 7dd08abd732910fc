/*
 * Inflates the category list layout and, once the view exists, gives its RecyclerView a vertical
 * list layout and the category adapter. newInstance takes no arguments, so the fragment needs no
 * state from its caller.
 */
package br.welvora.app.assignments.categories

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.welvora.app.R

/**
 * The assignment statuses as a list; a tap opens that status's assignments.
 */
class AssignmentCategoryListFragment : Fragment() {

    companion object {
        fun newInstance(): AssignmentCategoryListFragment = AssignmentCategoryListFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_assignment_categories, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val categories = view.findViewById<RecyclerView>(R.id.categories)
        categories.layoutManager = LinearLayoutManager(context)
        // The adapter is built without data or callbacks, so what the list shows is up to
        // AssignmentCategoryAdapter itself.
        categories.adapter = AssignmentCategoryAdapter()
    }
}
