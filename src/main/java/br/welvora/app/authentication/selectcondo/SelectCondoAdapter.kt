/*
 * Shows a list of condos in a RecyclerView, one row per condo with its name and an address line,
 * and passes a tapped row's condo to a callback. setCondos replaces the list and addCondos extends
 * it, and each one tells the view what changed.
 */
package br.welvora.app.authentication.selectcondo

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.welvora.app.R

import io.solmetia.core.data.CondoJson

class SelectCondoAdapter : RecyclerView.Adapter<SelectCondoAdapter.CondoViewHolder>() {

    /**
     * Set by the owner to receive the condo of a tapped row; while it is null, taps do nothing.
     */
    var onCondoSelected: ((CondoJson) -> Unit)? = null

    private var condos: MutableList<CondoJson> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CondoViewHolder {
        return CondoViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_condo, parent, false)
        )
    }

    override fun getItemCount(): Int = condos.size

    override fun onBindViewHolder(holder: CondoViewHolder, position: Int) {
        holder.bind(condos[position])
    }

    inner class CondoViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

        val name: TextView = itemView.findViewById(R.id.name)
        val address: TextView = itemView.findViewById(R.id.address)

        lateinit var condo: CondoJson

        fun bind(condo: CondoJson) {
            this.condo = condo

            name.text = condo.name

            // The street is shown only when it is non-blank: street "Rua A", city "X" and state
            // "Y" give "Rua A | X, Y", while a blank street gives just "X, Y".
            val shouldShowAddress =
                    condo.address?.street != null && condo.address?.street.isNullOrBlank().not()

            val addressTxt = if (shouldShowAddress) {
                "${condo.address?.street} | ${condo.getCityAndState()}"
            } else {
                condo.getCityAndState()
            }

            address.text = addressTxt

            itemView.setOnClickListener {
                onCondoSelected?.invoke(condo)
            }
        }

        private fun CondoJson.getCityAndState() = "${this.address?.city}, ${this.address?.state}"
    }

    /**
     * Replaces the whole list with a copy and redraws every row.
     */
    fun setCondos(condos: List<CondoJson>) {
        this.condos = condos.toMutableList()
        notifyDataSetChanged()
    }

    fun addCondos(condos: List<CondoJson>) {
        // The count is read before adding, so with 10 rows and 5 new condos, positions 10 to 14
        // are announced as inserted.
        val positionStart = itemCount
        this.condos.addAll(condos)
        notifyItemRangeInserted(positionStart, condos.size)
    }


}
