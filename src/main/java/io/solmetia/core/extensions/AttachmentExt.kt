/*
 * Opens file pickers from a fragment or activity once their permissions are granted. pickFile
 * gathers the permissions every PickType needs through checkPermissionsFor; with none missing it
 * hands the picks to startMultipleIntents, otherwise it only requests the missing ones and opens
 * no picker. A single pick is started directly, while several are wrapped in a chooser whose first
 * intent is primary and the rest extra options, with results returning under the given request
 * codes.
 */
package io.solmetia.core.extensions

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import io.solmetia.core.R

fun getIntents(picks: List<PickType>): List<Intent> = picks.map { it.intent }

fun Fragment.pickFile(permissionRequestCode: Int, requestCode: Int, vararg picks: PickType) {
    // With no context attached nothing happens, neither picker nor permission request.
    context?.let { context ->
        val missingPermissions = checkPermissionsFor(picks.toList(), context)

        if (missingPermissions.isEmpty()) {
            this.startMultipleIntents(picks.toList(), requestCode)
        } else {
            this.requestMissingPermissions(missingPermissions, permissionRequestCode)
        }
    }
}

fun AppCompatActivity.pickFile(permissionRequestCode: Int, requestCode: Int, vararg picks: PickType) {
	val missingPermissions = checkPermissionsFor(picks.toList(), this)

	if (missingPermissions.isEmpty()) {
		this.startMultipleIntents(picks.toList(), requestCode)
	} else {
		this.requestMissingPermissions(missingPermissions, permissionRequestCode)
	}
}

fun Fragment.requestMissingPermissions(permissions: List<String>, permissionsRequestCode: Int) {
	requestPermissions(permissions.toTypedArray(), permissionsRequestCode)
}
fun AppCompatActivity.requestMissingPermissions(permissions: List<String>, permissionsRequestCode: Int) {
    ActivityCompat.requestPermissions(this, permissions.toTypedArray(), permissionsRequestCode)
}

/**
 * Returns the permissions needed by the given picks that are not granted yet.
 */
fun checkPermissionsFor(picks: List<PickType>, context: Context) : List<String> = picks.let {
    // Concatenates every pick's permissions without removing duplicates: picks needing [A] and [A,
    // B] give A twice, and both copies stay if A is not granted.
    it.fold(mutableListOf<String>(), { permissions, pickType -> permissions.apply { addAll(pickType.permissions.toMutableList()) } })
}.filter {
    ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
}

private fun createIntentChooser(intents: MutableList<Intent>, context: Context): Intent {
    // Removing the primary keeps it from appearing again among the initial intents; callers pass a
    // fresh copy, so the mutation stays local.
    val primaryIntent = intents.first()
    intents.remove(primaryIntent)
    return Intent.createChooser(primaryIntent, context.getString(R.string.select_one_option)).apply {
        putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
    }
}

fun AppCompatActivity.startMultipleIntents(picks: List<PickType>, requestCode: Int) {
	// An empty picks list falls through to picks.first(), which throws NoSuchElementException.
	if (picks.size > 1) {
		startActivityForResult(createIntentChooser(getIntents(picks).toMutableList(), this), requestCode)
	} else {
		startActivityForResult(picks.first().intent, requestCode)
	}
}

fun Fragment.startMultipleIntents(picks: List<PickType>, requestCode: Int) {
    if (picks.size > 1) {
        val intents = getIntents(picks).toMutableList()
        // Without a context the chooser is not started.
        context?.let {
            startActivityForResult(createIntentChooser(intents, it), requestCode)
        }
    } else {
        startActivityForResult(picks.first().intent, requestCode)
    }
}
