/*
 * Pulls error details out of failed HTTP calls for presenters. For a Retrofit HttpException, each
 * helper reads the raw error body or status. Any other Throwable yields -1, null or an empty
 * string. Each body read goes through string(), and an OkHttp response body can be read only once,
 * so a second helper on the same exception gets no content.
 */
package io.solmetia.core.extensions

import io.solmetia.core.BasePresenter
import org.json.JSONException
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Reads the JSON "code" field as an int; a body that isn't JSON or lacks the key gives -1.
 */
fun BasePresenter.getErrorCode(e: Throwable): Int = if (e is HttpException) {
    try {
        JSONObject(e.response()?.errorBody()?.string()).getInt(this.CODE)
    } catch (ex: JSONException) {
        -1
    }
} else -1

fun BasePresenter.getErrorMessage(e: Throwable): String? = if (e is HttpException) {
    try {
        JSONObject(e.response()?.errorBody()?.string()).getString(this.MESSAGE)
    } catch (ex: JSONException) {
        null
    }
} else null

fun BasePresenter.getBodyErrorString(e: Throwable): String? = if (e is HttpException)
    e.response()?.errorBody()?.string() else ""

/**
 * This is the HTTP status, not the JSON "code" field.
 */
fun BasePresenter.getBodyErrorCode(e: Throwable): Int? = if (e is HttpException)
    e.response()?.code() else -1

val BasePresenter.CODE: String
    get() = "code"

val BasePresenter.MESSAGE: String
    get() = "message"
