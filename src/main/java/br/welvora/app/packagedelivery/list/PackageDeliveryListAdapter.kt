/*
 * Shows a list of package deliveries as cards in a RecyclerView and reports which delivery the
 * user tapped. The adapter holds the current list: setPackages swaps in a whole new list and
 * redraws everything, and addPackages appends a page and tells the RecyclerView only about the new
 * rows. Each view holder looks up its child views once, fills them in bind with the delivery at
 * its position, and keeps that delivery so a card tap can hand it to onCardClick.
 */
package br.welvora.app.packagedelivery.list

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.entities.PackageDeliveryJson
import br.welvora.app.rest.entities.PackageDeliveryStatus
import br.welvora.app.util.DateFormatter

import java.util.ArrayList
import java.util.Date

class PackageDeliveryListAdapter(val onCardClick: (PackageDeliveryJson) -> Unit) :
    RecyclerView.Adapter<PackageDeliveryListAdapter.PackageDeliveryViewHolder>() {

    /**
     * setPackages stores the caller's list object itself, so later addPackages calls append into
     * that same list.
     */
    private var packages: MutableList<PackageDeliveryJson> = ArrayList()

    override fun onBindViewHolder(holder: PackageDeliveryViewHolder, position: Int) {
        holder.bind(packages[position])
    }

    override fun getItemCount() = packages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageDeliveryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_package_delivery, parent, false)
        return PackageDeliveryViewHolder(view)
    }

    fun setPackages(packages: MutableList<PackageDeliveryJson>) {
        this.packages = packages
        notifyDataSetChanged()
    }

    fun addPackages(packages: MutableList<PackageDeliveryJson>) {
        // The old size is the position of the first new row, e.g. 10 rows plus 5 new ones marks
        // positions 10 to 14 as inserted.
        val nextId = this.packages.size
        this.packages.addAll(packages)
        notifyItemRangeInserted(nextId, packages.size)
    }

    inner class PackageDeliveryViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var packageDeliveryJson : PackageDeliveryJson

        var card: CardView = itemView.findViewById(R.id.card)
        var date: TextView = itemView.findViewById(R.id.date)
        var to: TextView = itemView.findViewById(R.id.to)
        var location: TextView = itemView.findViewById(R.id.location)
        var trackId: TextView = itemView.findViewById(R.id.trackId)
        var carrier: TextView = itemView.findViewById(R.id.carrier)
        var actions: LinearLayout = itemView.findViewById(R.id.actions)
        var icon: ImageView = itemView.findViewById(R.id.icon)

        init {
            // The actions row is hidden on every card in this list.
            actions.visibility = View.GONE
            card.setOnClickListener {
                goToDetail()
            }
        }

        fun bind(packageDelivery: PackageDeliveryJson) {
            packageDeliveryJson = packageDelivery

            // creationDate is turned into a Date through its epoch-millisecond constructor; when
            // it is null, the date text is not set.
            packageDeliveryJson.creationDate?.let {
                val formatter = DateFormatter(itemView.context)
                date.text = formatter.getDayMonth(Date(it))
            }

            to.text = packageDeliveryJson.recipient.toString()
            location.text = packageDeliveryJson.location?.name ?: itemView.context.getString(R.string.not_informed)
            carrier.text = packageDeliveryJson.carrier?.name ?: itemView.context.getString(R.string.not_informed)
            // Both a null and a blank tracking id show the not-informed text.
            trackId.text = if (packageDeliveryJson.trackingId.isNullOrBlank())
                itemView.context.getString(R.string.not_informed)
            else
                packageDeliveryJson.trackingId

            // Only PICKED_UP and PENDING set an icon; any other status leaves the icon as it was.
            if (packageDeliveryJson.status == PackageDeliveryStatus.PICKED_UP)
                icon.setImageResource(R.drawable.ic_eye)
            else if (packageDeliveryJson.status == PackageDeliveryStatus.PENDING)
                icon.setImageResource(R.drawable.ic_truck)
        }

        /**
         * Passes the delivery from the latest bind; packageDeliveryJson is lateinit, so this
         * throws if bind has not run yet.
         */
        fun goToDetail() {
            onCardClick(packageDeliveryJson)
        }
    }
}
