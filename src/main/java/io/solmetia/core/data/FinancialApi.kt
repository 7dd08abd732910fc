/*
 * Builds one Retrofit client for the financial REST endpoints and hands out service
 * implementations through create. The base URL is RestConfiguration.base with /api/financial
 * appended, or a fixed fallback host when base is null. An interceptor adds JSON and keep-alive
 * headers, the current condo id and a bearer token to each request. Dates travel as numbers in
 * both directions.
 */
package io.solmetia.core.data

import com.google.gson.GsonBuilder
import io.solmetia.core.rest.RestConfiguration
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.util.Date
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class FinancialApi constructor(userContext: UserContext) {

    private val ENDPOINT = RestConfiguration.base?.let { "$it/api/financial" } ?: "https://adm.portal.example/api/financial"
    /**
     * The client is built once in init, so changes made to this builder afterwards never reach the
     * Retrofit instance.
     */
    var httpClient = OkHttpClient.Builder()
    private val api: Retrofit

    init {

        httpClient.connectTimeout(3, TimeUnit.MINUTES)
        httpClient.writeTimeout(3, TimeUnit.MINUTES)
        httpClient.readTimeout(3, TimeUnit.MINUTES)
        httpClient.addInterceptor(
            Interceptor { chain ->
                val request = chain.request()
                chain.proceed(
                    request.newBuilder()
                        .addHeader("Connection", "Keep-Alive")
                        .addHeader("Accept", "application/json")
                        .addHeader("solmetia-condo", userContext.currentCondo?.id ?: "")
                        .addHeader("Authorization", "Bearer " + (userContext.jwt ?: ""))
                        .build()
                )
            })

        // A Date is read from a JSON number of milliseconds and written back the same way; for
        // example, a Date whose time is 1500 becomes 1500. A non-numeric value fails with an
        // exception.
        val gson = GsonBuilder()
            .registerTypeAdapter(Date::class.java, JsonDeserializer<Date> { json, typeOfT, context ->
                Date(json.asJsonPrimitive.asLong)
            })
            .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { src, typeOfSrc, context ->
                JsonPrimitive(src.time)
            }).create()
        api = Retrofit.Builder()
            .baseUrl(ENDPOINT + "/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client(httpClient.build())
            .build()
    }

    /**
     * Every service created here shares the same client, headers and Gson date handling.
     */
    fun <T> create(klass: Class<T>): T {
        return api.create(klass)
    }
}
