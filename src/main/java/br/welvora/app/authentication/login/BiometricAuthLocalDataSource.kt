/*
 * Keeps the SharedPreferences instance it is constructed with and exposes no members.
 */
package br.welvora.app.authentication.login

import android.content.SharedPreferences

class BiometricAuthLocalDataSource(private val prefs: SharedPreferences) {

}
