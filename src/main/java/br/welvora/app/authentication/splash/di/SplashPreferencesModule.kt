/*
 * Configures the base shared-preferences module with the given context and the fixed name
 * "USER_CONTEXT".
 */
package br.welvora.app.authentication.splash.di

import android.content.Context

import dagger.Module

import io.solmetia.core.di.SharedPreferencesModule

@Module
class SplashPreferencesModule(context: Context) : SharedPreferencesModule(context, "USER_CONTEXT")
