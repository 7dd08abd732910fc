/*
 * Shows a horizontally paging strip of account cards inside one recycler list row. bind installs a
 * FeedAccountsAdapter over the given AccountInfo list, and the adapter inflates a card per account
 * as the pager asks for it, filling in name, balance and a pay button. Tapping pay stores the
 * tapped account in the AccountContext singleton before starting PaymentsActivity_, so that
 * selection has to be set first.
 */
package br.welvora.app.feed

import android.content.Context
import android.content.Intent
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.payments.AccountContext
import br.welvora.app.payments.PaymentsActivity_
import io.solmetia.core.data.accounts.AccountInfo

class AccountsViewHolder(itemView :View): RecyclerView.ViewHolder(itemView) {
    val accounts: ViewPager = itemView.findViewById(R.id.accounts)

    fun bind(accounts : List<AccountInfo>) {
        // A new adapter is made on every bind, so a recycled row never keeps the accounts of the
        // row it showed before.
        this.accounts.adapter = FeedAccountsAdapter(itemView.context, accounts)

        // With clipping off, the side padding area is still drawn, so parts of the neighbouring
        // cards show beside the current one.
        this.accounts.clipToPadding = false
        this.accounts.setPadding(itemView.context.resources.getDimensionPixelOffset(R.dimen.default_content_space),
                0, itemView.context.resources.getDimensionPixelOffset(R.dimen.default_margin_sides), 0)

    }

    inner class FeedAccountsAdapter(val context: Context,
                                    var accounts : List<AccountInfo>) : PagerAdapter(){

        private val inflater : LayoutInflater = LayoutInflater.from(context)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layout = inflater.inflate(R.layout.item_feed_account, container, false) as ViewGroup
            val info = accounts[position]
            // Stays " - " when the account disallows inquiries; if info.account is null, the card
            // is added with only its layout defaults and no click handler.
            var balance = " - "
            info.account?.let { account ->
                // The balance is only shown when the account allows inquiries
                if (account.allowInquiry) {
                    balance = "\$ " + account.currentBalance
                }
                if (!account.allowPayment) {
                    layout.findViewById<Button>(R.id.pay).visibility = View.GONE
                }
                // Collapses each whitespace run to one space, so "Main \n  Account" is shown as
                // "Main Account".
                layout.findViewById<TextView>(R.id.accountName).text = Regex("\\s+").replace(account.accountName, " ")
                layout.findViewById<TextView>(R.id.balance).text = balance
                layout.findViewById<Button>(R.id.pay).setOnClickListener {
                    AccountContext.getInstance().setCurrentAccount(info)
                    val intent = Intent(context, PaymentsActivity_::class.java)
                    context.startActivity(intent)
                }
            }
            container.addView(layout)
            return layout
        }

        /**
         * instantiateItem returns the inflated view itself as the page key, so identity with that
         * view is the whole match.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View?)
        }

        override fun getCount(): Int {
            return accounts.size
        }
    }

}
