/*
 * Dagger component that injects the resident selector activity and dialog fragment from
 * ResidentSelectorModule. The builder must receive that module, which carries the condo id, before
 * build is called.
 */
package br.welvora.app.widget.residentselector.di

import br.welvora.app.widget.residentselector.ResidentSelectorActivity
import br.welvora.app.widget.residentselector.ResidentSelectorDialogFragment

import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [ResidentSelectorModule::class])
interface ResidentSelectorComponent {

    fun inject(activity: ResidentSelectorActivity)

    fun inject(fragment: ResidentSelectorDialogFragment)

    @Component.Builder
    interface Builder {

        fun residentSelectorModule(residentSelectorModule: ResidentSelectorModule): Builder

        fun build(): ResidentSelectorComponent
    }
}
