/*
 * Autocomplete field that creates its own presenter, loads units for a condoId on demand, shows
 * them as dropdown suggestions and remembers the one the user picks. loadUnits starts the
 * presenter's request, which calls back setLoading, showUnits or getUnitsFailed on the main
 * thread. Detaching from the window cancels any pending request.
 */
package br.welvora.app.widget.autocomplete

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.FrameLayout
import android.widget.ProgressBar
import br.welvora.app.R
import br.welvora.app.rest.api.UnitService
import io.solmetia.core.data.accounts.PublicUserPropertyJson

class UnitAutoCompleteView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), UnitAutoCompleteContract.View {

    var selectedUnit: PublicUserPropertyJson? = null

    override lateinit var presenter: UnitAutoCompleteContract.Presenter

    init {
        // Inflation must come first, because every findViewById below, including the one in
        // setLoading, looks up children of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_unit_auto_complete, this, true)
        presenter = UnitAutoCompletePresenter(UnitService.Factory.create(), this)
        presenter.subscribe()

        val unitsAutoCompleteTextView: AutoCompleteTextView = findViewById(R.id.units)

        // selectedUnit changes only when a suggestion is clicked, so it stays null until then.
        unitsAutoCompleteTextView.setOnItemClickListener { adapterView, _, pos, _ ->
            selectedUnit = adapterView.getItemAtPosition(pos) as PublicUserPropertyJson
        }
    }

    fun loadUnits(condoId: String) {
        presenter.getUnits(condoId)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        presenter.unsubscribe()
    }

    override fun setLoading(active: Boolean) {
        val progress: ProgressBar = findViewById(R.id.progress)
        progress.visibility = if (active) View.VISIBLE else View.GONE
    }

    override fun showUnits(units: List<PublicUserPropertyJson>) {
        val unitsAutoCompleteTextView: AutoCompleteTextView = findViewById(R.id.units)
        // Each call replaces the adapter, so the suggestions reflect only the latest result.
        // ArrayAdapter shows each unit through its toString.
        unitsAutoCompleteTextView.setAdapter(
            ArrayAdapter(
                context,
                android.R.layout.simple_dropdown_item_1line,
                units
            )
        )
    }

    override fun getUnitsFailed() {
        // Failures are currently ignored
    }
}
