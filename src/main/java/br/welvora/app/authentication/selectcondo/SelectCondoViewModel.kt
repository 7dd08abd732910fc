package br.welvora.app.authentication.selectcondo

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import br.welvora.app.R
import br.welvora.app.authentication.AuthenticationViewModel
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GetLocalCondosUserCase
import br.welvora.app.authentication.usercases.GetRemoteCondosUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result
import io.solmetia.core.util.SingleLiveEvent
import io.solmetia.core.util.pipz.PipzRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Drives the condo picker. Non-super users get their condos from local storage and filter them in
 * memory, while super users page through remote search results. Results reach the view through
 * condos for a fresh list and moreCondos for a further page, alongside the loading and error
 * values. Only the latest remote request can publish, because each new request cancels the one
 * before it.
 */
class SelectCondoViewModel @Inject constructor(
        private val getLocalCondosUserCase: GetLocalCondosUserCase,
        private val getRemoteCondosUserCase: GetRemoteCondosUserCase,
        goToCondoUserCase: GoToCondoUserCase,
        fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
        pipzRepository: PipzRepository
) : AuthenticationViewModel(
        fetchFinancialPermissionsUserCase,
        goToCondoUserCase,
        pipzRepository
) {

    companion object {
        /**
         * Number of condos asked for in each remote page.
         */
        private const val PAGE_LIMIT = 10
    }

    private val _condos = MutableLiveData<List<CondoJson>>()
    private val _moreCondos = MutableLiveData<List<CondoJson>>()

    val condos: LiveData<List<CondoJson>> get() = _condos

    val moreCondos: LiveData<List<CondoJson>> get() = _moreCondos

    val success: SingleLiveEvent<Void> by lazy { onGoToCondoSuccess }

    private val parentJob = Job()

    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    /**
     * Kept by fetchLocal so that filter can search the full local list without reloading it.
     */
    private var cachedLocalCondos = listOf<CondoJson>()

    private var remoteJob: Job? = null

    fun fetch(isSuper: Boolean) {
        _loading.value = true
        if (isSuper) {
            fetchRemote()
        } else {
            fetchLocal()
        }
    }

    private fun fetchLocal() {
        val result = getLocalCondosUserCase.getLocalCondos()

        if (result is Result.Success) {
            val localCondos = result.data
            _condos.value = localCondos
            cachedLocalCondos = localCondos
        } else {
            _error.value = R.string.retrieve_hoas_failed
        }

        _loading.value = false

    }

    fun fetchRemote(search: String = "", skip: Int = 0) {
        // Cancels the previous search so that a slower, older reply cannot overwrite newer
        // results.
        remoteJob?.cancel()
        remoteJob = scope.launch {

            _loading.value = true

            val result = getRemoteCondosUserCase.getCondos(search, PAGE_LIMIT, skip)

            // If this job was cancelled while waiting, nothing is published, not even loading
            // false, and the newer job sets those values instead.
            if (!isActive) return@launch

            if (result is Result.Success) {
                val condos = result.data

                // A skip of 0 means a new search and replaces the list; any other skip, such as 10
                // for the second page, goes to moreCondos as an extra page.
                if (skip == 0) {
                    _condos.value = condos
                } else {
                    _moreCondos.value = condos
                }

            } else {
                _error.value = R.string.retrieve_hoas_failed
            }

            _loading.value = false

        }
    }

    /**
     * Super users search remotely from the first page, while other users filter the cached local
     * list synchronously.
     */
    fun filter(search: String, isSuper: Boolean) {
        if (isSuper) {
            fetchRemote(search)
        } else {
            _condos.value = doFilter(search)
        }

    }

    private fun doFilter(search: String): List<CondoJson> {
        // Matches case-insensitively on a substring of the name; condos with no name never match.
        return cachedLocalCondos.filter { it.name?.toLowerCase()?.contains(search.toLowerCase()) == true }
    }

}
