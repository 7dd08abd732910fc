/*
 * Contract for views that hold a presenter of type T and toggle loading.
 */
package io.solmetia.core

interface BaseView<T> {
    var presenter: T
    fun setLoading(active: Boolean)
}
