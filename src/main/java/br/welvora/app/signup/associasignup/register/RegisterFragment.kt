/*
 * Shows the association account and owner that the user picked, then lets them register, log in,
 * or link the user already signed in to that owner, all through a presenter that calls back into
 * this view. Account and owner come from the fragment arguments, and the view keeps an isLogin
 * flag that records which panel the user chose last. Sign-up hashes the password and calls create.
 * On created it logs in with the same email and password, and loginSuccessful then links the owner
 * after a login or goes on to the workspace after a sign-up. A successful link opens
 * LoginActivity, and failures show a toast or a snackbar.
 */
package br.welvora.app.signup.associasignup.register

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.CardView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.authentication.selectcondo.SelectCondoActivity
import br.welvora.app.extensions.toast
import br.welvora.app.onboarding.LoginErrorActivity
import br.welvora.app.rest.api.AssociaAccountService
import br.welvora.app.rest.api.LoginService
import br.welvora.app.rest.entities.SignedUpUser
import br.welvora.app.rest.entities.signup.AisAccountMatch
import br.welvora.app.rest.entities.signup.AisOwner
import br.welvora.app.rest.entities.signup.AisPerson
import br.welvora.app.signup.associasignup.AssociaSignUpActivity
import br.welvora.app.signup.associasignup.register.logged.OnboardingLoggedUser
import br.welvora.app.signup.associasignup.register.login.OnboardingLoginView
import br.welvora.app.signup.associasignup.register.signup.OnboardingSignUpView
import br.welvora.app.util.SHA1
import br.welvora.app.util.login.LoginUtils

import com.google.common.base.Predicate
import com.google.common.collect.Iterables

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.extensions.showSnackBar

class RegisterFragment : Fragment(), RegisterContract.View {

    /**
     * Built in onCreate, so any call that reaches the presenter before onCreate throws an
     * uninitialized-property error.
     */
    override lateinit var presenter: RegisterContract.Presenter

    /**
     * Both values are read from the arguments written by newInstance. If either one is null,
     * signUp, linkLoggedUser and loginSuccessful quietly do nothing.
     */
    private var account: AisAccountMatch? = null
    private var owner: AisPerson? = null

    /**
     * Set by loginSuccessful and read by startWorkspace. While it is null, startWorkspace goes
     * straight to the workspace and skips the condo lookup.
     */
    private var loginData: LoginDataJson? = null

    /**
     * Taken from the host activity. It falls back to an empty string when the host is not an
     * AssociaSignUpActivity.
     */
    lateinit var aisName: String

