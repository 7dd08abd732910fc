/*
 * Supplies a SharedPreferencesModule preset to the name "biometricAuth" for the login graph.
 */
package br.welvora.app.authentication.login.di

import android.content.Context

import io.solmetia.core.di.SharedPreferencesModule

class BiometricAuthPreferencesModule(context: Context)
    : SharedPreferencesModule(context, "biometricAuth")
