/*
 * Sends lead information to a conversions endpoint using its own Retrofit and OkHttp client,
 * separate from the shared API. The base URL comes from RestConfiguration.base when that is set,
 * and from a fixed address otherwise.
 */
package br.welvora.app.rest.api

import io.solmetia.core.rest.RestConfiguration
import br.welvora.app.rest.entities.LeadInfoJson
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * RD Station API.
 */
interface RequestDemoService {

    /**
     * The Completable ignores any reply body and only completes or errors.
     */
    @POST("conversions")
    fun sendLead(@Body leadInfo: LeadInfoJson): Completable

    class Factory {
        companion object {
            /**
             * Builds a new OkHttp client and Retrofit instance on every call; nothing is shared
             * with SolmeTiaApi or OnboardingApi.
             */
            fun create(): RequestDemoService {
                val loggingInterceptor = HttpLoggingInterceptor()
                // BODY level logs the headers and full bodies of every request and response, lead
                // data included.
                loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

                val httpClient = OkHttpClient.Builder()
                httpClient.addInterceptor(loggingInterceptor)

                // When base is B, the URL becomes B/rdstation/api/1.3/; when base is null, the
                // fixed address is used instead.
                val builder = Retrofit.Builder()
                        .baseUrl(RestConfiguration.base?.let { "$it/rdstation/api/1.3/" } ?: "https://www.rdstation.com.br/api/1.3/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                        .client(httpClient.build())

                val retrofit = builder.build()

                return retrofit.create(RequestDemoService::class.java)
            }
        }
    }

}
