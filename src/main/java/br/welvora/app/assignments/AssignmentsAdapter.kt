/*
 * Shows assignments in a RecyclerView, one row each. Setting the assignments list redraws all
 * rows. Each holder keeps the assignment it last bound, so tapping the row opens the detail screen
 * and tapping its comments area opens the comments screen, both receiving that assignment under
 * the "assignment" extra. Rows show the title, short due date, status icon and coloured label, and
 * public and reminder markers.
 */
package br.welvora.app.assignments

import android.content.Intent
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.assignments.comments.AssignmentCommentsActivity
import br.welvora.app.assignments.detail.AssignmentDetailActivity
import br.welvora.app.rest.entities.Assignment

import io.solmetia.core.util.short_

import java.util.ArrayList
import java.util.Date

class AssignmentsAdapter : RecyclerView.Adapter<AssignmentsAdapter.AssignmentViewHolder>() {
    var assignments: List<Assignment> = ArrayList()
        set(value) {
            // Replacing the whole list and calling notifyDataSetChanged rebinds every visible row;
            // there is no diffing or item animation.
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_assignment, parent, false)
        return AssignmentViewHolder(view)
    }

    override fun getItemCount(): Int = assignments.size

    override fun onBindViewHolder(holder: AssignmentViewHolder, position: Int) {
        holder.bind(assignments[position])
    }

    inner class AssignmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set in bind before any click can happen; listeners read it at click time, so after
         * recycling they use the assignment now shown.
         */
        lateinit var assignment: Assignment
        init {
            // Listeners are attached once per holder in init, not on each bind, so rebinding adds
            // no extra listeners.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, AssignmentDetailActivity::class.java)
                intent.putExtra("assignment", assignment)
                itemView.context.startActivity(intent)
            }
        }

        val title: TextView = itemView.findViewById(R.id.title)
        val date: TextView = itemView.findViewById(R.id.date)
        val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
        val status: TextView = itemView.findViewById(R.id.status)
        val comments: LinearLayout = itemView.findViewById(R.id.comments)
        val isPublic: ImageView = itemView.findViewById(R.id.isPublic)
        val reminderSet: ImageView = itemView.findViewById(R.id.reminderSet)

        /**
         * Kotlin runs initializers in textual order, so this block must stay below the comments
         * field or it would read an unassigned view.
         */
        init {
            comments.setOnClickListener {
                val intent = Intent(itemView.context, AssignmentCommentsActivity::class.java)
                intent.putExtra("assignment", assignment)
                itemView.context.startActivity(intent)
            }
        }

        fun bind(assignment: Assignment) {
            this.assignment = assignment
            title.text = assignment.title

            // dueDate is passed to Date as epoch milliseconds; a null due date sets null text,
            // which clears a recycled row's old date.
            date.text = assignment.dueDate?.let { Date(it).short_() }

            val status = assignment.getStatus()
            statusIcon.setImageResource(status.icon)
            this.status.text = itemView.context.getString(status.title)
            // LATE maps to orange, DONE to grey, and every other status, including PENDING and
            // FUTURE, to avocado.
            val color = when(status) {
                AssignmentStatus.LATE -> R.color.solmetia_orange
                AssignmentStatus.DONE -> R.color.solmetia_battleship_grey
                else -> R.color.solmetia_avocado
            }
            this.status.setTextColor(ResourcesCompat.getColor(itemView.context.resources, color, null))

            // Both markers set visibility in each branch so a recycled row never keeps the
            // previous item's state.
            isPublic.visibility = if (assignment.isPublic) View.VISIBLE else View.GONE
            reminderSet.visibility = if (assignment.reminderDate == null) View.GONE else View.VISIBLE
        }
    }
}
