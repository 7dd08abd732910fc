/*
 * Contract for presenters that have paired subscribe and unsubscribe calls.
 */
package io.solmetia.core

interface BasePresenter {
    fun subscribe()
    fun unsubscribe()
}
