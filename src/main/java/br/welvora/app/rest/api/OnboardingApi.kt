/*
 * Holds one Retrofit for the onboarding host. It is built once, when the object is first used, and
 * get() returns that same instance every time.
 */
package br.welvora.app.rest.api

import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object OnboardingApi {

    private var onboardingApi: Retrofit

    init {
        val httpClient = OkHttpClient.Builder()
        // Connect, write and read each wait up to three minutes before the call fails.
        httpClient.connectTimeout(3, TimeUnit.MINUTES)
        httpClient.writeTimeout(3, TimeUnit.MINUTES)
        httpClient.readTimeout(3, TimeUnit.MINUTES)

        // The base URL ends in a slash so relative endpoint paths resolve under it; calls
        // subscribe on the io scheduler.
        val builder = Retrofit.Builder()
                .baseUrl("https://onboarding-service.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(httpClient.build())

        onboardingApi = builder.build()
    }

    fun get() : Retrofit {
        return onboardingApi
    }

}
