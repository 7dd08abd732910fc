/*
 * Runs the profile editing screen. onCreate builds a ProfilePresenter only when UserContext has a
 * current user with an id, and otherwise finishes. It then subscribes the presenter and asks it
 * for the email-notification and privacy settings. The presenter answers through the
 * ProfileContract.View callbacks below, which hand results to the child profile views or show a
 * toast or snackbar. A segment control switches sections by visibility. Saving collects each child
 * view's values into presenter.save, and a chosen picture flows from selectImage through
 * onActivityResult to uploadUserPicture. A successful save or upload writes UserContext and sets
 * RESULT_OK.
 */
package br.welvora.app.profile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.Snackbar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import br.welvora.app.R
import br.welvora.app.rest.api.ProfileService
import br.welvora.app.rest.entities.NotificationSettingsJson
import br.welvora.app.rest.entities.PrivacySettingsJson
import br.welvora.app.widget.SegmentView
import io.solmetia.core.data.MobileNotificationSettingsJson
import io.solmetia.core.data.UserContext

class ProfileActivity : AppCompatActivity(), ProfileContract.View {

    /**
     * Assigned only when a current user with an id exists, so on the finish() paths it stays
     * uninitialized and reading it would throw; onDestroy checks isInitialized for that reason.
     */
    override lateinit var presenter: ProfileContract.Presenter

