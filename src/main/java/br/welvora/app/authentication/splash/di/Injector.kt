/*
 * Builds the splash Dagger component from the given user context and injects the activity in one
 * call; this must run before any injected field of the activity is read.
 */
package br.welvora.app.authentication.splash.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.splash.SplashActivity

import io.solmetia.core.data.UserContext
import io.solmetia.core.util.pipz.PipzModule

fun SplashActivity.inject(userContext: UserContext) {
    DaggerSplashComponent.builder()
        .authenticationModule(AuthenticationModule(userContext))
        .pipzModule(PipzModule(userContext.currentUser?.email ?: ""))
        .sharedPreferencesModule(SplashPreferencesModule(this))
        .splashModule(SplashModule())
        .build()
        .inject(this)
}
