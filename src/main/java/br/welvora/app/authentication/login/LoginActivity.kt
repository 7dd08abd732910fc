/*
 * Runs the login screen: the text fields and buttons pass credentials to an injected
 * LoginViewModel, and the activity observes that view model's LiveData. Those observers toggle the
 * loader, show errors, save the UserContext, and open condo selection, the workspace or an error
 * screen. Public callbacks handle the Facebook fragment separately: they save the context tagged
 * "FB" and go straight to the workspace. The condo selection screen is started for a result, so a
 * cancelled choice can bring the login button back.
 */
package br.welvora.app.authentication.login

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.EditorInfo

import br.welvora.app.R
import br.welvora.app.authentication.login.di.inject
import br.welvora.app.authentication.selectcondo.SelectCondoActivity
import br.welvora.app.extensions.hideKeyboard
import br.welvora.app.extensions.htmlFields
import br.welvora.app.notification.RegistrationIntentService_
import br.welvora.app.onboarding.LoginErrorActivity
import br.welvora.app.onboarding.OnboardingActivity
import br.welvora.app.onboarding.recoverpassword.RecoverPasswordActivity
import br.welvora.app.util.login.FabricWrapper
import br.welvora.app.util.login.LoginUtils
import br.welvora.app.workspace.WorkspaceActivity

import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setVisible
import io.solmetia.core.extensions.showSnackBar

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_new_login.*

class LoginActivity : AppCompatActivity() {

