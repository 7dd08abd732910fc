/*
 * Holds one viewer record returned by the listing call. Every field has a default, so a Viewer can
 * be built with no arguments.
 */
package io.solmetia.core.data.viewers

import io.solmetia.core.data.UserDataJson

data class Viewer(
    val userId: String = "",
    val condoId: String = "",
    val contentId: String = "",
    val contentType: String = "",
    val date: Long = 0,
    val user: UserDataJson ?= null,
    val editLabel: Boolean = false
)
