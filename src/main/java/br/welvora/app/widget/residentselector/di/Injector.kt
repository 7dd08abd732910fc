/*
 * Builds a fresh resident selector component for the given condo id and uses it to fill the
 * injected fields of either the activity or the dialog fragment.
 */
package br.welvora.app.widget.residentselector.di

import br.welvora.app.widget.residentselector.ResidentSelectorActivity
import br.welvora.app.widget.residentselector.ResidentSelectorDialogFragment

fun inject(condoId: String, activity: ResidentSelectorActivity) {
    // Each call builds its own component instance, so its singleton scope covers only this one
    // injection.
    DaggerResidentSelectorComponent
        .builder()
        .residentSelectorModule(ResidentSelectorModule(condoId = condoId))
        .build()
        .inject(activity)
}

fun inject(condoId: String, fragment: ResidentSelectorDialogFragment) {
    DaggerResidentSelectorComponent
        .builder()
        .residentSelectorModule(ResidentSelectorModule(condoId = condoId))
        .build()
        .inject(fragment)
}
