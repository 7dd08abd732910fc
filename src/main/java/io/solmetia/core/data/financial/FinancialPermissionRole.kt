/*
 * Describes what one role may do with one feature as five boolean grants, read from JSON that may
 * carry extra fields.
 */
package io.solmetia.core.data.financial

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
data class FinancialPermissionRole(
    val role: String? = "",
    val feature: String? = "",

    val read: Boolean = false,
    val write: Boolean = false,
    val create: Boolean = false,
    val delete: Boolean = false,
    val execute: Boolean = false
)
