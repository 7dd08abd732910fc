/*
 * Drives the login screen. login stores the user context, checks the fields, builds a UserDataJson
 * and runs the login use case in a coroutine. A response whose success flag is true is published
 * through loginDataJson and then routed by its condos. A response whose flag is false goes to
 * unauthorized instead. userContext must be set by login before onLoginSuccess reads it.
 */
package br.welvora.app.authentication.login

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData

import br.welvora.app.R
import br.welvora.app.authentication.AuthenticationViewModel
import br.welvora.app.authentication.usercases.DoLoginUserCase
import br.welvora.app.authentication.usercases.FetchFinancialPermissionsUserCase
import br.welvora.app.authentication.usercases.GoToCondoUserCase
import br.welvora.app.rest.ResourceConstants
import br.welvora.app.util.SHA1
import br.welvora.app.util.login.LoginUtils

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

class LoginViewModel @Inject constructor(private val doLoginUserCase: DoLoginUserCase,
                                         goToCondoUserCase: GoToCondoUserCase,
                                         fetchFinancialPermissionsUserCase: FetchFinancialPermissionsUserCase,
                                         pipzRepository: PipzRepository) :
        AuthenticationViewModel(fetchFinancialPermissionsUserCase, goToCondoUserCase, pipzRepository) {

    /**
     * Set at the start of each login call and later passed to goToCondo; reading it before any
     * login throws.
     */
    private lateinit var userContext: UserContext

    val loginDataJson : SingleLiveEvent<LoginDataJson> by lazy { SingleLiveEvent<LoginDataJson>() }

    private val _unauthorized: MutableLiveData<LoginDataJson> = MutableLiveData()
    val unauthorized: LiveData<LoginDataJson> get() = _unauthorized

    /**
     * Keeps the last successful response and starts as an empty LoginDataJson.
     */
    private var _loginDataJson: LoginDataJson = LoginDataJson()
    val goToCondoSelection: SingleLiveEvent<Void> by lazy { SingleLiveEvent<Void>() }
    /**
     * Returns the parent's onGoToCondoSuccess object itself, so observers of either name get the
     * same events.
     */
    val goToWorkspace: SingleLiveEvent<Void> by lazy { onGoToCondoSuccess }

    private val parentJob = Job()

    /**
     * Coroutines run on the main dispatcher, so the launched block can set LiveData values
     * directly, and all of them are children of parentJob.
     */
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)

    fun login(email: String, password: String, userContext: UserContext) {
        this.userContext = userContext
        // Loading is raised before validation and lowered again if validation fails.
        _loading.value = true
        if (validateFields(email, password)) {
            doLogin(createUserData(email, password))
        } else {
            _loading.value = false
            _error.value = R.string.fill_all_fields
        }
    }

    private fun doLogin(userDataJson: UserDataJson) {
        scope.launch {
            // A Result that is neither Success nor Error changes nothing, so loading stays raised.
            doLoginUserCase.login(userDataJson).let {
                if (it is Result.Success) {
                    onLoginSuccess(it.data)
                } else if (it is Result.Error) {
                    _error.value = R.string.error_logging_in
                    _loading.value = false
                }
            }
        }
    }

    private fun onLoginSuccess(loginDataJson: LoginDataJson) {
        if (loginDataJson.success) {
            this._loginDataJson = loginDataJson
            this.loginDataJson.value = loginDataJson
            this._loginDataJson.let {
                when {
                    // currentCondo wins even when there are several condos. For example, three
                    // condos plus a current one go straight to the current one. Exactly one condo
                    // also skips the selection screen.
                    it.currentCondo != null -> goToCondo(it.currentCondo!!, userContext)
                    it.condos.size > 1 -> goToCondoSelection.call()
                    it.condos.isNotEmpty() -> goToCondo(it.condos.first(), userContext)
                    else -> {
                        // A successful login with no condos ends as a login error.
                        _loading.value = false
                        _error.value = R.string.error_logging_in
                    }
                }
            }
        } else {
            _loading.value = false
            _unauthorized.value = loginDataJson
        }
    }

    /**
     * login_type starts as AD with the plain password. Input that matches the email pattern
     * switches to CMN with the SHA1 result.
     */
    private fun createUserData(email: String, password: String): UserDataJson {
        return UserDataJson().also {
            it.email = email
            it.login_type = "AD"
            it.password = password

            // Check login type; e-mail logins send a hashed password
            if (LoginUtils.VALID_EMAIL_ADDRESS_REGEX.matcher(email).find()) {
                it.login_type = "CMN"
                it.password = SHA1.fromString(password)
            }

            it.platform = "android"
            it.platformVersion = "6.0.2"

            it.restApiLevel = ResourceConstants.REST_API_LEVEL
        }
    }

    private fun validateFields(vararg fields: String): Boolean {
        var isValid = true
        for (item in fields) {
            if (item.isEmpty() || item.isBlank()) {
                isValid = false
                break
            }
        }

        return isValid
    }
}
