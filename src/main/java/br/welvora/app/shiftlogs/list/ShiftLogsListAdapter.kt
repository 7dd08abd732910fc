/*
 * Shows a list of shift log entries as cards in a RecyclerView and sends censor and attachment
 * clicks back to the caller through two callbacks. The adapter holds the entries and decides, for
 * each position, whether a day header is shown by comparing that entry's day with the next entry's
 * day. Each view holder reads the current user and condo once when it is created and uses them to
 * choose between the admin layout and the reduced censored layout. setShiftLogs replaces the whole
 * list, while addShiftLogs, addSingleShiftLog and censorLog change it in place and tell the
 * RecyclerView only which rows need to be drawn again.
 */
package br.welvora.app.shiftlogs.list

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.rest.entities.shiftlogs.ShiftLogsJson

import com.makeramen.roundedimageview.RoundedImageView
import com.squareup.picasso.Picasso

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ShiftLogsListAdapter(val onCensorClick: (String) -> Unit, val onAttachmentClick: (ShiftLogsJson) -> Unit) : RecyclerView.Adapter<ShiftLogsListAdapter.ShiftLogsViewHolder>() {
    /**
     * The entries in display order; position N here is row N on screen, and the header logic reads
     * the entry at N+1.
     */
    private var logs: MutableList<ShiftLogsJson> = mutableListOf()

    override fun onBindViewHolder(holder: ShiftLogsViewHolder, position: Int) {
        // The header flag is worked out again on every bind. For example, if rows 0 and 1 are on
        // one day and row 2 is on another, row 0 gets false, row 1 gets true and row 2 gets true
        // because it is last.
        holder.bind(logs[position], isFirstOfDate(position))
    }

    override fun getItemCount(): Int = logs.count()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShiftLogsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shift_logs, parent, false)
        return ShiftLogsViewHolder(view)
    }

    inner class ShiftLogsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var dateGroup: LinearLayout
        lateinit var dateLabel: TextView
        lateinit var cardView: CardView
        lateinit var userPicture: ImageView
        lateinit var createdByName: TextView
        lateinit var priorityTag: TextView
        lateinit var censorLog: Button
        lateinit var censoredIndicator: LinearLayout
        lateinit var separator: View
        lateinit var publishedIn: TextView
        lateinit var logContent: TextView
        lateinit var attDivider: View
        lateinit var attCard: CardView
        lateinit var attIcon: ImageView
        lateinit var attName: TextView
        lateinit var attSize: TextView
        lateinit var cardCensored: CardView
        lateinit var censoredDateLabel: TextView
        lateinit var log: ShiftLogsJson
        lateinit var date: Date
        lateinit var currentUser: UserDataJson
        lateinit var currentCondo: CondoJson
        /**
         * Both formatters take their patterns from string resources and use the device's default
         * locale and time zone.
         */
        private val fullDateFormat = SimpleDateFormat(itemView.context.getString(R.string.full_date_pattern))
        private val dateFormat = SimpleDateFormat(itemView.context.getString(R.string.date_pattern))

        init {
            // User and condo are captured once per holder, so a holder that is recycled keeps the
            // values it read when it was created.
            currentUser = UserContext.get(itemView.context).currentUser
            currentCondo = UserContext.get(itemView.context).currentCondo
            dateGroup = itemView.findViewById(R.id.dateGroup)
            dateLabel = itemView.findViewById(R.id.dateLabel)
            cardView = itemView.findViewById(R.id.logCard)
            userPicture = itemView.findViewById<RoundedImageView>(R.id.user_picture)
            createdByName = itemView.findViewById(R.id.createdBy)
            priorityTag = itemView.findViewById(R.id.priority)
            censorLog = itemView.findViewById(R.id.censorLog)
            censoredIndicator = itemView.findViewById(R.id.censoredIndicator)
            separator = itemView.findViewById(R.id.separator)
            publishedIn = itemView.findViewById(R.id.publishedIn)
            logContent = itemView.findViewById(R.id.logContent)
            attDivider = itemView.findViewById(R.id.attachmentSeparator)
            attCard = itemView.findViewById(R.id.attachmentCard)
            attIcon = itemView.findViewById(R.id.attachmentImg)
            attName = itemView.findViewById(R.id.attachmentName)
            attSize = itemView.findViewById(R.id.attachmentSize)
            cardCensored = itemView.findViewById(R.id.cardCensored)
            censoredDateLabel = itemView.findViewById(R.id.censoredDate)

            // These listeners read the lateinit log, so they depend on bind having run at least
            // once for this holder.
            censorLog.setOnClickListener { censorLog() }
            attCard.setOnClickListener { showAttachment() }
        }

        fun bind(log: ShiftLogsJson, firstOfDate: Boolean) {
            this.log = log
            // The !! on creationDate and censored make bind throw on an entry that has no date or
            // no censored flag.
            this.date = Date(this.log.creationDate!!)

            if (firstOfDate) {
                dateGroup.visibility = View.VISIBLE
                dateLabel.text = dateFormat.format(this.date)
            } else {
                dateGroup.visibility = View.GONE
            }

            // Non-admins see only the censored placeholder card for a censored entry, so the
            // return skips filling the author, text and attachment views, which are hidden anyway.
            // Admins fall through and see the full card in its censored colour.
            if(this.log.censored!!) {
                setUICensoredLog()
                if (!isAdmin()) {
                    return
                }
            } else {
                setUINotCensoredLog()
            }

            val userImageUrl = if(this.log.createdBy!!.pictureUrl?.startsWith("//") == true)
                this.log.createdBy!!.pictureUrl!!.replaceFirst("//".toRegex(),"http://")
            else this.log.createdBy!!.pictureUrl

            Picasso.with(this.itemView.context).load(userImageUrl).placeholder(R.drawable.creator_placeholder).into(userPicture)
            createdByName.text = "${ this.log.createdBy!!.first_name} ${this.log.createdBy!!.last_name}"
            priorityTag.text = getPriorityText()
            priorityTag.background = getPriorityTagDrawable()
            publishedIn.text = itemView.context.getString(R.string.published_in_, fullDateFormat.format(date))
            logContent.text = this.log.text

            // Set Attachment UI
            if (!this.log.attachments!!.isEmpty()) {
                // Only the first attachment is shown. Because holders are reused, both branches
                // must set visibility explicitly.
                attDivider.visibility = View.VISIBLE
                attCard.visibility = View.VISIBLE
                // The attachment card uses the same fixed colour as a censored log card and white
                // otherwise, so it matches its parent card.
                attCard.setCardBackgroundColor(
                        if (this.log.censored!!) Color.parseColor("#FFDFDFDF")
                        else ContextCompat.getColor(itemView.context, R.color.white))
                attIcon.setImageResource(this.log.attachments!![0].fileIcon)
                attName.text = this.log.attachments!![0].name
                attSize.text = this.log.attachments!![0].formattedSize
            } else {
                attDivider.visibility = View.GONE
                attCard.visibility = View.GONE
            }
        }

        private fun isAdmin(): Boolean = currentUser.hasClearance(Feature.ShiftLogs, Permission.ADMIN, currentCondo)

        /**
         * Only reports the id. This row changes only when the adapter's censorLog(ShiftLogsJson)
         * is called afterwards.
         */
        fun censorLog() {
            onCensorClick(this.log.id!!)
        }

        fun showAttachment() {
            onAttachmentClick(this.log)
        }

        /**
         * Every view that one branch shows, the other hides, so a recycled holder never keeps
         * state left over from an earlier entry.
         */
        private fun setUICensoredLog() {
            if (isAdmin()) {
                this.cardView.visibility = View.VISIBLE
                this.cardView.setCardBackgroundColor(Color.parseColor("#FFDFDFDF"))
                this.censorLog.visibility = View.GONE
                this.censoredIndicator.visibility = View.VISIBLE
                this.separator.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
                this.cardCensored.visibility = View.GONE
            } else {
                this.cardView.visibility = View.GONE
                this.cardCensored.visibility = View.VISIBLE
                this.censoredDateLabel.text = itemView.context.getString(R.string.separator_date, fullDateFormat.format(this.date))
            }
        }

        /**
         * Resets the censored-specific styling, since this holder may last have shown a censored
         * entry; the censor button appears only for admins.
         */
        private fun setUINotCensoredLog() {
            this.cardView.visibility = View.VISIBLE
            this.cardView.setCardBackgroundColor(ContextCompat.getColor(itemView.context, R.color.white))
            this.cardCensored.visibility = View.GONE
            this.censoredIndicator.visibility = View.GONE
            this.separator.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.solmetia_grey_100))
            if (isAdmin()) this.censorLog.visibility = View.VISIBLE else this.censorLog.visibility = View.GONE
        }

        /**
         * Any priority other than NORMAL, including null, is shown as high; getPriorityTagDrawable
         * uses the same test, so the label and the tag colour stay in agreement.
         */
        private fun getPriorityText(): String {
            return if (log.priority == ShiftLogsListFragment.LogPriority.NORMAL) itemView.context.getString(R.string.normal)
                    else itemView.context.getString(R.string.high)
        }

        private fun getPriorityTagDrawable(): Drawable? {
            return if (log.priority == ShiftLogsListFragment.LogPriority.NORMAL) ContextCompat.getDrawable(itemView.context, R.drawable.priority_tag_normal)
                    else ContextCompat.getDrawable(itemView.context, R.drawable.priority_tag_high)
        }
    }

    fun setShiftLogs(shiftLogs: List<ShiftLogsJson>) {
        // The incoming list is copied, so later in-place additions do not change the caller's
        // list; a full refresh follows.
        logs = shiftLogs.toMutableList()
        notifyDataSetChanged()
    }

    fun addShiftLogs(shiftLogs: List<ShiftLogsJson>) {
        // The count is taken before adding. For example, with 5 existing entries and 3 new ones,
        // rows 5 to 7 are reported as inserted and row 4 is rebound.
        val lastSize = getItemCount()
        logs.addAll(shiftLogs)
        notifyItemRangeInserted(lastSize, shiftLogs.count())
        // The old last log now has a following log, so its date header is recomputed.
        if (lastSize > 0) notifyItemChanged(lastSize - 1)
    }

    fun addSingleShiftLog(shiftLog: ShiftLogsJson) {
        // No other row needs rebinding: the old first entry's header depends only on the entry
        // after it, which is unchanged. On an empty list the new entry is last and gets a header.
        logs.add(0, shiftLog)
        notifyItemInserted(0)
    }

    fun censorLog(shiftLog: ShiftLogsJson) {
        // Matches by id and then changes the stored object in place, so any other reference to
        // that same object also sees censored set to true.
        val log = logs.find { it.id == shiftLog.id }
        val index = logs.indexOfFirst { it == log }
        log?.censored = true
        notifyItemChanged(index)
    }

    // The date header is shown when the following log falls on a different day
    private fun isFirstOfDate(position: Int): Boolean {
        // The last row has no following entry to compare with, so it always shows a header.
        if (position == getItemCount()-1) return true

        val currDateCal = Calendar.getInstance()
        val nextDateCal = Calendar.getInstance()
        currDateCal.time = Date(logs[position].creationDate!!)
        nextDateCal.time = Date(logs[position+1].creationDate!!)
        // Calendar uses the default time zone, and two entries are on the same day only when both
        // year and day-of-year match. Day 45 of one year and day 45 of the next year therefore
        // still count as different days.
        return !(currDateCal.get(Calendar.YEAR) == nextDateCal.get(Calendar.YEAR) && currDateCal.get(Calendar.DAY_OF_YEAR) == nextDateCal.get(Calendar.DAY_OF_YEAR))
    }
}
