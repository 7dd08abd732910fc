/*
 * Wraps an outcome as either Success carrying non-null data or Error carrying an exception;
 * toString names which.
 */
package io.solmetia.core.data

sealed class Result<out T> {
    data class Success<out T : Any>(val data: T): Result<T>()
    data class Error(val exception: Exception): Result<Nothing>()

    override fun toString(): String = when (this) {
        is Success<*> -> "Success[data=$data]"
        is Error -> "Error[exception=$exception]"
    }
}