    // Filled by inject(context) in onCreate, so it must run before setupBindings, since reading it
    // earlier throws UninitializedPropertyAccessException.
    @Inject
    internal lateinit var viewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_login)

        val context = UserContext.get(this)
        inject(context)
        // The !! throws if the layout has no fragment with id fragmentFacebook.
        supportFragmentManager.findFragmentById(R.id.fragmentFacebook)!!
            .fragmentManager
            ?.beginTransaction()
            ?.show(supportFragmentManager.findFragmentById(R.id.fragmentFacebook)!!)?.commit()

        htmlFields(
            requestAccess
        )

        checkForIntents()
        setupBindings()
        setupListeners()
    }

    private fun setupListeners() {
        buttonLogin.setOnClickListener {
            hideKeyboard()
            login()
        }

        // Only the IME done action starts login and returns true to consume the event; other
        // actions return false and keep their default handling.
        password.setOnEditorActionListener { textView, id, _ ->
            if (id == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard()
                login()
                return@setOnEditorActionListener true
            }

            false
        }

        forgotPassword.setOnClickListener {
            Intent(this, RecoverPasswordActivity::class.java).run {
                startActivity(this)
            }
        }

        requestAccess.setOnClickListener {
            Intent(this, OnboardingActivity::class.java).run {
                // The new-task and clear-task flags drop this activity from the back stack, so
                // going back from onboarding does not return here.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                putExtra("initial_fragment", 1)
                startActivity(this)
            }
        }
    }

    private fun setupBindings() {
        viewModel.loading.observe(this, Observer {
            // Null values are ignored; true shows the loader and hides the login button, and false
            // does the reverse.
            it ?: return@Observer

            loader.setVisible(it)
            buttonLogin.setVisible(!it)
        })

        viewModel.loginDataJson.observe(this, Observer {
            it ?: return@Observer
            val userContext = UserContext.get(this)
            userContext.run {
                // The context is tagged "CMN" and saved before initialSetup, so the saved state
                // already holds this login.
                loadFromLogin(it, "CMN")
                save(this@LoginActivity)
            }
            initialSetup(it, userContext)
        })

        // The emitted value is never read; any emission opens condo selection.
        viewModel.goToCondoSelection.observe(this, Observer {
            Intent(this, SelectCondoActivity::class.java).run {
                startActivityForResult(this, REQUEST_CONDO_SELECTION)
            }
        })

        viewModel.goToWorkspace.observe(this, Observer {
            // Saves the context before registerForNotifications reads the current user's email
            // from it.
            UserContext.get(this).save(this)
            registerForNotifications()
            Intent(this, WorkspaceActivity::class.java).run {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(this)
            }
        })

        viewModel.error.observe(this, Observer {
            it ?: return@Observer
            root.showSnackBar(it, Snackbar.LENGTH_LONG)
        })

        viewModel.unauthorized.observe(this, Observer {
            it ?: return@Observer
            Intent(this@LoginActivity, LoginErrorActivity::class.java).run {
                // Sends the emitted value and the email as typed right now; unlike the workspace
                // route, this leaves login on the back stack.
                putExtra("login_data", it)
                putExtra("email", email.text.toString())
                startActivity(this)
            }
        })
    }

    private fun checkForIntents() {
        // Either extra may be absent, which gives null.
        val email = intent?.getStringExtra(ARG_EMAIL)
        val password = intent?.getStringExtra(ARG_PASSWORD)

        this.email.setText(email)
        this.password.setText(password)
    }

    private fun registerForNotifications() {
        val context = this
        val userContext = UserContext.get(context)
        // If there is no current user, or the email is null, registration is skipped without any
        // error.
        val userEmail = userContext.getCurrentUser()?.email

        if (userEmail != null) {
            val intent = Intent(context, RegistrationIntentService_::class.java).apply {
                putExtra("userEmail", userEmail)
            }

            startService(intent)
        }
    }

    // Same view toggle as the loading observer, open to code that holds this activity.
    fun setLoading(loading: Boolean) {
        loader.setVisible(loading)
        buttonLogin.setVisible(!loading)
    }

    fun onFacebookLoginNotPossible() {
        supportFragmentManager.findFragmentById(R.id.fragmentFacebook)!!
            .fragmentManager
            ?.beginTransaction()
            ?.hide(supportFragmentManager.findFragmentById(R.id.fragmentFacebook)!!)?.commit()
        root.showSnackBar(R.string.unable_login_facebook, Snackbar.LENGTH_LONG)
    }

    fun onFacebookLoginSuccess(loginDataJson: LoginDataJson) {
        val context = this

        UserContext.get(context).run {
            // Unlike the view model path, this path calls neither initialSetup nor
            // registerForNotifications.
            loadFromLogin(loginDataJson, "FB")
            save(context)
        }

        supportFragmentManager.findFragmentById(R.id.fragmentFacebook)!!
            .fragmentManager
            ?.beginTransaction()
            ?.hide(supportFragmentManager.findFragmentById(R.id.fragmentFacebook)!!)?.commit()

        Intent(context, WorkspaceActivity::class.java).run {
            startActivity(this)
        }

        // The workspace is started without clear-task flags, so finish is what removes login from
        // the back stack.
        finish()
    }

    fun onFacebookLoginError(error: String) {
        root.showSnackBar(error, Snackbar.LENGTH_LONG)
    }

    // Makes initialSetup run its calls at most once per activity instance.
    private var initialized = false

    private fun initialSetup(loginDataJson: LoginDataJson, userContext: UserContext) {
        // The first emission makes the three calls and sets the flag; any later emission finds it
        // true and does nothing.
        if (!initialized) {
            FabricWrapper.initCrashlytics(loginDataJson, this)
            FabricWrapper.signUserIn(loginDataJson)
            LoginUtils.registerForNotifications(this, userContext)
            initialized = true
        }
    }

    // Reads both fields at call time; results arrive only through the observed LiveData.
    private fun login() {
        viewModel.login(
            email.text.toString(),
            password.text.toString(),
            UserContext.get(this)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a cancelled condo selection resets the views; every result is still passed to
        // super.
        if (requestCode == REQUEST_CONDO_SELECTION && resultCode == Activity.RESULT_CANCELED) {
            loader.setVisible(false)
            buttonLogin.setVisible(true)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        const val ARG_EMAIL = "email"
        const val ARG_PASSWORD = "password"

        /**
         * Matched in onActivityResult to recognise the condo selection result.
         */
        private const val REQUEST_CONDO_SELECTION = 109
    }
}
