/*
 * Sets up Crashlytics through Fabric and tags crash reports with the logged-in user's email, id,
 * name string, current condo id and device language. initCrashlytics starts Fabric only when no
 * Crashlytics instance exists, then calls signUserIn.
 */
package br.welvora.app.util.login

import android.content.Context
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import io.solmetia.core.data.LoginDataJson
import java.util.Locale

object FabricWrapper {

    fun initCrashlytics(loginData: LoginDataJson,  context: Context) {
        try {
            if (Crashlytics.getInstance() == null)
                Fabric.with(context, Crashlytics())
            signUserIn(loginData)
        } catch (e: IllegalStateException) {
            // On IllegalStateException Fabric is started here, but signUserIn is not called again.
            Fabric.with(context, Crashlytics())
        }
    }

    fun signUserIn(loginData: LoginDataJson) {
        Crashlytics.setUserEmail(loginData.user.email)
        Crashlytics.setUserIdentifier(loginData.user.id)
        Crashlytics.setUserName(loginData.user.toString())
        Crashlytics.setString("condoId", loginData.currentCondoId)
        val locale = Locale.getDefault()
        Crashlytics.setString("Language", locale.language)
    }
}