    private val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setHomeButtonEnabled(true)
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.edit_profile)
        }
        toolbar.setNavigationOnClickListener {
            finish()
        }

        val userContext = UserContext.get(this)
        // If either the current user or its id is null the activity finishes without a presenter,
        // and none of the listeners below are attached.
        userContext.currentUser?.let { userData ->
            userData.id?.let { userDataId ->
                presenter = ProfilePresenter(
                        ProfileService.Factory.create(),
                        this,
                        userDataId)

                // Subscribing comes before the two fetch requests at the end of this block, which
                // report back through showEmailSettings and showPrivacySettings or their failure
                // callbacks.
                presenter.subscribe()

                findViewById<SegmentView>(R.id.segments).apply {
                    setActionPrimaryText(getString(R.string.configurations))
                    setActionSecondaryText(getString(R.string.privacy))
                }

                // The primary segment shows the four configuration sections and hides privacy; the
                // secondary segment does the reverse.
                findViewById<SegmentView>(R.id.segments).setActionPrimary(View.OnClickListener {
                    displayConfigurations()
                })

                findViewById<SegmentView>(R.id.segments).setActionSecondary(View.OnClickListener {
                    displayPrivacy()
                })

                findViewById<Button>(R.id.cancel)
                        .setOnClickListener { finish() }

                findViewById<Button>(R.id.save)
                        .setOnClickListener { save() }

                presenter.getEmailNotificationSettings()
                presenter.getPrivacySettings()

            } ?: finish()
        } ?: finish()
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::presenter.isInitialized) presenter.unsubscribe()
    }

    private fun displayConfigurations() {
        findViewById<ProfileInformationView>(R.id.information).visibility = View.VISIBLE
        findViewById<ProfileCredentialsView>(R.id.credentials).visibility = View.VISIBLE
        findViewById<ProfileEmailsView>(R.id.emails).visibility = View.VISIBLE
        findViewById<ProfileNotificationsView>(R.id.notifications).visibility = View.VISIBLE
        findViewById<ProfilePrivacyView>(R.id.privacy).visibility = View.GONE
    }

    private fun displayPrivacy() {
        findViewById<ProfileInformationView>(R.id.information).visibility = View.GONE
        findViewById<ProfileCredentialsView>(R.id.credentials).visibility = View.GONE
        findViewById<ProfileEmailsView>(R.id.emails).visibility = View.GONE
        findViewById<ProfileNotificationsView>(R.id.notifications).visibility = View.GONE
        findViewById<ProfilePrivacyView>(R.id.privacy).visibility = View.VISIBLE
    }

    private fun save() {
        // Only the information section is validated; if it fails, a toast is shown and no request
        // reaches the presenter.
        if (!findViewById<ProfileInformationView>(R.id.information).isUserDataValid()) {
            Toast.makeText(this, getString(R.string.profile_validation_message), Toast.LENGTH_LONG)
                    .show()
            return
        }

        // Each argument is read straight from a child view at save time; the credentials view
        // returns null for the email while getUpdated is false, so an untouched email reaches the
        // presenter as null.
        presenter.save(
                findViewById<ProfileInformationView>(R.id.information).getUserData(),
                findViewById<ProfileEmailsView>(R.id.emails).getEmailNotificationSettings(),
                findViewById<ProfilePrivacyView>(R.id.privacy).getPrivacySettings(),
                findViewById<ProfileCredentialsView>(R.id.credentials).getEmail(),
                findViewById<ProfileNotificationsView>(R.id.notifications).getSettings())

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful SELECT_IMAGE result is handled here; every other request code or
        // result goes to the default handling.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_IMAGE) {

            // A camera capture with no output target returns a Bitmap in the "data" extra, and a
            // gallery pick returns a content Uri that MediaStore decodes; any decoding exception
            // gives null, and then nothing is uploaded.
            data?.let { intent ->
                val image = intent.extras?.get("data") as? Bitmap
                        ?: try {
                            MediaStore.Images.Media.getBitmap(this.contentResolver, intent.data)
                        } catch (e: Exception) {
                            null
                        }

                image?.let {
                    presenter.uploadUserPicture(this, it)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showEmailSettings(settings: NotificationSettingsJson) {
        findViewById<ProfileEmailsView>(R.id.emails).displayInfo(settings)
    }

    /**
     * Opens a chooser over any image content and adds camera capture as an extra initial option;
     * the result returns to onActivityResult under SELECT_IMAGE.
     */
    fun selectImage() {
        val galleryIntent = Intent(Intent.ACTION_GET_CONTENT)
        galleryIntent.type = "image/*"

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val screenTitle = getString(R.string.pick_file)
        val chooser = Intent.createChooser(galleryIntent, screenTitle)
        // Offer the camera alongside the gallery pickers
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(cameraIntent))

        startActivityForResult(chooser, SELECT_IMAGE)
    }

    override fun showEmailSettingsFailed() {
        Toast.makeText(
                this,
                getString(R.string.retrieve_settings_failed),
                Toast.LENGTH_LONG)
                .show()
    }

    override fun setLoading(active: Boolean) {
        // Disabling save while a request is in flight keeps a second save from being started on
        // top of it.
        findViewById<Button>(R.id.save).isEnabled = !active
    }

    override fun showPrivacySettings(privacySettings: PrivacySettingsJson) {
        findViewById<ProfilePrivacyView>(R.id.privacy).setPrivacySettings(privacySettings)
    }

    override fun showPrivacySettingsFailed() {
        Toast.makeText(
                this,
                getString(R.string.retrieve_settings_failed),
                Toast.LENGTH_LONG)
                .show()
    }

    /**
     * The message is settings_saved alone, or settings_saved followed by " - " and the email
     * confirmation notice when emailChanged is true; the snackbar's OK action closes the screen.
     */
    override fun settingsSaved(emailChanged: Boolean) {
        StringBuilder().apply {
            append(getString(R.string.settings_saved))
            if (emailChanged) append(" - " + getString(R.string.email_confirmation_sent))
        }.toString().let {
            Snackbar.make(findViewById<LinearLayout>(R.id.root), it, Snackbar.LENGTH_LONG).apply {
                setAction(R.string.ok) { finish() }
                show()
            }
        }

        // The edited user is kept for the next start.
        UserContext.get(this).save(this)
        // Reports RESULT_OK to an activity that started this one for a result, even if the user
        // leaves with back or cancel afterwards.
        setResult(Activity.RESULT_OK)
    }

    /**
     * Failed request names are joined with commas, so a list of "a" and "b" gives the
     * save_profile_failed text, a space, then "a,b".
     */
    override fun settingsSaveFailed(failedRequests: List<String>) {
        Toast.makeText(
                this,
                getString(R.string.save_profile_failed) + " " + failedRequests.joinToString(","),
                Toast.LENGTH_LONG)
                .show()
    }

    override fun pictureUploaded(url: String) {
        findViewById<ProfileInformationView>(R.id.information).updatePicture(url)

        val userContext = UserContext.get(this)
        // Both picture fields take the same uploaded url, and the context is saved right after so
        // the new picture is stored.
        userContext.currentUser.apply {
            smallPictureUrl = url
            pictureUrl = url
        }
        userContext.save(this)

        setResult(Activity.RESULT_OK)
    }

    override fun pictureUploadFailed() {
        Toast.makeText(this, getString(R.string.error_getting_picture), Toast.LENGTH_LONG).show()
    }

    override fun setPictureLoading(active: Boolean) {
        findViewById<ProfileInformationView>(R.id.information).setLoading(active)
    }

    override fun mobileNotificationSettingsDidUpdate(newSettings: MobileNotificationSettingsJson) {
        // Hands the new mobile settings to the presenter together with the current UserContext.
        presenter.updateMobileNotificationSettings(UserContext.get(this), newSettings)
    }

    companion object {
        /**
         * Request code that selectImage sends and onActivityResult matches.
         */
        const val SELECT_IMAGE = 100
    }
}
