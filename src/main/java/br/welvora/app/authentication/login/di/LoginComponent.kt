/*
 * Declares the Dagger component that fills LoginActivity's @Inject fields, and Dagger generates
 * DaggerLoginComponent from it. The Builder takes module instances that carry runtime values. Its
 * @Singleton bindings are shared only within one built instance, and Injector builds a new one on
 * each call.
 */
package br.welvora.app.authentication.login.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.login.LoginActivity

import dagger.Component

import io.solmetia.core.di.SharedPreferencesModule
import io.solmetia.core.util.pipz.PipzModule

import javax.inject.Singleton

@Singleton
@Component(modules = [LoginModule::class])
interface LoginComponent {

    fun inject(activity: LoginActivity)

    @Component.Builder
    interface Builder {
        fun build(): LoginComponent
        fun authenticationModule(serviceModule: AuthenticationModule): Builder
        fun pipzModule(pipzModule: PipzModule): Builder
        // Typed as the base class, so a BiometricAuthPreferencesModule instance is accepted here.
        fun sharedPreferencesModule(biometricAuthPreferencesModule: SharedPreferencesModule): Builder
        fun loginModule(loginModule: LoginModule): Builder
    }
}
