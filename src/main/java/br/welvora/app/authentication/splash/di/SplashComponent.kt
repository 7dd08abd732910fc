/*
 * Declares the singleton-scoped Dagger component that fills SplashActivity's injected fields, with
 * a builder through which callers supply module instances built with constructor arguments before
 * calling build.
 */
package br.welvora.app.authentication.splash.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.splash.SplashActivity

import dagger.Component

import io.solmetia.core.di.SharedPreferencesModule
import io.solmetia.core.util.pipz.PipzModule

import javax.inject.Singleton

@Singleton
@Component(modules = [SplashModule::class])
interface SplashComponent {

    fun inject(activity: SplashActivity)

    @Component.Builder
    interface Builder {
        fun authenticationModule(module: AuthenticationModule): Builder
        fun splashModule(module: SplashModule): Builder
        fun pipzModule(module: PipzModule): Builder
        // Takes any SharedPreferencesModule subclass, which is how the splash-specific preferences
        // module is passed in.
        fun sharedPreferencesModule(module: SharedPreferencesModule): Builder
        fun build(): SplashComponent
    }
}
