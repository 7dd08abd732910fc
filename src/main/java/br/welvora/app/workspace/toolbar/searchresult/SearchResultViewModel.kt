/*
 * Runs a shortcut search for a condo and publishes the outcome to observers as LiveData: a loading
 * flag, the list of rows to show, and a one-shot error event. getShortcuts launches a coroutine on
 * the main dispatcher, asks ShortcutsRepository for results and keeps only those whose route
 * ShortcutMap recognises. It then puts a synthetic header item first and appends the repository's
 * default options. The header ids "empty" and "has_results" are what HeaderViewHolder switches on.
 */
package br.welvora.app.workspace.toolbar.searchresult

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import br.welvora.app.workspace.ShortcutMap

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Result
import io.solmetia.core.data.omni.Shortcut
import io.solmetia.core.data.omni.ShortcutActionEnum
import io.solmetia.core.data.omni.ShortcutsRepository
import io.solmetia.core.util.SingleLiveEvent
import io.solmetia.core.util.analytics.Tracker

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchResultViewModel @Inject constructor(private val shortcutsRepository: ShortcutsRepository) : ViewModel() {

    private val _response = MutableLiveData<List<Shortcut>>()
    private val _loading = MutableLiveData<Boolean>()

    val response: LiveData<List<Shortcut>> get() = _response
    val loading: LiveData<Boolean> get() = _loading

    /**
     * Fired with no payload on Result.Error, so an observer reacts once rather than on every
     * re-subscription.
     */
    val error: SingleLiveEvent<Void> by lazy {
        SingleLiveEvent<Void>()
    }

    private val parentJob = Job()
    /**
     * Because the scope uses the main dispatcher, the direct LiveData .value assignments below run
     * on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    fun getShortcuts(condo: String?, query: String) {
        scope.launch {
            // A null or blank condo ends the coroutine before any analytics, loading change or
            // repository call, so observers see nothing.
            val condoValue = condo?.takeIf { it.isNotBlank() } ?: return@launch
            Tracker.logEvent("search", "feature" to "omni", "query" to query)
            _loading.value = true
            when (val result = shortcutsRepository.getShortcuts(condoValue, query)) {
                is Result.Success -> {
                    Log.i(SearchResultViewModel::class.java.simpleName, "All results: ${result.data.results.size} \n${result.data.results}")
                    // A shortcut is kept when it has actions, none of them GUIDE, and its first
                    // action value splits on "/" into at least 4 parts. For example, "/x/y/z"
                    // becomes ["", "x", "y", "z"] and is checked with key "z", while "/x/y/z/w" is
                    // checked with "z/w".
                    val availableResults = filterAvailableActions(result.data.results)
                    // Prepend a header item telling whether any result was found
                    availableResults.let {
                        val item = if (it.size == 0) {
                            Tracker.logEvent("empty_results", "feature" to "omni", "query" to query)
                            Shortcut("empty", "", "", "", Feature.Undefined, Permission.NONE, "", "", false, listOf())
                        } else {
                            Tracker.logEvent("non_empty_results", "feature" to "omni", "query" to query)
                            Shortcut("has_results", "", query, "", Feature.Undefined, Permission.NONE, "", "", false, listOf())
                        }
                        it.add(0, item)
                    }
                    // The result order is header, filtered results, then defaultOptions, which are
                    // added without filtering.
                    _response.value = availableResults + result.data.defaultOptions
                }
                is Result.Error -> error.call()
            }
            // Runs after both the success branch and the error branch, so the loading flag is
            // always cleared once a request has started.
            _loading.value = false
        }
    }

    // Keeps only shortcuts without guide actions whose route is known to ShortcutMap
    private fun filterAvailableActions(results: List<Shortcut>): MutableList<Shortcut> =
        results.filter { shortcut ->
            !shortcut.actions.any { it.type == ShortcutActionEnum.GUIDE } &&
                    shortcut.actions.isNotEmpty() &&
                    shortcut.actions.first().value.split("/").size >= 4 &&
                    (if (shortcut.actions.first().value.split("/").size == 5)
                        "${shortcut.actions.first().value.split("/")[3]}/${shortcut.actions.first().value.split("/")[4]}"
                    else shortcut.actions.first().value.split("/")[3])
                            .let { action -> ShortcutMap.hasAction(action) }
        }.toMutableList()
}
