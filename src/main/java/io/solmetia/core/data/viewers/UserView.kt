/*
 * Carries the condo, content and content type that are sent to the server when content is marked
 * as viewed.
 */
package io.solmetia.core.data.viewers

data class UserView(
    val condoId: String,
    val contentId: String,
    val contentType: String
)
