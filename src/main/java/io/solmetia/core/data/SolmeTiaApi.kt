/*
 * Builds and caches the Retrofit instance for REST calls. setup runs when the object is first
 * touched and assembles an OkHttp client with three-minute timeouts, the cookie interceptors, then
 * a header interceptor fed from UserContext, plus Gson mapping Date to epoch milliseconds. get
 * returns the cached instance, rebuilding through setup when it is null, and clear drops it and
 * empties cookies so the next get builds afresh.
 */
package io.solmetia.core.data

import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializer
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import io.reactivex.schedulers.Schedulers
import io.solmetia.core.rest.RestConfiguration
import io.solmetia.core.util.http.AddCookiesInterceptor
import io.solmetia.core.util.http.ReceivedCookiesInterceptor
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Singleton class used for Retrofit API service setup
 */
object SolmeTiaApi {

    private var mSolmeTiaApi: Retrofit? = null
    /**
     * Reassigned by every setup call; lateinit holds because init runs setup before any outside
     * access.
     */
    lateinit var httpClient: OkHttpClient.Builder

    // Activate session cookies
    var cookies : HashSet<String> = hashSetOf()

    init {
        setup()
    }

    fun setup() {
        // Fetched once per setup and captured by the header interceptor below; its token fields
        // are read again on each request.
        val context: UserContext = UserContext.get(null)
        // allow session cookies for keep-alive
        httpClient = OkHttpClient.Builder()
        httpClient.connectTimeout(3, TimeUnit.MINUTES)
        httpClient.writeTimeout(3, TimeUnit.MINUTES)
        httpClient.readTimeout(3, TimeUnit.MINUTES)
        // Add and store session cookie (keep-alive & browser session cookies)
        httpClient.interceptors().add(AddCookiesInterceptor())
        // Interceptors run in the order added, so both cookie interceptors act before the header
        // interceptor further down.
        httpClient.interceptors().add(ReceivedCookiesInterceptor())
        // Add Headers
        httpClient.addInterceptor(object: Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()

                val requestBuilder = original.newBuilder()
                        .addHeader("Connection", "Keep-Alive")
                        .addHeader("Accept", "application/json")
                        .addHeader("xx-sc-l", Locale.getDefault().language)

                // session/authentication
                context.getLogonToken()?.let {
                    // Each of these headers is added only when its value is non-null.
                    requestBuilder.addHeader("xx-sc-r", it)
                }
                context.sessionId?.let {
                    // addHeader appends, so this Cookie header is sent alongside any Cookie header
                    // an earlier interceptor added.
                    requestBuilder.addHeader("Cookie", "JSESSIONID=$it")
                }

                context.jwt?.let {
                    requestBuilder.addHeader("Authorization", "Bearer $it")
                }

                return chain.proceed(requestBuilder.build())
            }
        })

        // Dates are sent and received as epoch milliseconds
        val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, JsonDeserializer<Date> { json, typeOfT, context ->
                    Date(json.asJsonPrimitive.asLong)
                })
                .registerTypeAdapter(Date::class.java, JsonSerializer<Date> { date, type, jsonSerializationContext -> JsonPrimitive(date.time) })
                .create()

        val builder = Retrofit.Builder()
                .baseUrl(RestConfiguration.RestUrl + "/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())

        // mSolmeTiaApi is set only at the end of setup.
        mSolmeTiaApi = builder
                .client(httpClient.build())
                .build()
    }

    fun get(): Retrofit {
        // After clear the instance is null, so this rebuilds client and Retrofit from scratch and
        // captures the UserContext current at that moment.
        return mSolmeTiaApi ?: {
            setup()
            mSolmeTiaApi!!
        }()
    }

    fun clear() {
        mSolmeTiaApi = null
        cookies.clear()
    }
}
