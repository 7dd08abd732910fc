/*
 * Shows a full-screen picker dialog that lists the current condo's residents and lets the user
 * narrow them with a search box. After the view is created, the fragment injects its view model
 * for the condo, sets up the list adapter and observes the view model's residents, loading and
 * error data. The fetch itself starts only once the dialog is shown. Typing updates the view
 * model's query, and the filtered result comes back through the same residents observer. Tapping a
 * resident passes it to onResidentSelected and then dismisses the dialog.
 */
package br.welvora.app.widget.residentselector

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import br.welvora.app.R
import br.welvora.app.widget.residentselector.di.inject

import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.defaultSpacing
import io.solmetia.core.extensions.onTextChanged

import javax.inject.Inject

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator
import kotlinx.android.synthetic.main.dialog_resident_selector.*

class ResidentSelectorDialogFragment : DialogFragment() {
    @Inject
    internal lateinit var viewModel: ResidentSelectorViewModel
    private lateinit var adapter: ResidentSelectorAdapter

    var onResidentSelected: ((UserDataJson) -> Unit)? = null

    // Applying the style in the initializer makes it take effect before the framework builds the
    // dialog in onCreateDialog.
    init {
        setStyle(STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setWindowAnimations(R.style.DialogFragmentPicker)

        // Loading starts when the dialog is shown rather than when it is created; by then
        // onViewCreated has injected the view model.
        dialog.setOnShowListener { viewModel.fetch() }

        return dialog
    }

    override fun onStart() {
        super.onStart()

        dialog?.let { dialog ->
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // The window is stretched in onStart, after the dialog's content is set, so the picker
            // fills the screen in both directions.
            dialog.window!!.setLayout(width, height)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.dialog_resident_selector, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val condoId = UserContext.get(context).getCurrentCondo().id

        // Injection happens only when the current condo has an id, and the condo id becomes the
        // view model's fetch target.
        condoId?.let {
            inject(it, this)
        }

        adapter = ResidentSelectorAdapter { resident ->
            onResidentSelected?.invoke(resident)
            dismiss()
        }

        residents.layoutManager = LinearLayoutManager(context)
        residents.defaultSpacing()
        residents.itemAnimator = SlideInUpAnimator()
        residents.adapter = adapter

        viewModel.residents.observe(this, Observer { residents ->
            if (residents == null || residents.isEmpty()) {
                emptyState.visibility = View.VISIBLE
                // The qualified this is needed because the lambda parameter named residents
                // shadows the synthetic list view.
                this@ResidentSelectorDialogFragment.residents.visibility = View.GONE
            } else {
                adapter.setResidents(residents)

                errorState.visibility = View.GONE
                emptyState.visibility = View.GONE
                this@ResidentSelectorDialogFragment.residents.visibility = View.VISIBLE
            }
        })

        viewModel.loading.observe(this, Observer { loading ->
            loading?.let {
                progress.visibility = if (it) View.VISIBLE else View.GONE
            }
        })

        // The emitted value, a string resource id, is ignored; any error just hides the list and
        // shows the error view.
        viewModel.error.observe(this, Observer {
            residents.visibility = View.GONE
            errorState.visibility = View.VISIBLE
        })

        searchResident.onTextChanged(onTextChanged = {
            viewModel.query = it.toString()
        })

        startSearch.setOnClickListener {
            searchResident.requestFocus()
        }
    }
}
