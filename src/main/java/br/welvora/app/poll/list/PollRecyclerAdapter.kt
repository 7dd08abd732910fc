/*
 * Shows polls in a RecyclerView as one poll_list_item row per PollJson, with the question,
 * creator, start-until-end time and a closed tag. getItemViewType returns the layout resource id,
 * and onCreateViewHolder inflates that id directly. The list is replaced with setPolls or grown
 * with add. Row clicks go to an optional listener along with the row's poll.
 */
package br.welvora.app.poll.list

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.welvora.app.R
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollStateEnum
import io.solmetia.core.util.short_
import java.util.Date

class PollRecyclerAdapter(internal var items: MutableList<PollJson>,
                          private val userContext: UserContext,
                          private val pollState: PollStateEnum)
    : RecyclerView.Adapter<PollRecyclerAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and clicks do nothing until then.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(viewType, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }


    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later add calls change that list too.
     * notifyDataSetChanged redraws every row.
     */
    fun setPolls(polls: MutableList<PollJson>){
        items = polls
        notifyDataSetChanged()
    }

    /**
     * Sorting needs PollJson to be Comparable. The index is looked up after sorting so the insert
     * lands at the sorted place. For example, adding b to [a, c], where b sorts between them,
     * notifies position 1.
     */
    fun add(pollJson: PollJson){
        items.add(pollJson)
        items.sort()
        notifyItemInserted(items.indexOf(pollJson))
    }

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int, pollJson: PollJson)
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    /**
     * True while the current time is still before the poll's start date.
     */
    protected fun isFuturePoll(pollJson: PollJson): Boolean {
        return Date().before(pollJson.start)
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.poll_list_item
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var question: TextView
        var createdBy: TextView
        var votingTimeFrame: TextView
        var closedTag: TextView
        /**
         * Set by bind before the row is shown, so onClick reports the poll currently drawn in this
         * row.
         */
        lateinit var poll: PollJson

        init {
            question = itemView.findViewById(R.id.question)
            createdBy = itemView.findViewById(R.id.createdBy)
            votingTimeFrame = itemView.findViewById(R.id.votingTimeFrame)
            closedTag = itemView.findViewById(R.id.closedTag)
            itemView.setOnClickListener(this)
        }

        fun bind(poll: PollJson) {
            this.poll = poll
            question.text = poll.question
            createdBy.text = poll.createdBy.toString()

            val votingTime = poll.start.short_() + " " +
                    itemView.context.getString(R.string.until) + " " + poll.end.short_()
            votingTimeFrame.text = votingTime
            if(poll.closed){
                closedTag.visibility = View.VISIBLE
            }else closedTag.visibility = View.GONE
        }

        override fun onClick(view: View) {
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(view, adapterPosition, poll)
            }
        }
    }
}
