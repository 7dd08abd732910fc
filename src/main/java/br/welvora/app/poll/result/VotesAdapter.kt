/*
 * Shows one row per poll option with its text, percentage and vote count, all inflated from a
 * single result layout. onBindViewHolder passes each option to its holder's bind, which stores it
 * in pollOption so the click handler can read it later. For admins, rows with at least one vote
 * open VoteDetailsActivity with the whole poll and the tapped option as extras.
 */
package br.welvora.app.poll.result

import android.content.Intent
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.poll.PollJson
import io.solmetia.core.data.poll.PollOptionJson

class VotesAdapter(val poll: PollJson, val isAdmin: Boolean) :
    RecyclerView.Adapter<VotesAdapter.VotesViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VotesViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // getItemViewType returns the layout id itself, so viewType can be inflated directly.
        val view = inflater.inflate(viewType, parent, false)
        return VotesViewHolder(view)
    }

    override fun getItemCount(): Int = poll.options.size

    override fun onBindViewHolder(holder: VotesViewHolder, position: Int) {
        val option = poll.options[position]
        holder.bind(option)
    }

    override fun getItemViewType(position: Int): Int = R.layout.item_poll_option_result

    inner class VotesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val option: TextView = itemView.findViewById(R.id.option)
        val percentage: TextView = itemView.findViewById(R.id.percentage)
        val voteCount: TextView = itemView.findViewById(R.id.voteCount)
        val arrow: ImageView = itemView.findViewById(R.id.arrow)

        lateinit var pollOption: PollOptionJson

        fun bind(pollOption: PollOptionJson) {
            this.pollOption = pollOption

            option.text = pollOption.text
            percentage.text = pollOption.percentage
            voteCount.text = " - ${pollOption.getVoteCountDescription(itemView.context)}"

            arrow.visibility = if (isAdmin) View.VISIBLE else View.GONE
            // Holders are recycled, so the listener and tint left by a previous option are cleared
            // before this option's state is applied.
            itemView.setOnClickListener(null)
            arrow.clearColorFilter()
            // Example: an admin row with 3 votes becomes clickable, while a row with 0 votes gets
            // a grey arrow. For non-admins that tint is never seen, because the arrow is GONE.
            if (isAdmin && pollOption.voteCount > 0) {
                itemView.setOnClickListener {
                    voteDetail()
                }
            } else if (pollOption.voteCount == 0) {
                // Options without votes get a greyed-out arrow
                arrow.setColorFilter(
                    ContextCompat.getColor(itemView.context, R.color.solmetia_grey_200),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }

        /**
         * Relies on bind having set pollOption first, which holds because the listener is only
         * attached inside bind.
         */
        private fun voteDetail() {
            val context = itemView.context
            val intent = Intent(context, VoteDetailsActivity::class.java)
            intent.putExtra("poll", poll)
            intent.putExtra("vote", pollOption)
            itemView.context.startActivity(intent)
        }
    }
}
