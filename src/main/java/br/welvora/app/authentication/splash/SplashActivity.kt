/*
 * Starts the app by configuring remote config and the REST URL, injecting the splash view model,
 * subscribing to its navigation and data streams, and then asking it to check the stored logon
 * token. Each navigation event opens the onboarding, login, workspace or condo-selection screen.
 * The first three clear the task, while condo selection returns a result that sends the chosen
 * condo back to the view model. Received login data is saved into the UserContext, and crash
 * reporting and notification setup run once per activity instance.
 */
package br.welvora.app.authentication.splash

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.widget.FrameLayout

import br.welvora.app.R
import br.welvora.app.authentication.login.LoginActivity
import br.welvora.app.authentication.selectcondo.SelectCondoActivity
import br.welvora.app.authentication.splash.di.inject
import br.welvora.app.notification.RegistrationIntentService_
import br.welvora.app.onboarding.OnboardingActivity
import br.welvora.app.util.login.FabricWrapper
import br.welvora.app.util.login.LoginUtils
import br.welvora.app.workspace.WorkspaceActivity

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.LoginDataJson
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.showSnackBar
import io.solmetia.core.util.NetworkPreferences

import javax.inject.Inject

class SplashActivity : AppCompatActivity() {

    @Inject
    internal lateinit var viewModel: SplashViewModel
    lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Guards initialSetup so crash reporting and notification registration run at most once per
     * activity instance, even if loginDataJson emits again.
     */
    private var initialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Fetches are throttled to one per 4200 seconds. fetchAndActivate below applies fetched
        // values, and the XML defaults serve until then.
        remoteConfig.setConfigSettingsAsync(
            FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(4200L)
            .build()
        )
        remoteConfig.setDefaults(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()

        NetworkPreferences.setRestUrl(this)
        val userContext = UserContext.get(this)
        // Injection must come before setupBindings and checkLogonToken, because both use the
        // lateinit viewModel.
        inject(userContext)
        setupBindings()

        // Called last so every observer is attached before the view model can emit.
        checkLogonToken()
    }

    private fun setupBindings() {
        viewModel.goToOnboarding.observe(this, Observer {
            val onboardingIntent = Intent(this, OnboardingActivity::class.java)
            // NEW_TASK combined with CLEAR_TASK drops the splash and any earlier activities, so
            // back navigation does not return here.
            onboardingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(onboardingIntent)
        })

        viewModel.goToWorkspace.observe(this, Observer {
            // Registers with the stored user's email, then saves the context again before opening
            // the workspace.
            registerForNotifications()
            val userContext = UserContext.get(this)
            userContext.save(this)
            val intent = Intent(this, WorkspaceActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            forwardExtrasToWorkspace(intent)
            startActivity(intent)
        })

        viewModel.goToCondoSelection.observe(this, Observer {
            val selectCondoIntent = Intent(this, SelectCondoActivity::class.java)
            // The task is kept. The outcome arrives in onActivityResult under
            // REQUEST_CONDO_SELECTION. A notification's extras go along to the workspace.
            forwardExtrasToWorkspace(selectCondoIntent)
            startActivityForResult(selectCondoIntent, REQUEST_CONDO_SELECTION)
        })

        viewModel.goToLogin.observe(this, Observer { email ->
            val loginIntent = Intent(this, LoginActivity::class.java)
            loginIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            loginIntent.putExtra("email", email)
            startActivity(loginIntent)
        })

        viewModel.loginDataJson.observe(this, Observer { loginDataJson ->
            loginDataJson?.let { data ->
                val activity = this@SplashActivity
                val userContext = UserContext.get(activity)
                userContext.loadFromLogin(data, "CMN")
                userContext.save(activity)

                initialSetup(data, userContext)
            }
        })

        // Error messages show as a long snackbar on the root frame, and a null message is ignored.
        viewModel.error.observe(this, Observer { errorMessage ->
            errorMessage?.let {
                (findViewById<FrameLayout>(R.id.root)).showSnackBar(it, Snackbar.LENGTH_LONG)
            }
        })
    }

    private fun registerForNotifications() {
        val activity = this@SplashActivity
        val userContext = UserContext.get(activity)
        val userEmail = userContext.currentUser?.email
        // Without an email, no registration service is started.
        userEmail?.let {
            val intent = Intent(activity, RegistrationIntentService_::class.java)
            intent.putExtra("userEmail", it)
            startService(intent)
        }
    }

    private fun forwardExtrasToWorkspace(targetIntent: Intent) {
        val currentIntent = intent
        if (currentIntent?.hasExtra("EXTRA_TARGET_ACTIVITY") != null) {
            val extras = currentIntent.extras
            if (extras != null) {
                // Copies the launching intent's extras onto the target intent.
                targetIntent.putExtras(extras)
            }
        }
    }

    private fun checkLogonToken() {
        val intent = getIntent()
        // The launching intent may name a target condo. When it does not, null goes to the view
        // model.
        val targetCondo: CondoJson? = intent?.getParcelableExtra("targetCondo")
        val userContext = UserContext.get(this)
        viewModel.checkLogonToken(targetCondo, userContext)
    }

    private fun initialSetup(loginDataJson: LoginDataJson, userContext: UserContext) {
        if (!initialized) {
            FabricWrapper.initCrashlytics(loginDataJson, this)
            FabricWrapper.signUserIn(loginDataJson)
            LoginUtils.registerForNotifications(this, userContext)
            initialized = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful selection continues. A cancelled one leaves the splash where it is.
        if (requestCode == REQUEST_CONDO_SELECTION && resultCode == Activity.RESULT_OK) {
            val userContext = UserContext.get(this)
            // The chosen condo is read from the stored UserContext, not from the result data.
            val currentCondo = userContext.currentCondo
            viewModel.goToCondo(currentCondo, UserContext.get(this))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the condo-selection result.
         */
        private const val REQUEST_CONDO_SELECTION = 102
    }
}
