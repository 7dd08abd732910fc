/*
 * Shows one row per category with its name and, behind a lock icon, the names of the groups that
 * hold admin permission on it. setCategories replaces the list and redraws every row. Each
 * ViewHolder binds a category and keeps it for its click handlers. Tapping a row opens the
 * filtered request list for that category. Expanding the groups panel and drilling down both log
 * tracker events.
 */
package br.welvora.app.requests.categories

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.entities.discussion.trustee.category.Category

import io.solmetia.core.data.Permission
import io.solmetia.core.data.Section
import io.solmetia.core.util.analytics.Tracker

class RequestCategoryAdapter : RecyclerView.Adapter<RequestCategoryAdapter.ViewHolder>() {

    private var categories: List<Category> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_request_category, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    fun setCategories(categories: List<Category>) {
        this.categories = categories
        notifyDataSetChanged()
    }

    /**
     * Click listeners are set once per holder in init and read the category field, so they always
     * act on whichever category was bound last.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var categoryLabel: TextView = itemView.findViewById(R.id.categoryLabel)
        var groupInfo: ConstraintLayout = itemView.findViewById(R.id.groups_info)
        var seeGroups: ImageView = itemView.findViewById(R.id.see_groups)
        var groups: TextView = itemView.findViewById(R.id.groups)
        var groupsHeader: TextView = itemView.findViewById(R.id.groups_header)
        var lockIconLayout: LinearLayout = itemView.findViewById(R.id.lock_icon_layout)
        var category: Category? = null

        init {
            itemView.setOnClickListener {
                Tracker.logEvent("drilldown", Tracker.feature(Section.TRUSTEE_DISCUSSION), "type" to "category")
                val intent = Intent(itemView.context, FilteredRequestListActivity::class.java)
                intent.putExtra("category", category)
                itemView.context.startActivity(intent)
            }
            // The header text never changes, so it is set once when the holder is created rather
            // than on every bind.
            groupsHeader.setText(R.string.managed_by_groups)
            // Toggles the panel listing the groups that manage this category
            lockIconLayout.setOnClickListener {
                if (groupInfo.visibility == View.VISIBLE) {
                    groupInfo.visibility = View.GONE
                } else {
                    groupInfo.visibility = View.VISIBLE
                    // Only expanding the panel is logged; collapsing it is not.
                    track()
                }
            }
        }

        fun bind(category: Category) {
            this.category = category
            categoryLabel.text = category.name
            // Holders are recycled, so the panel is collapsed on every bind; otherwise a row could
            // appear already expanded from the category it held before.
            groupInfo.visibility = View.GONE

            val builder = StringBuilder()
            val groupPermissions = category.userGroupPermissions
            // A null permission list hides the lock and shows the "none" text. A non-null list
            // with no ADMIN entries leaves the lock visible and the groups text empty.
            if (groupPermissions != null) {
                lockIconLayout.visibility = View.VISIBLE
                val iterator = groupPermissions.iterator()
                while (iterator.hasNext()) {
                    val userGroupPermission = iterator.next()
                    if (userGroupPermission.permission === Permission.ADMIN) {
                        // A newline goes before each name after the first, so admins A and B give
                        // A, a newline, then B, with no trailing newline.
                        if (builder.isNotEmpty()) {
                            builder.append("\n")
                        }
                        builder.append(userGroupPermission.userGroup.name)
                    }
                }
            } else {
                lockIconLayout.visibility = View.GONE
                builder.append(itemView.context.getString(R.string.none))
            }
            groups.text = builder
        }

        private fun track() {
            Tracker.logEvent("category_expand", Tracker.feature(Section.TRUSTEE_DISCUSSION))
        }
    }
}
