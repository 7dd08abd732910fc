/*
 * Lists voters in a RecyclerView. Each row is inflated from item_poll_vote_resident, and its
 * holder looks up the picture, name and description views once. bind then writes one vote's
 * picture URL, user and property into those views.
 */
package br.welvora.app.poll.result

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.poll.PollVoteJson
import io.solmetia.core.extensions.loadCircleImage

/**
 * Uses the given list as is, and its size is read on each getItemCount call.
 */
class VotersAdapter(val votes: MutableList<PollVoteJson>) : RecyclerView.Adapter<VotersAdapter.VoterViewHolder>() {

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VoterViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_poll_vote_resident, parent, false)
    return VoterViewHolder(view)
  }

  override fun getItemCount() = votes.size

  override fun onBindViewHolder(holder: VoterViewHolder, position: Int) {
    val vote = votes[position]

    holder.bind(vote)
  }

  inner class VoterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    lateinit var vote: PollVoteJson
    var picture: ImageView
    var name: TextView
    var description: TextView

    /**
     * The views are looked up once per holder, so bind can reuse them when the row is recycled.
     */
    init {
      picture = itemView.findViewById(R.id.userPicture)
      name = itemView.findViewById(R.id.name)
      description = itemView.findViewById(R.id.description)

      picture.apply {
        // Called with a null URL when the holder is created, before any vote is bound.
        loadCircleImage(itemView.context, null, true)
      }
    }

    fun bind(vote: PollVoteJson) {

      // Each bind sets all three views for the new vote, so a recycled row shows only the current
      // vote's data.
      this.vote = vote
      picture.apply {
        loadCircleImage(itemView.context, vote.voteSmallPictureUrl, true)
      }
      name.text = vote.voteUser
      description.text = vote.voteProperty
    }
  }
}
