/*
 * Switches the signed-in user into a chosen condo for authentication screens that subclass this
 * view model. goToCondo runs the condo switch on the IO dispatcher, writes the returned user and
 * the condo into the shared UserContext and, for condos with finances enabled, chains into
 * fetchFinancialPermissions before firing onGoToCondoSuccess. Observers follow progress through
 * loading and error, and loading is set back to false on each path that starts a request.
 */
package br.welvora.app.authentication

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel

import br.welvora.app.R
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase
import br.welvora.app.extensions.isMyFinancesEnabled

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.util.SingleLiveEvent
import io.solmetia.core.util.pipz.PipzRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class AuthenticationViewModel(
    internal val financialPermissionsUserCase: FetchFinancialPermissionsUserCase,
    internal val goToCondoUserCase: GoToCondoUserCase,
    internal val pipzRepository: PipzRepository
) : ViewModel() {

    protected val onGoToCondoSuccess by lazy { SingleLiveEvent<Void>() }

    private val parentJob = Job()
    /**
     * Coroutines run on the main dispatcher so LiveData values can be set directly; only the use
     * case calls move to IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    protected val _error: MutableLiveData<Int?> = MutableLiveData()
    val error: LiveData<Int?> = _error

    protected val _loading: MutableLiveData<Boolean> = MutableLiveData()
    val loading: LiveData<Boolean> = _loading

    fun goToCondo(condo: CondoJson, userContext: UserContext) {
        // A condo without an id is ignored silently: no loading, error or event is emitted.
        if (condo.id == null) {
            return
        }

        scope.launch {
            _loading.value = true
            val result = withContext(Dispatchers.IO) {
                goToCondoUserCase.goToCondo(condo.id!!)
            }

            if (result is Result.Success) {
                userContext.currentUser = result.data
                userContext.currentCondo = condo
                if (condo.isFinancialEnabled()) {
                    // Loading stays true here; the coroutine launched in fetchFinancialPermissions
                    // clears it and fires the event.
                    fetchFinancialPermissions(userContext)
                } else {
                    onGoToCondoSuccess.call()
                    _loading.value = false
                }
            } else {
                _error.value = R.string.error_logging_in
                _loading.value = false
            }
        }
    }

    internal suspend fun fetchFinancialPermissions(userContext: UserContext) {
        scope.launch {
            val result = withContext(Dispatchers.IO) {
                financialPermissionsUserCase.fetchFinancialPermissions()
            }

            if (result is Result.Success) {
                userContext.financialPermissions = ArrayList(result.data.roles)
            }
            // Success is signalled even when the permission fetch fails, leaving
            // userContext.financialPermissions unchanged.
            onGoToCondoSuccess.call()
            _loading.value = false
            pipzRepository.identifyMyFinances(userContext.isMyFinancesEnabled())
        }
    }
}
