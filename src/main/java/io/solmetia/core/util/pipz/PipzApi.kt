/*
 * Builds one shared Retrofit client for the tracking endpoints and hands out service
 * implementations from it. The init block runs on first access to the object. It sets up Gson so
 * Date values cross the wire as epoch milliseconds, and it adds a call adapter so service methods
 * can return Deferred.
 */
package io.solmetia.core.util.pipz

import io.solmetia.core.rest.RestConfiguration
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.lang.reflect.Type
import java.util.Date
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PipzApi {

    const val ENDPOINT = "https://tracking.events.example/v1/"

    private val api: Retrofit

    init {
        // Dates travel as epoch milliseconds
        val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, object : JsonDeserializer<Date> {
                    override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): Date {
                        return Date(json.asJsonPrimitive.asLong)
                    }
                })
                .registerTypeAdapter(Date::class.java, object : JsonSerializer<Date> {
                    override fun serialize(date: Date, type: Type?, context: JsonSerializationContext?): JsonElement {
                        return JsonPrimitive(date.time)
                    }
                })
                .create()

        api = Retrofit.Builder()
                .baseUrl(RestConfiguration.base?.let { "$it/pipz/v1/" } ?: ENDPOINT)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
    }

    /**
     * Every service made here shares the converter, call adapter and base URL set above.
     */
    fun <T> create(klass: Class<T>): T {
        return api.create(klass)
    }

}
