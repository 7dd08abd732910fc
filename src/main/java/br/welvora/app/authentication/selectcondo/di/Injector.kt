/*
 * Builds the condo-selection Dagger component from the user context and injects its dependencies
 * into the activity.
 */
package br.welvora.app.authentication.selectcondo.di

import br.welvora.app.authentication.AuthenticationModule
import br.welvora.app.authentication.selectcondo.SelectCondoActivity

import io.solmetia.core.data.UserContext
import io.solmetia.core.util.pipz.PipzModule

fun SelectCondoActivity.inject(userContext: UserContext) = DaggerSelectCondoComponent.builder()
  .authenticationModule(AuthenticationModule(userContext))
  .pipzModule(PipzModule(userContext.currentUser?.email ?: ""))
  .sharedPreferencesModule(SelectCondoPreferencesModule(this))
  .build().inject(this)
