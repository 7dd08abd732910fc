/*
 * Extension helpers give any AppCompatActivity shared request codes, runtime permission checks,
 * file and image choosers, dialogs, fragment swaps, feature access checks and keyboard control.
 * Permission checks return false and request what is missing, so the choosers only launch once
 * everything is granted. Answers return through onActivityResult or onRequestPermissionsResult
 * under the codes declared first.
 */
package br.welvora.app.extensions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager.LayoutParams
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import br.welvora.app.R
import br.welvora.app.widget.result.SuccessDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.Theme
import com.nononsenseapps.filepicker.FilePickerActivity
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.UserContext
import io.solmetia.core.extensions.setTextFromHtml

/**
 * These are extension getters, not stored fields: each access returns the constant, and they are
 * visible only on AppCompatActivity receivers.
 */
val AppCompatActivity.REQUEST_CODE_FILE_SELECTED
    get() = 200
val AppCompatActivity.REQUEST_CODE_IMAGE_SELECTED
    get() = 201
/**
 * Reused as the permission request code in hasCameraPermission.
 */
val AppCompatActivity.ATTACHMENT_TAKE_PICTURE
    get() = 0
/**
 * Default permission request code when hasPickFilePermissions gets none, as happens from pickFile
 * and pickImage.
 */
val AppCompatActivity.ATTACHMENT_ALL
    get() = 3

fun AppCompatActivity.openFileChooser() {
    val i = Intent(this, FilePickerActivity::class.java)

    // Single file selection, no directory creation, file mode
    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
    i.putExtra("nononsense.intent.ALLOW_CREATE_DIR", false)
    i.putExtra("nononsense.intent.MODE", 0)
    i.putExtra("nononsense.intent.START_PATH", Environment.getExternalStorageDirectory().path)

    // Returns under the same code as pickFile, so onActivityResult cannot tell the two apart by
    // code.
    startActivityForResult(i, REQUEST_CODE_FILE_SELECTED)
}

fun AppCompatActivity.hasStoragePermission(requestCode: Int): Boolean {
    // Missing either storage permission requests both; false means not yet granted, and the answer
    // arrives later in onRequestPermissionsResult.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        return false
    }
    return true
}

