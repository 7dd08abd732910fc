/*
 * Keeps the full resident list for one condo and publishes a filtered view of it as LiveData,
 * along with loading and error signals. fetch loads residents through the repository on a
 * main-thread coroutine, sorts them by first name and assigns originalResidents. Both that setter
 * and the query setter recompute the published list, so the filter follows whichever of the two
 * changed last.
 */
package br.welvora.app.widget.residentselector

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import br.welvora.app.R
import br.welvora.app.extensions.propertiesToString

import io.solmetia.core.data.UserDataJson

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ResidentSelectorViewModel @Inject constructor(
    private val repository: ResidentSelectorRepository,
    private val condoId: String): ViewModel() {

    /**
     * Assigning also publishes the list, filtered by the current query when one is set.
     */
    private var originalResidents = listOf<UserDataJson>()
        set(value) {
            field = value

            val current = query
            // For example, if the query "Ana" is already set, a freshly fetched list is filtered
            // by "ana" at once instead of being shown whole.
            _residents.value = if (current != null && current.isNotEmpty()) filter(current.toLowerCase()) else value
        }

    var query: String? = null
        set(value) {
            field = value

            // A null or empty query clears the filter and republishes the full list.
            if (value != null && value.isNotEmpty()) {
                _residents.value = filter(value.toLowerCase())
            } else {
                _residents.value = originalResidents
            }
        }

    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> get() = _loading

    private val _error = MutableLiveData<Int>()
    val error: LiveData<Int> get() = _error

    private val _residents = MutableLiveData<List<UserDataJson>>()
    val residents: LiveData<List<UserDataJson>> get() = _residents

    private val parentJob = Job()
    /**
     * The Main dispatcher lets the coroutine assign LiveData values directly.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    private fun filter(query: String): List<UserDataJson> {
        return originalResidents.filter {
            // A resident matches when the lowercased query appears in its lowercased string form
            // or in its lowercased properties string.
            val inUser = it.toString().toLowerCase().contains(query)
            val inProperties = it.propertiesToString().toLowerCase().contains(query)

            return@filter inUser || inProperties
        }
    }

    fun fetch() {
        _loading.value = true

        scope.launch {
            try {
                val residents = repository.fetchResidents(condoId = condoId)

                originalResidents = residents.sortedBy { it.first_name }

                _loading.value = false
            } catch (e: Throwable) {
                _error.value = R.string.residents_loaded_error
                _loading.value = false
            }
        }
    }
}
