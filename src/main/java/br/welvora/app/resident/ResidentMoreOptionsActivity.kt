/*
 * Hosts one list screen about a resident, chosen by a MoreOptions value passed in the launching
 * intent. onCreate reads the option and the resident from the extras, then calls setUpFragment.
 * setUpFragment fills the header with the resident's name and picture and adds the fragment built
 * by getFragment, which receives the resident id. A missing option or resident, or an option with
 * no fragment, makes getFragment throw, and setUpFragment then closes the activity.
 */
package br.welvora.app.resident

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.accounts.AccountListFragment_
import br.welvora.app.requests.list.RequestListFragment
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.loadCircleImage
import io.solmetia.core.util.getFragment
import io.solmetia.core.util.Fragments

open class ResidentMoreOptionsActivity : AppCompatActivity() {

	/**
	 * Each option carries a string resource id for its title. RESERVATIONS has no header text in
	 * getHeaderTitle and no branch in getFragment.
	 */
	enum class MoreOptions(val title : Int) {
		TICKETS(R.string.trustee_discussion_title),
		MESSAGES(R.string.resident_discussion_title),
		RESERVATIONS(R.string.title_calendar),
		ACCOUNTS(R.string.accounts),
	}

	companion object {
		/**
		 * Keys of the intent extras read in onCreate.
		 */
		const val RESIDENT = "resident"
		const val OPTION = "option"
	}

	private val toolbar : Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

	var option : MoreOptions? = null
	var resident : UserDataJson? = null

	// An option without a header gets an empty one, and setUpFragment then closes the screen.
	fun getHeaderTitle(): String = when(option){
		MoreOptions.TICKETS -> getString(R.string.residents_tickets)
		MoreOptions.MESSAGES -> getString(R.string.residents_messages)
		MoreOptions.ACCOUNTS -> getString(R.string.residents_accounts)
		else -> ""
	}

	fun getFragment() : Fragment {
		// Both checks throw UnsupportedOperationException, the only type setUpFragment catches.
		if (option == null || resident == null) {
			throw UnsupportedOperationException("Option is null")
		}
		val fragment = when(option){
			MoreOptions.TICKETS -> RequestListFragment()
			MoreOptions.MESSAGES -> getFragment(Fragments.MessageList)
			MoreOptions.ACCOUNTS -> AccountListFragment_()
			else -> throw UnsupportedOperationException("Section has no fragment to return")
		}

		val bundle = Bundle()
		// Every fragment receives the resident id under "resident", the same string as RESIDENT.
		bundle.putString("resident", resident!!.id)
		fragment.arguments = bundle
		return fragment
	}

	fun setUpFragment() {
		if (resident != null) {
			// The header string is used as a format pattern, with the resident's first name as its
			// argument.
			this.findViewById<TextView>(R.id.name).text = String.format(getHeaderTitle(),resident!!.first_name)
			this.findViewById<ImageView>(R.id.userPicture).loadCircleImage(this, resident!!.pictureUrl, true)
		}
		// A recreated activity keeps the fragment it restored.
		if (supportFragmentManager.findFragmentById(R.id.container) != null) return
		// The header is filled before this point, so it is set even when the screen then closes.
		try {
			supportFragmentManager.beginTransaction().apply {
				add(R.id.container, getFragment())
			}.commit()
		} catch (e: UnsupportedOperationException) {
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_resident_more_options)
		setSupportActionBar(toolbar)
		supportActionBar?.apply {
			setHomeButtonEnabled(true)
			setDisplayHomeAsUpEnabled(true)
			setDisplayShowTitleEnabled(false)
		}
		intent.apply {
			// The option extra is required, because the non-null cast fails when it is absent. A
			// missing resident instead leads getFragment to throw, and the screen closes.
			option = extras.getSerializable(OPTION) as MoreOptions
			resident = extras.getParcelable(RESIDENT)
		}

		setUpFragment()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			// Up closes this screen instead of navigating to a declared parent.
			android.R.id.home -> {
				finish()
				true
			}
			else -> {
				super.onOptionsItemSelected(item)
			}
		}
	}
}
