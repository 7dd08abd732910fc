/*
 * Shows lobby authorizations, each paired with a flag saying whether it has been confirmed, and
 * lets the user share any unconfirmed one. AuthViewHolder labels each entry as service provider or
 * guest and dims it once confirmed. Share taps go out through onShareClick. confirm swaps in the
 * updated entry and redraws only its row.
 */
package br.welvora.app.lobby.newauth.share

import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.rest.entities.LobbyAuthJson

class ShareAuthorizationAdapter(
    private var authorizations: MutableList<Pair<LobbyAuthJson, Boolean>>
) : RecyclerView.Adapter<ShareAuthorizationAdapter.AuthViewHolder>() {

    /**
     * This is read when a row is tapped, not when it is bound, so it can be set after rows exist;
     * while it is null, share taps do nothing.
     */
    var onShareClick: ((LobbyAuthJson) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AuthViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_share_auth, parent, false)
        return AuthViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return authorizations.size
    }

    override fun onBindViewHolder(holder: AuthViewHolder, index: Int) {
        holder.bind(authorizations[index])
    }

    /**
     * The entry must already be in the list by id. It is replaced by the given object, marked
     * confirmed, so updated fields such as the name show as well.
     */
    fun confirm(auth: LobbyAuthJson) {
        val index = authorizations.indexOfFirst { auth.id == it.first.id }
        authorizations[index] = Pair(auth, true)
        notifyItemChanged(index)
    }

    inner class AuthViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val authType: TextView = itemView.findViewById(R.id.authType)
        val name: TextView = itemView.findViewById(R.id.name)
        val authTypeImage: ImageView = itemView.findViewById(R.id.authTypeImage)
        val share: Button = itemView.findViewById(R.id.share)
        val item: LinearLayout = itemView.findViewById(R.id.item)
        val confirm: ImageView = itemView.findViewById(R.id.confirm)
        /**
         * The layout's original styling is captured once, before any bind. A recycled row that
         * setConfirmed dimmed can then be restored when it shows an unconfirmed entry.
         */
        private val defaultAlpha = item.alpha
        private val defaultAuthTypeColors = authType.textColors
        private val defaultNameColors = name.textColors
        private val defaultShareVisibility = share.visibility
        private val defaultConfirmVisibility = confirm.visibility

        /**
         * This is set on every bind, and the share listener reads it when tapped, so a tap sends
         * the entry the row currently shows.
         */
        lateinit var authorization: LobbyAuthJson

        init {
            share.setOnClickListener {
                onShareClick?.invoke(authorization)
            }
        }

        private fun setConfirmed() {
            item.alpha = 0.3f
            authType.setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.solmetia_grey_300,
                    null
                )
            )
            name.setTextColor(
                ResourcesCompat.getColor(
                    itemView.resources,
                    R.color.solmetia_grey_300,
                    null
                )
            )
            share.visibility = View.GONE
            confirm.visibility = View.VISIBLE
        }

        fun bind(pair: Pair<LobbyAuthJson, Boolean>) {
            authorization = pair.first
            name.text = authorization.authName

            // The service flag picks both the label and the icon in the same branch, so the two
            // always match.
            if (authorization.service) {
                authType.text = itemView.context.getString(R.string.service_provider)
                authTypeImage.setBackgroundResource(R.drawable.ic_service_provider)
            } else {
                authType.text = itemView.context.getString(R.string.guest)
                authTypeImage.setBackgroundResource(R.drawable.ic_guest)
            }

            // Confirmed entries get the dimmed styling; others get the row's original styling back.
            if (pair.second) {
                setConfirmed()
            } else {
                item.alpha = defaultAlpha
                authType.setTextColor(defaultAuthTypeColors)
                name.setTextColor(defaultNameColors)
                share.visibility = defaultShareVisibility
                confirm.visibility = defaultConfirmVisibility
            }
        }
    }
}
