package br.welvora.app.workspace.di

import android.content.Context

import dagger.Module

import io.solmetia.core.di.SharedPreferencesModule

/**
 * A Dagger module for SharedPreferences module.
 */
@Module
class NavigationPreferenceModule(context: Context)
    : SharedPreferencesModule(context, "preferences_navigation")