fun AppCompatActivity.hasCameraPermission(): Boolean {
    // Only CAMERA decides the result, but both storage permissions are requested alongside it
    // under ATTACHMENT_TAKE_PICTURE.
    if (ContextCompat.checkSelfPermission(this,
                                          Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this,
                                          arrayOf(Manifest.permission.CAMERA,
                                                  Manifest.permission.READ_EXTERNAL_STORAGE,
                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                          ATTACHMENT_TAKE_PICTURE)
        return false
    }
    return true
}

fun AppCompatActivity.hasPickFilePermissions(requestCode: Int? = null): Boolean {
    // True needs all three permissions granted; with any one missing, all three are requested and
    // false returns at once.
    val cameraPermission = ContextCompat.checkSelfPermission(this,
                                                             Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
    val storagePermission =
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

    if (cameraPermission && storagePermission) {
        return true
    }

    ActivityCompat.requestPermissions(this,
                                      arrayOf(Manifest.permission.CAMERA,
                                              Manifest.permission.READ_EXTERNAL_STORAGE,
                                              Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                      requestCode ?: ATTACHMENT_ALL)
    return false
}

fun AppCompatActivity.pickFile() {
    // When permissions are missing nothing launches; the user must trigger the pick again after
    // granting them.
    if (hasPickFilePermissions()) {
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.setType("*/*")

        val pickImageIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickImageIntent.type = "image/*"

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Camera capture and gallery pick appear as extra chooser entries beside the apps that
        // handle the generic content intent.
        val chooserIntent = Intent.createChooser(contentSelectionIntent, getString(R.string.pick_file))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(takePictureIntent, pickImageIntent))

        startActivityForResult(chooserIntent, REQUEST_CODE_FILE_SELECTED)
    }
}

fun AppCompatActivity.pickImage() {
    // Same three-permission gate as pickFile; results return under REQUEST_CODE_IMAGE_SELECTED.
    if (hasPickFilePermissions()) {
        val contentSelectionIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        contentSelectionIntent.setType("image/*")

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val chooserIntent = Intent.createChooser(contentSelectionIntent, getString(R.string.add_picture))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(takePictureIntent))

        startActivityForResult(chooserIntent, REQUEST_CODE_IMAGE_SELECTED)
    }
}

/**
 * Returns the unbuilt builder for the caller to show; because it is non-cancelable, back and
 * outside taps leave it open, so the cancel button is how the user closes it.
 */
fun AppCompatActivity.createDownloadDialog(): MaterialDialog.Builder {
    return MaterialDialog.Builder(this)
            .theme(Theme.LIGHT)
            .title(R.string.downloading_document)
            .content(
                    R.string.please_wait)
            .autoDismiss(true)
            .cancelable(false)
            .negativeText(R.string.cancel_download)
            .progress(true, 0)
}

fun AppCompatActivity.setFragment(id: Int,
                                  fragment: Fragment) {
    // Replaces whatever fills the container id; commit runs asynchronously and throws if the
    // activity has already saved its state.
    supportFragmentManager?.beginTransaction()?.let {
        it.replace(id, fragment)
        it.commit()
    }
}

fun AppCompatActivity.setFragment(id: Int,
                                  fragment: Fragment,
                                  tag: String) {
    // Like the overload above, but the tag lets findFragmentByTag locate the fragment later.
    supportFragmentManager?.beginTransaction()?.let {
        it.replace(id,
                   fragment,
                   tag)
        it.commit()
    }
}

fun AppCompatActivity.clearFragments() {
    // Each fragment is removed in its own committed transaction rather than in one batch.
    supportFragmentManager.let { fragmentManager ->
        fragmentManager.fragments.forEach { fragmentManager.beginTransaction().remove(it).commit() }
    }
}

fun AppCompatActivity.simpleDialog(title: Int,
                                   message: Int,
                                   action: () -> Unit) {
    // No has a null listener, so it only closes the dialog; action runs on Yes alone.
    AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.yes,
                               { _, _ ->
                                   action.invoke()
                               })
            .setNegativeButton(R.string.no,
                               null)
            .show()
}

fun AppCompatActivity.warning(title: Int,
                              message: Int,
                              action: () -> Unit) {
    // The dialog stays cancelable by default, so dismissing it with back skips action.
    AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.ok,
                               { _, _ ->
                                   action.invoke()
                               })
            .show()
}

fun AppCompatActivity.simpleSuccess(title: String,
                                    titleHeadline: String,
                                    subtitle: String? = null,
                                    intent: Intent? = null) {
    val dialog = SuccessDialog.newInstance(title,
                                           titleHeadline,
                                           subtitle)
    // Shared by the action and back buttons: it closes the dialog, sets RESULT_OK with the intent
    // when one was given, then finishes; without an intent no result is set.
    val function: () -> Unit = {
        dialog.dismiss()
        if (intent != null) {
            setResult(Activity.RESULT_OK,
                      intent)
        }
        finish()
    }
    dialog.onActionClick = function
    dialog.onBackClick = function
    dialog.show(supportFragmentManager,
                "success")
}

// region Permissions
fun AppCompatActivity.isAdmin(feature: Feature) = UserContext.get(this)?.isAdmin(feature) ?: false

/**
 * Both checks return false when UserContext.get gives null; this one tests CREATE_FOR_OTHERS
 * clearance on the feature.
 */
fun AppCompatActivity.isConcierge(feature: Feature) = UserContext.get(this)?.currentUserHasClearance(feature,
                                                                                                      Permission.CREATE_FOR_OTHERS) ?: false
// endregion


fun htmlFields(vararg views: TextView) {
    // Text is read as a plain string, so any styling spans already on the view are lost before
    // setTextFromHtml parses it again.
    views.forEach {
        it.setTextFromHtml(it.text.toString())
    }
}

fun AppCompatActivity.openKeyboard(){
    // Sets the window's soft input mode rather than calling InputMethodManager, so the keyboard's
    // visibility follows the window's focus handling.
    window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE)
}

fun AppCompatActivity.hideKeyboard(){
    // Nothing happens without a focused view, since the window token comes from it.
    val view = currentFocus
    view?.let{
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(it.windowToken,
                                     0)
    }
}
