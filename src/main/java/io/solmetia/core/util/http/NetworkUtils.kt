/*
 * Runs suspending network calls and turns failures into Result.Error holding an IOException, so
 * callers get a value instead of an exception. CancellationException is rethrown, so coroutine
 * cancellation still propagates.
 */
package io.solmetia.core.util.http

import io.solmetia.core.data.Result

import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

import retrofit2.Response

/**
 * Any Exception thrown by call, other than CancellationException, becomes Result.Error carrying errorMessage and the cause.
 */
suspend fun <T: Any> safeApiCall(call: suspend () -> Result<T>, errorMessage: String): Result<T> {
    return try {
        call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.Error(IOException(errorMessage, e))
    }
}

/**
 * A successful response with a non-null body gives Success. A non-2xx response, or a 2xx response
 * with a null body such as 204, gives an Error whose message is built from the arguments, for
 * example "errorMessage 404 Not Found".
 */
suspend fun <T> simpleApiCall(call: suspend () -> Response<T>, errorMessage: String): Result<T> {
    return try {
        val response = call()
        if (response.isSuccessful) {
            val res = response.body()
            if (res != null) return Result.Success(res)
        }
        return Result.Error(IOException("$errorMessage ${response.code()} ${response.message()}"))
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Result.Error(IOException(errorMessage, e))
    }
}