    /**
     * Set only by enableLogin and enableSignUp. loginSuccessful reads it to decide between linking
     * the owner (true) and opening the workspace (false).
     */
    private var isLogin: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            account = it.getParcelable(ACCOUNT)
            owner = it.getParcelable(OWNER)
        }

        // Paired with the unsubscribe call in onPause.
        presenter = RegisterPresenter(LoginService.Factory.create(), AssociaAccountService.Factory.create(), this)
        presenter.subscribe()

        aisName = (activity as? AssociaSignUpActivity)?.aisName ?: ""
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here rather than in onCreate because displayInfo dereferences view with !!, and
        // view is only non-null once onCreateView has returned.
        displayInfo()
        view.apply {
            val showMore = findViewById<LinearLayout>(R.id.showMore)
            // One-way expand: the click reveals the info block and hides the showMore row, and no
            // code shown here hides the info again.
            showMore.setOnClickListener {
                val info = findViewById<LinearLayout>(R.id.info)
                info.visibility = View.VISIBLE
                val showMore = findViewById<LinearLayout>(R.id.showMore)
                showMore.visibility = View.GONE
            }
            // The sign-up and login panels can each switch to the other, so the user can move
            // between them without going back to the actions card.
            val signUpView = findViewById<OnboardingSignUpView>(R.id.signUpView)
            signUpView.onLoginClick = {
                enableLogin()
            }
            signUpView.onSignUpClick = { email, password ->
                signUp(email, password)
            }

            val loginView = findViewById<OnboardingLoginView>(R.id.loginView)
            loginView.onLoginClick = { email, password ->
                login(email, password)
            }
            loginView.onSignUpClick = {
                enableSignUp()
            }
            // Linking hands over the already signed-in user, whose email replaces the one a form
            // would supply.
            val loggedView = findViewById<OnboardingLoggedUser>(R.id.loggedView)
            loggedView.onLinkClicked = {
                linkLoggedUser(it)
            }

            val signUp = findViewById<Button>(R.id.signUp)
            signUp.setOnClickListener {
                enableSignUp()
            }

            val login = findViewById<Button>(R.id.login)
            login.setOnClickListener {
                enableLogin()
            }

            val changePerson = findViewById<TextView>(R.id.changePerson)
            changePerson.setOnClickListener {
                changePerson()
            }
        }
    }

    private fun displayInfo() {
        owner?.let {
            val name = "" + it.firstName + " " + it.lastName
            view!!.findViewById<TextView>(R.id.name).text = name
        }
        account?.let {
            // The account number and zip code come from the host activity, not from the parcelled
            // account. If the host is some other type, they are set to null.
            view!!.findViewById<TextView>(R.id.accountNumber).text = (activity as? AssociaSignUpActivity)?.account
            it.address?.let { address ->
                view!!.findViewById<TextView>(R.id.address).text = address.address1
                view!!.findViewById<TextView>(R.id.zipCode).text = (activity as? AssociaSignUpActivity)?.zip
            }
        }

        // When shouldRelogin returns true, the current user is shown in loggedView and the
        // sign-up/login action card is hidden. Otherwise the actions are shown and loggedView is
        // hidden.
        val userContext = UserContext.get(context!!)
        val connectedUser = userContext.shouldRelogin()
        if (connectedUser) {
            view!!.findViewById<CardView>(R.id.actions).visibility = View.GONE
            view!!.findViewById<OnboardingLoggedUser>(R.id.loggedView).apply {
                user = userContext.currentUser
                visibility = View.VISIBLE
            }
        } else {
            view!!.findViewById<CardView>(R.id.actions).visibility = View.VISIBLE
            view!!.findViewById<OnboardingLoggedUser>(R.id.loggedView).visibility = View.GONE
        }
    }

    /**
     * Shows only the sign-up panel and clears isLogin, so a later loginSuccessful opens the
     * workspace instead of linking.
     */
    private fun enableSignUp() {
        isLogin = false
        view!!.apply {
            findViewById<OnboardingLoginView>(R.id.loginView).visibility = View.GONE
            findViewById<CardView>(R.id.actions).visibility = View.GONE
            findViewById<OnboardingSignUpView>(R.id.signUpView).visibility = View.VISIBLE
        }
    }

    /**
     * Shows only the login panel and sets isLogin, so the next loginSuccessful links the owner to
     * the logged-in account.
     */
    private fun enableLogin() {
        isLogin = true
        view!!.apply {
            findViewById<OnboardingSignUpView>(R.id.signUpView).visibility = View.GONE
            findViewById<CardView>(R.id.actions).visibility = View.GONE
            findViewById<OnboardingLoginView>(R.id.loginView).visibility = View.VISIBLE
        }
    }

    private fun login(email: String, password: String) {
        presenter.login(email, password, context!!)
    }

    private fun signUp(email: String, password: String) {
        // Needs both account and owner. The request carries no user id because the user does not
        // exist yet.
        account?.let { a ->
            owner?.let { o ->
                val firstName = o.firstName
                val lastName = o.lastName
                // Only the SHA1 digest of the typed password goes into the AisOwner. The plain
                // text stays in the sign-up view, where created reads it back to log in.
                val password = SHA1.fromString(password)
                val ownerPhones = o.phones

                val accountId = a.account.entityUuid
                val ownerId = o.entityUuid
                val unitUuid = a.account.unitUuid
                val communityUuid = a.communityUuid

                presenter.create(AisOwner(
                    null,
                    firstName,
                    lastName,
                    email,
                    password,
                    ownerPhones,
                    accountId,
                    ownerId,
                    unitUuid,
                    communityUuid
                ), a.aisName)
            }

        }
    }

    /**
     * Same payload as signUp, but with no password and the email of the already signed-in user, so
     * the presenter links rather than creates.
     */
    private fun linkLoggedUser(user: UserDataJson) {
        account?.let { a ->
            owner?.let { o ->
                val userId = null
                val firstName = o.firstName
                val lastName = o.lastName
                val email = user.email
                val ownerPhones = o.phones

                val accountId = a.account.entityUuid
                val ownerId = o.entityUuid
                val unitUuid = a.account.unitUuid
                val communityUuid = a.communityUuid

                presenter.linkUser(AisOwner(
                    userId,
                    firstName,
                    lastName,
                    email,
                    null,
                    ownerPhones,
                    accountId,
                    ownerId,
                    unitUuid,
                    communityUuid
                ), a.aisName)
            }

        }
    }

    private fun goToCondoSelection() {
        val intent = Intent(context, SelectCondoActivity::class.java)
        startActivityForResult(intent, REQUEST_SELECT_CONDO)
    }

    private fun changePerson() {
        // Hands the account back to the host activity to choose another owner. The cast is
        // unchecked and fails if the host is not an AssociaSignUpActivity.
        account?.let { (activity as AssociaSignUpActivity).selectOwner(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from condo selection moves on to the workspace. Any other result leaves
        // the user on this screen.
        if (requestCode == REQUEST_SELECT_CONDO && resultCode == Activity.RESULT_OK) {
            LoginUtils.goToWorkspace(context!!)
        }
    }

    /**
     * Chooses the condo in one of three ways. If the login data names a current condo, that condo
     * is looked up in availableCondos. If exactly one condo is available, the presenter navigates
     * to it. Otherwise the user goes to condo selection. For example, with no currentCondoId and
     * one condo, the flow goes to navigateTo and then condoNavigationSuccessful.
     */
    private fun startWorkspace() {
        val userContext = UserContext.get(context)
        loginData?.let {
            if (it.currentCondoId != null) {
                // Guava's Iterables.find without a default throws NoSuchElementException when no
                // available condo has the matching id.
                userContext.currentCondo = Iterables.find(userContext.availableCondos, object :
                    Predicate<CondoJson> {
                    override fun apply(c: CondoJson?): Boolean {
                        return c?.id == loginData!!.currentCondoId
                    }
                })
                LoginUtils.goToWorkspace(context!!)
            } else if (userContext.availableCondos.size == 1) {
                val condo = userContext.availableCondos[0]
                presenter.navigateTo(condo)
            } else {
                // We don't have a condo on current session yet so lets go to condo selection
                goToCondoSelection()
            }
        } ?: kotlin.run { LoginUtils.goToWorkspace(context!!) }
    }

    /**
     * Both panels are updated, whichever one is visible, so a panel that is shown later does not
     * keep a stale loading state.
     */
    override fun setLoading(active: Boolean) {
        view!!.apply {
            findViewById<OnboardingLoginView>(R.id.loginView).setLoading(active)
            findViewById<OnboardingSignUpView>(R.id.signUpView).setLoading(active)
        }
    }

    /**
     * Reached after the login panel and also after created logs in a new user. The isLogin flag
     * tells these two cases apart.
     */
    override fun loginSuccessful(loginData: LoginDataJson) {
        this.loginData = loginData
        val userData = loginData.user
        account?.let { a ->
            owner?.let { o ->
                if (isLogin) {
                    // Unlike linkLoggedUser, this request carries the id of the user who just
                    // logged in.
                    val userId = loginData.user.id
                    val firstName = o.firstName
                    val lastName = o.lastName
                    val email = userData.email
                    val ownerPhones = o.phones

                    val accountId = a.account.entityUuid
                    val ownerId = o.entityUuid
                    val unitUuid = a.account.unitUuid
                    val communityUuid = a.communityUuid

                    presenter.linkUser(AisOwner(
                        userId,
                        firstName,
                        lastName,
                        email,
                        null,
                        ownerPhones,
                        accountId,
                        ownerId,
                        unitUuid,
                        communityUuid
                    ), a.aisName)
                } else {
                    startWorkspace()
                }
            }
        }


    }

    /**
     * Passes the whole login data and the user's email to the error screen.
     */
    override fun unauthorized(loginData: LoginDataJson) {
        val intent = Intent(context, LoginErrorActivity::class.java)
        intent.putExtra("login_data", loginData)
        intent.putExtra("email", loginData.user.email)
        context?.startActivity(intent)
    }

    override fun loginFailed(e: String) = toast(R.string.error_logging_in)

    /**
     * newInstance writes the account and owner under the same keys that onCreate reads back.
     */
    companion object {
        const val TAG_REGISTER = "tag_register"
        private val ACCOUNT = "account"
        private val OWNER = "owner"
        private const val REQUEST_SELECT_CONDO = 1
        fun newInstance(account: AisAccountMatch, owner: AisPerson) = RegisterFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ACCOUNT, account)
                putParcelable(OWNER, owner)
            }
        }
    }

    /**
     * After a link, the flow restarts at LoginActivity instead of opening the workspace directly.
     */
    override fun userLinked(signedUpUser: SignedUpUser) {
        val intent = Intent(activity, LoginActivity::class.java)
        activity?.startActivity(intent)
    }

    override fun userLinkFailed(error: Int) = displayError(error)

    /**
     * Stores the chosen condo in the shared user context before opening the workspace, which then
     * relies on it.
     */
    override fun condoNavigationSuccessful(userData: UserDataJson, condo: CondoJson) {
        val userContext = UserContext.get(context)
        userContext.currentCondo = condo
        LoginUtils.goToWorkspace(context!!)
    }

    override fun condoNavigationFailed(e: String) {
        toast(R.string.error_logging_in)
    }

    override fun created(user: SignedUpUser) {
        // The email and password are read back from the sign-up form as typed, not hashed. Because
        // isLogin is false on this path, loginSuccessful then calls startWorkspace.
        val email = view!!.findViewById<OnboardingSignUpView>(R.id.signUpView).emailText
        val password = view!!.findViewById<OnboardingSignUpView>(R.id.signUpView).passwordText
        presenter.login(email, password, context!!)
    }

    override fun creationFailed(error: Int) = displayError(error)

    /**
     * Maps a numeric error code to a message. For example, 409 gives associa_onboarding_error_409,
     * while an unlisted code such as 401 falls to the default message.
     */
    private fun displayError(error: Int) {
        val errorMsg = when (error) {
            409 -> R.string.associa_onboarding_error_409
            204 -> R.string.associa_onboarding_error_204
            404 -> R.string.associa_onboarding_error_404
            500 -> R.string.associa_onboarding_error_500
            else -> R.string.associa_onboarding_error_default
        }
        view!!.findViewById<ScrollView>(R.id.root).showSnackBar(errorMsg, Snackbar.LENGTH_LONG)
    }
}
