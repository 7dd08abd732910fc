/*
 * Holds one page of requests along with its paging counters and total.
 */
package br.welvora.app.rest.entities

data class RequestPage(
        var page: Int = 0,
        var perPage: Int = 0,
        var total: Int = 0,
        var models: List<Request>? = null
)
