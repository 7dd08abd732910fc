/*
 * Read-only page of Message models with paging counts and a filter value, all nullable.
 */
package br.welvora.app.rest.entities.discussion.resident

class MessagePage {
    val filterBy: String? = null
    val models: List<Message>? = null
    val page: Int? = null
    val perPage: Int? = null
    val total: Int? = null
}
