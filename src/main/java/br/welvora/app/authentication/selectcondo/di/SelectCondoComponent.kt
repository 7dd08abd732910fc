/*
 * Declares the singleton-scoped Dagger graph for condo selection. It is rooted in
 * SelectCondoModule, which pulls in the authentication and Pipz modules, and its builder takes the
 * module instances that need constructor arguments.
 */
package br.welvora.app.authentication.selectcondo.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.selectcondo.SelectCondoActivity

import dagger.Component

import io.solmetia.core.di.SharedPreferencesModule
import io.solmetia.core.util.pipz.PipzModule

import javax.inject.Singleton

@Singleton
@Component(modules = [SelectCondoModule::class])
interface SelectCondoComponent {
    fun inject(activity: SelectCondoActivity)

    @Component.Builder
    interface Builder {
        fun build(): SelectCondoComponent
        // Injector never calls this. Dagger creates the no-argument SelectCondoModule itself when
        // it is not set.
        fun selectCondoModule(module: SelectCondoModule): Builder
        fun authenticationModule(module: AuthenticationModule): Builder
        fun sharedPreferencesModule(module: SharedPreferencesModule): Builder
        fun pipzModule(module: PipzModule): Builder
    }
}
