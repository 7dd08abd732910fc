/*
 * Shows residents in a RecyclerView and reports the tapped one to the callback given at
 * construction. setResidents replaces the whole list and rebinds every row. Each holder keeps the
 * resident it last bound, and its click listener, set once when the holder is created, reports
 * that resident.
 */
package br.welvora.app.widget.residentselector

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.loadCircleImage

/**
 * One row per resident (picture, name, units); tapping a row reports its resident.
 */
class ResidentSelectorAdapter(private val onResidentSelected: (UserDataJson) -> Unit) :
    RecyclerView.Adapter<ResidentSelectorAdapter.ResidentHolder>() {

    private var residents: List<UserDataJson> = emptyList()

    fun setResidents(residents: List<UserDataJson>) {
        this.residents = residents
        // The list is kept as given. Every row is rebound because no per-item change is worked
        // out.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResidentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_resident_selector, parent, false)
        return ResidentHolder(view)
    }

    override fun onBindViewHolder(holder: ResidentHolder, position: Int) {
        holder.bind(residents[position])
    }

    override fun getItemCount() = residents.size

    inner class ResidentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val picture: ImageView = itemView.findViewById(R.id.picture)
        private val name: TextView = itemView.findViewById(R.id.name)
        private val property: TextView = itemView.findViewById(R.id.property)
        /**
         * This is reassigned on every bind, so a recycled row reports the resident it shows now,
         * not the one it was created for.
         */
        private lateinit var resident: UserDataJson

        init {
            // The resident is read when the click happens, not when the listener is set.
            itemView.setOnClickListener { onResidentSelected(resident) }
        }

        fun bind(resident: UserDataJson) {
            this.resident = resident
            name.text = resident.toString()
            // Units are joined with joinToString's default ", ". For example, units "A 101" and "B
            // 202" give "A 101, B 202". A unit without fineDescription adds an empty entry, and a
            // resident with null properties gets empty text.
            property.text = resident.properties.orEmpty().joinToString { it.fineDescription ?: "" }
            picture.loadCircleImage(itemView.context, resident.pictureUrl, true)
        }
    }
}
