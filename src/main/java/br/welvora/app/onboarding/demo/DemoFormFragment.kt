/*
 * Shows the demo request form, fades between a large and a small header as it scrolls, and sends
 * the entered lead through a RequestDemoPresenter created in onCreate. The presenter is subscribed
 * in onCreate and unsubscribed in onDestroy. sendLead reads every field, checks that none is empty
 * and hands a LeadInfoJson to the presenter, which reports back through setLoading,
 * onLeadSentSuccess or onLeadSentFailed. The seek bar progress indexes mCondoSizes and the spinner
 * position indexes the lead_roles array, so these lists must stay aligned with their controls.
 */
package br.welvora.app.onboarding.demo

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import br.welvora.app.R
import br.welvora.app.onboarding.OnboardingActivity
import br.welvora.app.rest.api.RequestDemoService
import br.welvora.app.rest.entities.LeadInfoJson
import br.welvora.app.widget.HintSpinnerAdapter

import io.solmetia.core.extensions.setTextFromHtml

class DemoFormFragment : Fragment(), RequestDemoContract.View {
    override lateinit var presenter: RequestDemoContract.Presenter
    /**
     * Labels for the size seek bar, indexed directly by its progress, so progress 0 gives up_to_50
     * and 4 gives more_than_300. The bar's maximum must not exceed the last index here.
     */
    internal var mCondoSizes: List<Int> = listOf(
            R.string.up_to_50,
            R.string.up_to_100,
            R.string.up_to_200,
            R.string.up_to_300,
            R.string.more_than_300)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter receives the service and this view, and is subscribed before any view
        // exists. onDestroy is where it is unsubscribed.
        presenter = RequestDemoPresenter(RequestDemoService.Factory.create(), this)
        presenter.subscribe()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_demo_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpRoleSpinner()

        getView()!!.findViewById<TextView>(R.id.title).setTextFromHtml(R.string.towns_want_free_demo)
        // The small header reuses the title text with a bold exclamation mark appended as HTML.
        getView()!!.findViewById<TextView>(R.id.headerTitleSmall).setTextFromHtml(
                getString(R.string.towns_want_free_demo) + "<b>!</b>")
        getView()!!.findViewById<TextView>(R.id.subtitle).setTextFromHtml(
                R.string.solmetia_request_demo_subtitle)

        getView()!!.findViewById<ImageView>(R.id.close).setOnClickListener({ close() })
        // Every scroll of the form recomputes the header alphas through setHeaderAlpha.
        getView()!!.findViewById<ScrollView>(R.id.scrollView).viewTreeObserver?.addOnScrollChangedListener(object : ViewTreeObserver.OnScrollChangedListener {
            override fun onScrollChanged() {
                setHeaderAlpha()
            }
        })

        getView()!!.findViewById<Button>(R.id.send).setOnClickListener({ sendLead() })

