/*
 * Configures SharedPreferencesModule with the activity's context and the "USER_CONTEXT" key.
 */
package br.welvora.app.authentication.selectcondo.di

import android.content.Context

import dagger.Module

import io.solmetia.core.di.SharedPreferencesModule

@Module
class SelectCondoPreferencesModule(context: Context) : SharedPreferencesModule(context, "USER_CONTEXT")
