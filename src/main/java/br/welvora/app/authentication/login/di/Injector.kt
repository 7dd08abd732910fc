/*
 * Builds a new LoginComponent from runtime values in the UserContext and the activity, then
 * injects the activity's fields.
 */
package br.welvora.app.authentication.login.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.login.LoginActivity

import io.solmetia.core.data.UserContext
import io.solmetia.core.util.pipz.PipzModule

fun LoginActivity.inject(userContext: UserContext) {
    DaggerLoginComponent.builder()
            .authenticationModule(AuthenticationModule(userContext))
            .pipzModule(PipzModule(userContext.currentUser?.email ?: ""))
            .sharedPreferencesModule(BiometricAuthPreferencesModule(this))
            .loginModule(LoginModule())
            .build()
            .inject(this)

}
