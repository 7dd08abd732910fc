/*
 * Shows UserDataJson records as resident_item cards in a RecyclerView. setResidents and
 * addResidents fill the backing list, onBindViewHolder passes each entry to ResidentHolder.bind,
 * which sets the picture, full name, description and a manager label tied to the current condo's
 * default manager group. Taps go to onClick.
 */
package br.welvora.app.resident.list

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.extensions.isUserInGroup
import br.welvora.app.extensions.setDescriptionForTextView

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.loadCircleImage

class ResidentsListAdapter: RecyclerView.Adapter<ResidentsListAdapter.ResidentHolder>() {

    interface OnResidentClickListener {
        /**
         * Receives the tapped holder's user, which is null if that holder was never bound, plus
         * the picture, name and card views of that row.
         */
        fun onClick(user: UserDataJson?, vararg sharedViews: View)
    }

    private var residents: MutableList<UserDataJson> = ArrayList()
    var onClick: OnResidentClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResidentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.resident_item, parent, false)
        return ResidentHolder(view)
    }

    override fun onBindViewHolder(holder: ResidentHolder, position: Int) {
        holder.bind(residents[position])
    }

    override fun getItemCount() = residents.size

    fun addResidents(newResidents: List<UserDataJson>) {
        // The old size is taken before addAll so the reported range starts at the former end: with
        // 10 rows and 5 new ones, rows 10 to 14 are reported as inserted.
        val size = residents.size
        residents.addAll(newResidents)
        notifyItemRangeInserted(size, newResidents.size)
    }

    fun setResidents(newResidents: MutableList<UserDataJson>) {
        // Keeps the caller's list itself, so a later addResidents appends into that same list.
        residents = newResidents
        notifyDataSetChanged()
    }

    inner class ResidentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var user: UserDataJson? = null
        internal var userImage: ImageView = itemView.findViewById(R.id.userPicture)
        internal var name: TextView = itemView.findViewById(R.id.name)
        internal var description: TextView = itemView.findViewById(R.id.description)
        internal var card: CardView = itemView.findViewById(R.id.card)
        internal var manager: TextView = itemView.findViewById(R.id.manager)
        internal var context: Context

        init {
            context = itemView.context
            // Set once per holder. user and onClick are read at tap time, so the listener follows
            // rebinding and any later change to onClick.
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onClick?.onClick(user, userImage, name, card)
                }
            })
            userImage.loadCircleImage(context, null, true)
        }

        fun bind(user: UserDataJson) {

            this.user = user

            this.user?.let { user ->
                userImage.loadCircleImage(context, user.pictureUrl, true)
                name.text = String.format("%s %s", user.first_name, user.last_name)
                user.setDescriptionForTextView(description)

                val userContext = UserContext.get(context)

                // Both branches set visibility because holders are recycled. Dropping either
                // branch would leave the label as it was for a previously bound resident.
                if (!user.isUserInGroup(userContext.currentCondo.defaultManagerGroup)) {
                    manager.visibility = View.GONE
                } else {
                    manager.visibility = View.VISIBLE
                }
            }
        }
    }
}