        // Preselects index 2, which is up_to_200. This runs before the listener below is attached,
        // so it does not update formHoaSizeLbl itself.
        getView()!!.findViewById<SeekBar>(R.id.formHoaSize).progress = 2
        getView()!!.findViewById<SeekBar>(R.id.formHoaSize).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress is used as an index into mCondoSizes to show the matching size label.
                getView()!!.findViewById<TextView>(R.id.formHoaSizeLbl)?.text = getString(mCondoSizes[progress])
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) { /* Not used. */ }
            override fun onStopTrackingTouch(seekBar: SeekBar) { /* Not used. */ }
        })

        // The form is forced to fill the available screen height.
        setFormHeight()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unsubscribe()
    }

    private fun setUpRoleSpinner() {
        // Role items are added first and the hint string last, so the hint comes after every entry
        // of lead_roles.
        val adapter = HintSpinnerAdapter(context!!, R.layout.solmetia_spinner_item)
        val roleItems = resources.getStringArray(R.array.lead_roles)

        adapter.addAll(roleItems.asList())
        adapter.add(getString(R.string.solmetia_demo_form_role_hint))
        adapter.setDropDownViewResource(R.layout.solmetia_spinner_dropdown_item)

        getView()!!.findViewById<Spinner>(R.id.formRole).adapter = adapter
        // Starts on position adapter.count, the same position the listener below treats as the
        // hint.
        getView()!!.findViewById<Spinner>(R.id.formRole).setSelection(adapter.count)

        getView()!!.findViewById<Spinner>(R.id.formRole)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Real roles get the grey text color. When the position equals adapter.count the item
            // is the hint, and the method returns early so the hint keeps its own styling.
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                val adapter = getView()!!.findViewById<Spinner>(R.id.formRole)?.adapter

                // The hint item keeps its own color.
                if (adapter != null && adapter.count == position) {
                    return
                }

                (view as TextView).setTextColor(ContextCompat.getColor(context!!, R.color.solmetia_battleship_grey)
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>) { }
        }
    }

    private fun close() {
        (activity as? OnboardingActivity)?.returnToMainScreen()
    }

    private fun setHeaderAlpha() {
        // Skips the update unless the fragment is attached, since views and resources are read
        // below.
        if (!isAdded) {
            return
        }

        val scroll = getView()!!.findViewById<ScrollView>(R.id.scrollView)?.scrollY?.toFloat()!!

        // The big header fades out and the small one fades in while scrolling over the toolbar height.
        val smallHeaderAlpha = toDps(scroll) / TOOLBAR_HEIGHT
        // Example: on a 480 dpi screen a scroll of 120 px is 40 dp, so the small header gets 40 /
        // 80 = 0.5 and the big one 1 - 0.5 = 0.5. At scroll 0 the big header is fully opaque and
        // the small one hidden.
        val bigHeaderAlpha = 1 - smallHeaderAlpha
        getView()!!.findViewById<TextView>(R.id.title).alpha = bigHeaderAlpha
        getView()!!.findViewById<TextView>(R.id.subtitle).alpha = bigHeaderAlpha
        getView()!!.findViewById<ImageView>(R.id.headerImageBig).alpha = bigHeaderAlpha
        getView()!!.findViewById<ImageView>(R.id.headerImageSmall).alpha = smallHeaderAlpha
        getView()!!.findViewById<TextView>(R.id.headerTitleSmall).alpha = smallHeaderAlpha
    }

    /**
     * Divides pixels by densityDpi / DENSITY_DEFAULT (160). For example, 300 px at 480 dpi is 300
     * / 3 = 100 dp.
     */
    private fun toDps(pixels: Float): Float {
        val dpi = resources.displayMetrics.densityDpi
        val ratioDpiToDpsMultiplier = dpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        return pixels / ratioDpiToDpsMultiplier
    }

    private fun setFormHeight() {
        val form = getView()!!.findViewById<LinearLayout>(R.id.form)
        val params = form.layoutParams as LinearLayout.LayoutParams
        val d = resources.displayMetrics
        // Height is the screen height minus the toolbar in pixels. A screen 1920 px tall at
        // density 3.0 gives 1920 - 240 = 1680.
        val h = d.heightPixels - (d.density * TOOLBAR_HEIGHT).toInt()
        params.height = h
        form.layoutParams = params
    }

    /**
     * Reads all six inputs and sends them only if each one is non-empty. Otherwise a long toast
     * shows the validation message and nothing reaches the presenter.
     */
    fun sendLead() {
        val name = getView()!!.findViewById<EditText>(R.id.formName).text.toString()
        val phone = getView()!!.findViewById<EditText>(R.id.formPhone).text.toString()
        val email = getView()!!.findViewById<EditText>(R.id.formEmail).text.toString()
        val hoaName = getView()!!.findViewById<EditText>(R.id.formHoaName).text.toString()
        // hoaSize is the string resource at the seek bar's current progress index in mCondoSizes.
        val hoaSize = resources.getString(mCondoSizes[getView()!!.findViewById<SeekBar>(R.id.formHoaSize)
                ?.progress!!])
        var role: String? = null
        try {
            val roles = resources.getStringArray(R.array.lead_roles)
            // Any spinner position outside lead_roles, such as the hint added after the roles,
            // throws here and leaves role null.
            role = roles[(getView()!!.findViewById<Spinner>(R.id.formRole)?.selectedItemPosition!!)]
        } catch (aioobe: ArrayIndexOutOfBoundsException) {
            // No problem, just the hint was selected and the variable of the role leads to become null.
            // The validation below will notice that we have a problem and will pop up an alert message.
        }

        if (name.isNotEmpty() && phone.isNotEmpty() && email.isNotEmpty() && hoaName.isNotEmpty() &&
                hoaSize.isNotEmpty() && !role.isNullOrEmpty()) {

            // Name, phone, email and HOA name go into nome, celular, email and empresa, while size
            // and role go through their setters.
            val lead = LeadInfoJson()
            lead.nome = name
            lead.celular = phone
            lead.email = email
            lead.empresa = hoaName
            lead.setCondoSize(hoaSize)
            lead.setRole(role)
            presenter.sendLead(lead)
        } else {
            Toast.makeText(activity, R.string.trustee_discussion_validation_message, Toast.LENGTH_LONG).show()
        }
    }

    override fun setLoading(active: Boolean) {
        // The send button is not clickable while active is true.
        getView()!!.findViewById<Button>(R.id.send).isEnabled = !active
    }

    override fun onLeadSentSuccess() {
        // The success snackbar stays until it is dismissed, and its OK action leaves the form for
        // the main screen.
        Snackbar.make(getView()!!.findViewById<LinearLayout>(R.id.form), R.string.success_lead_message,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.ok) { (activity as OnboardingActivity).returnToMainScreen() }
                .show()
    }

    override fun onLeadSentFailed(e: Throwable) {
        // On failure the lead is not resent: the try again action only moves focus to the send
        // button, and the user must tap it.
        Snackbar.make(getView()!!.findViewById<LinearLayout>(R.id.form), R.string.error_lead_message,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.try_again) { getView()!!.findViewById<Button>(R.id.send).requestFocus() }
                .show()
    }

    companion object {
        /**
         * Used in dp both as the header fade distance and, multiplied by density, as the height
         * taken off the form.
         */
        const val TOOLBAR_HEIGHT = 80f // dps
    }
}
