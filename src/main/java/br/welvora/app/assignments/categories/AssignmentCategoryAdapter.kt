/*
 * Shows each AssignmentStatus except PENDING as a row with its category title and icon, in enum
 * declaration order. The statuses list is built once per adapter; getItemCount and
 * onBindViewHolder both index into it, so a row's position is its index there. Tapping a row opens
 * CategoryAssignmentsActivity with that row's status in the "assignment_status" extra.
 */
package br.welvora.app.assignments.categories

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.assignments.AssignmentStatus
import br.welvora.app.assignments.list.CategoryAssignmentsActivity

class AssignmentCategoryAdapter : RecyclerView.Adapter<AssignmentCategoryAdapter.CategoryViewHolder>() {

    /**
     * Built once per adapter, so a status is never shown twice and PENDING never appears.
     */
    private val statuses = AssignmentStatus.values().filter { it != AssignmentStatus.PENDING }

    inner class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val status: TextView = itemView.findViewById(R.id.status)
        private val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
        /**
         * Set only by bind, so reading it before the first bind throws.
         */
        lateinit var assignmentStatus: AssignmentStatus

        fun bind(assignmentStatus: AssignmentStatus) {
            this.assignmentStatus = assignmentStatus
            status.text = itemView.context.getString(assignmentStatus.categoryTitle)
            statusIcon.setImageResource(assignmentStatus.icon)
            // Each bind replaces the listener, so a recycled holder always opens the status it was
            // last bound to.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, CategoryAssignmentsActivity::class.java)
                // An enum is Serializable, so this uses the Serializable overload; the receiving
                // activity must read the same key.
                intent.putExtra("assignment_status", assignmentStatus)
                itemView.context.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_assignment_status, parent, false)
        return CategoryViewHolder(view)
    }

    override fun getItemCount(): Int {
        return statuses.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(statuses[position])
    }
}
