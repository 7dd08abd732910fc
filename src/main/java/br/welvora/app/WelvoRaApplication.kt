/*
 * Application subclass that installs MultiDex before anything else, then starts analytics
 * tracking, applies a default VM StrictMode policy and injects itself from one Dagger core
 * component built lazily on first use. Other code reaches that component through the static
 * coreComponent(context) helper.
 */
package br.welvora.app

import android.content.Context
import android.os.StrictMode
import android.support.multidex.MultiDex
import android.support.multidex.MultiDexApplication

import br.welvora.app.di.CoreComponent
import br.welvora.app.di.DaggerCoreComponent

import io.solmetia.core.util.analytics.Tracker

class WelvoRaApplication : MultiDexApplication() {

    val coreComponent: CoreComponent by lazy {
        DaggerCoreComponent.builder().build()
    }

    companion object {
        @JvmStatic
        fun coreComponent(context: Context): CoreComponent {
            // The cast assumes the application context is this class and throws ClassCastException
            // otherwise.
            return (context.applicationContext as WelvoRaApplication).coreComponent
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs in attachBaseContext so classes in secondary dex files can load before onCreate and
        // everything after it.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Tracker.init(this)

        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())

        coreComponent.inject(this)
    }
}
