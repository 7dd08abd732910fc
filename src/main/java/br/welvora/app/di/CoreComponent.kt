/*
 * Dagger component that injects dependencies into the application object, built through a builder
 * that is handed a SharedPreferencesModule instance before build() creates it.
 */
package br.welvora.app.di

import br.welvora.app.WelvoRaApplication
import dagger.Component
import io.solmetia.core.di.SharedPreferencesModule

@Component(modules = arrayOf(
        SharedPreferencesModule::class
))
interface CoreComponent {

    fun inject(application: WelvoRaApplication)

    @Component.Builder
    interface Builder {
        fun build(): CoreComponent
        fun sharedPreferencesModule(module: SharedPreferencesModule): Builder
    }
}
