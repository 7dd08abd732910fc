/*
 * Decides where the app goes at launch by silently logging the user in again with the saved logon
 * token. checkLogonToken keeps the caller's condo and context, loads the stored user context, and
 * builds a relogin request from its saved preferences. The relogin result decides which
 * single-shot event fires: login, condo selection, onboarding or workspace. All work runs in
 * coroutines on the main dispatcher under one parent job, so LiveData values are set on the main
 * thread.
 */
package br.welvora.app.authentication.splash

import android.arch.lifecycle.MutableLiveData

import br.welvora.app.authentication.AuthenticationViewModel
import br.welvora.app.authentication.usercases.DoReloginUserCase
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GetUserContextUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase
import br.welvora.app.rest.ResourceConstants
import br.welvora.app.util.login.LoginUtils

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.Result
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.util.SingleLiveEvent
import io.solmetia.core.util.pipz.PipzRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SplashViewModel @Inject constructor(private val getUserContextUserCase: GetUserContextUserCase,
                                          private val doReloginUserCase: DoReloginUserCase,
                                          goToCondoUserCase: GoToCondoUserCase,
                                          fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
                                          pipzRepository: PipzRepository) :
        AuthenticationViewModel(fetchFinancialPermissionsUserCase, goToCondoUserCase, pipzRepository) {

    /**
     * Set only by checkLogonToken before any relogin starts and read in onReloginSuccess, so
     * reading it earlier throws.
     */
    private lateinit var userContext: UserContext
    val loginDataJson: MutableLiveData<LoginDataJson> = MutableLiveData()
    private var targetCondo: CondoJson? = null

    private var _loginDataJson: LoginDataJson = LoginDataJson()

    val goToLogin: SingleLiveEvent<String> by lazy { SingleLiveEvent<String>() }
    val goToCondoSelection: SingleLiveEvent<Void> by lazy { SingleLiveEvent<Void>() }
    val goToOnboarding: SingleLiveEvent<Void> by lazy { SingleLiveEvent<Void>() }
    /**
     * Returns the inherited onGoToCondoSuccess event, so a successful goToCondo reaches observers
     * of this property.
     */
    val goToWorkspace: SingleLiveEvent<Void> by lazy { onGoToCondoSuccess }

    private val parentJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    fun checkLogonToken(condo: CondoJson?, userContext: UserContext) {
        this.userContext = userContext
        this.targetCondo = condo

        scope.launch {
            // This local shadows the field. The field keeps the caller's argument, and that
            // argument is what later goToCondo calls receive.
            val userContext = getUserContextUserCase.getUserContext()
            if (userContext is Result.Success) {
                val preferences = userContext.data.preferences

                val userData = createUserData(preferences.userName, preferences.logonToken, preferences.lastSelectedCondoId)

                doRelogin(userData)
            } else if (userContext is Result.Error) {
                goToOnboarding.call()
            }
        }
    }

    private fun doRelogin(userData: UserDataJson) {
        scope.launch {
            val result: Result<LoginDataJson> = doReloginUserCase.doRelogin(userData)
            // A relogin counts only when the call succeeds and the payload's success flag is true.
            // Any other outcome sends the user to login with the saved email.
            if (result is Result.Success && result.data.success) {
                onReloginSuccess(result.data)
            } else {
                goToLogin.value = userData.email
            }
        }
    }


    private fun onReloginSuccess(loginDataJson: LoginDataJson) {
        this._loginDataJson = loginDataJson
        this.loginDataJson.value = _loginDataJson
        // Targets are tried in a fixed priority order: the caller's condo, then the server's
        // current condo, then selection if there are two or more condos. For example, condos of
        // size 1 with no current condo open that condo, and an empty list falls back to login
        // without an email.
        if (targetCondo != null) {
            goToCondo(targetCondo!!, userContext)
        } else if (loginDataJson.currentCondo != null) {
            goToCondo(loginDataJson.currentCondo!!, userContext)
        } else if (loginDataJson.condos.size > 1) {
            goToCondoSelection.call()
        } else if (loginDataJson.condos.isNotEmpty()) {
            goToCondo(loginDataJson.condos.first(), userContext)
        } else {
            goToLogin.call()
        }
    }

    /**
     * The saved user name may not be an email, so the regex match picks the login type. A match
     * gives CMN, and anything else gives AD.
     */
    private fun createUserData(email: String, logonToken: String, currentCondoId: String?): UserDataJson {
        val userData = UserDataJson()
        userData.platform = "android"
        // E-mail logins use the common login type, anything else is treated as an AD login
        if ((LoginUtils.VALID_EMAIL_ADDRESS_REGEX.matcher(email)).find()) {
            userData.login_type = "CMN"
        } else {
            userData.login_type = "AD"
        }
        userData.restApiLevel = ResourceConstants.REST_API_LEVEL
        userData.email = email
        userData.logonToken = logonToken
        userData.currentCondoId = currentCondoId
        return userData
    }
}
