/*
 * Retrofit interface whose two calls both POST a JSON body to the same "event" path and differ
 * only by body type.
 */
package io.solmetia.core.util.pipz

import kotlinx.coroutines.Deferred
import retrofit2.http.Body
import retrofit2.http.POST

interface PipzService {

    @POST("event")
    fun identify(@Body event: PipzIdentify): Deferred<Void>

    @POST("event")
    fun sendEvent(@Body event: PipzEvent): Deferred<Void>

}
