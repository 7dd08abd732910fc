/*
 * Extension functions that let a Fragment pick a file, swap fragments, check storage and camera
 * permissions, show toasts and dialogs, and hide the keyboard. Most of them hand the work to the
 * hosting activity. When that activity is missing or is not an AppCompatActivity, they do nothing
 * or return null or false. pickFile depends on hasPermissions: it starts the picker only once
 * every permission has been granted.
 */
package br.welvora.app.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import br.welvora.app.R

import com.afollestad.materialdialogs.MaterialDialog

import io.solmetia.core.data.Feature

/*********************************************************
 * Fragment extension functions (pick file, dialogs, permissions...)
 */
val Fragment.REQUEST_CODE_FILE_SELECTED: Int
    get() = 200
/**
 * Used by pickFile as the request code for the permission request, so onRequestPermissionsResult
 * receives 3, while the picker result comes back with code 200.
 */
val Fragment.ATTACHMENT_ALL: Int
    get() = 3

/**
 * If any permission is missing, this call only triggers the permission request and returns, and
 * nothing here opens the picker later, so the user must pick again after granting.
 */
fun Fragment.pickFile() {
    if (hasPermissions(ATTACHMENT_ALL)) {
        val getContent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "*/*" }
        val getImage = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).apply { type = "image/*" }
        val getCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val chooser = Intent.createChooser(getContent, getString(R.string.pick_file))
        // The chooser shows the generic content picker plus camera and gallery entries, and any
        // choice returns to onActivityResult with REQUEST_CODE_FILE_SELECTED.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(getCamera, getImage))

        startActivityForResult(chooser, REQUEST_CODE_FILE_SELECTED)
    }
}

fun Fragment.createDownloadDialog(): MaterialDialog.Builder? =
        (activity as? AppCompatActivity)?.createDownloadDialog()

/**
 * Does nothing when the fragment is detached; commitAllowingStateLoss lets this run after state is
 * saved, at the cost of the change being lost if the activity is restored.
 */
fun Fragment.setFragment(id: Int, fragment: Fragment) {
    activity
            ?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(id, fragment)
            ?.commitAllowingStateLoss()
}

fun Fragment.setChildFragment(id: Int, fragment: Fragment) {
    childFragmentManager
            .beginTransaction().replace(id, fragment).commitAllowingStateLoss()
}

/**
 * Returns true only when CAMERA, WRITE and READ storage are all granted; otherwise it asks for all
 * three and returns false, and with no context it returns false without asking.
 */
fun Fragment.hasPermissions(requestCode: Int): Boolean {
    context?.let {

        val hasCameraPermissions =
                ContextCompat.checkSelfPermission(it, android.Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED

        val hasWritePermissions =
                ContextCompat.checkSelfPermission(it, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(it, android.Manifest.permission.READ_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED

        if (!hasCameraPermissions || !hasWritePermissions) {
            requestPermissions(
                    arrayOf(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    requestCode)
            return false
        }
        return true
    }
    return false
}

fun Fragment.toast(message: String) =
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()

fun Fragment.toast(resource: Int) =
        Toast.makeText(context, resource, Toast.LENGTH_LONG).show()

/**
 * Returns false when the host is not an AppCompatActivity.
 */
fun Fragment.isAdmin(feature: Feature) =
        (activity as? AppCompatActivity)?.isAdmin(feature) ?: false

fun Fragment.hideKeyboard() {
    // Only when some view has focus:
    activity?.currentFocus?.let {
        val inputMethodManager = activity
                ?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // Flag 0 hides the keyboard with no extra hide conditions.
        inputMethodManager?.hideSoftInputFromWindow(it.windowToken, 0)
    }
}

/**
 * Shows nothing when the host is not an AppCompatActivity.
 */
fun Fragment.simpleDialog(title: Int, message: Int, action: () -> Unit) {
    (activity as? AppCompatActivity)?.simpleDialog(title, message, action)
}
