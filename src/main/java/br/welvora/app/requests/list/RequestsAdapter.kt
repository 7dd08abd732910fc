/*
 * Shows requests in a RecyclerView, one row per Request, and opens a request's detail or comments
 * screen when the row is tapped. The adapter owns the list: assigning a new list redraws every
 * row, while addRequests appends and reports only the new range. Each view holder looks up its
 * views once and attaches its click listeners once. bind stores the row's current request so the
 * listeners pass whichever request the row shows when tapped.
 */
package br.welvora.app.requests.list

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.extensions.setDescriptionForTextView
import br.welvora.app.requests.RequestStatus
import br.welvora.app.requests.comments.RequestCommentsActivity
import br.welvora.app.requests.detail.RequestDetailActivity
import br.welvora.app.rest.entities.Request
import io.solmetia.core.data.Section
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.util.analytics.Tracker
import io.solmetia.core.util.short_
import java.util.Date

class RequestsAdapter : RecyclerView.Adapter<RequestsAdapter.RequestViewHolder>() {

	/**
	 * Assigning replaces the backing list and redraws all rows. The list is held as given, so
	 * changing it elsewhere without notifying leaves the view out of step.
	 */
	var requests: MutableList<Request> = arrayListOf()
		set(value) {
			field = value
			this.notifyDataSetChanged()
		}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder =
			RequestViewHolder(LayoutInflater.from(parent.context)
					.inflate(R.layout.item_request,
							parent, false))

	override fun getItemCount(): Int = requests.size

	override fun onBindViewHolder(holder: RequestViewHolder, index: Int) {
		holder.bind(requests[index])
	}

	fun addRequests(requests: List<Request>) {
		this.requests.addAll(requests)
		// The parameter shadows the property, hence this.requests. The start index is taken after
		// addAll: 10 existing rows plus 5 new gives size 15, so positions 10 to 14 are reported as
		// inserted.
		notifyItemRangeInserted(this.requests.size - requests.size, requests.size)
	}

	inner class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		val title: TextView = itemView.findViewById(R.id.title)
		val date: TextView = itemView.findViewById(R.id.date)
		val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
		val status: TextView = itemView.findViewById(R.id.status)
		val comments: LinearLayout = itemView.findViewById(R.id.comments)

		var userImage: ImageView = itemView.findViewById(R.id.userPicture)
		var name: TextView = itemView.findViewById(R.id.name)
		var description: TextView = itemView.findViewById(R.id.userDescription)
		var createdBy: LinearLayout = itemView.findViewById(R.id.createdBy)
		var createByDivider: View = itemView.findViewById(R.id.createByDivider)

		/**
		 * Assigned in bind; the click listeners read it, so a row must be bound before it can be
		 * tapped.
		 */
		lateinit var request: Request


		/**
		 * Listeners are set here rather than in bind because they read request at click time, so a
		 * recycled row opens the request it currently shows.
		 */
		init {
			this.itemView.setOnClickListener {
				Tracker.logEvent("drilldown", Tracker.feature(Section.TRUSTEE_DISCUSSION), "type" to "detail") //type: detail or list
				val intent = Intent(itemView.context, RequestDetailActivity::class.java)
				intent.putExtra("request", request)
				itemView.context.startActivity(intent)
			}
			this.comments.setOnClickListener {
				Tracker.logEvent("comments", Tracker.feature(Section.TRUSTEE_DISCUSSION), "type" to "list") //type: detail or list
				val intent = Intent(itemView.context, RequestCommentsActivity::class.java)
				intent.putExtra("request", request)
				itemView.context.startActivity(intent)
			}
		}

		fun bind(request: Request) {
			this.request = request
			this.title.text = request.title

			// The date is formatted only when a creation date is present.
			if (request.creationDate != null) {
				this.date.text = Date(request.creationDate!!).short_()
			}

			val user = request.createdInNameOf
			// Requests created in someone's name show that user's picture, name and description.
			// Otherwise the block and its divider are set to GONE, so they take no space.
			if (user != null) {
				this.userImage.loadCircleImage(itemView.context, user.pictureUrl, true)
				this.name.text = user.toString()
				user.setDescriptionForTextView(this.description)
				this.createdBy.visibility = View.VISIBLE
				this.createByDivider.visibility = View.VISIBLE
			} else {
				this.createdBy.visibility = View.GONE
				this.createByDivider.visibility = View.GONE
			}

			// Visibility depends on status, but the icon and label come from statusTechnicalName.
			// A request with a status must also carry a technical name whose RequestStatus has an
			// icon, or the !! throws.
			if (request.status != null) {
				val status = RequestStatus.fromValue(request.statusTechnicalName!!)
				this.statusIcon.setImageResource(status.icon!!)
				this.status.setText(status.tranlatedDisplayName)
				this.statusIcon.visibility = View.VISIBLE
				this.status.visibility = View.VISIBLE
			} else {
				this.statusIcon.visibility = View.GONE
				this.status.visibility = View.GONE
			}
		}

	}
}
