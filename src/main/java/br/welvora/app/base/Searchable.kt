/*
 * Contract for screens that take a submitted query and reset it.
 */
package br.welvora.app.base

interface Searchable {

    fun handleQuery(query: String)

    fun clearSearch()
}
