/*
 * Wraps the list of role grants returned for financial permissions.
 */
package io.solmetia.core.data.financial

import org.codehaus.jackson.annotate.JsonIgnoreProperties

@JsonIgnoreProperties(ignoreUnknown = true)
class FinancialPermissions(
    val roles: List<FinancialPermissionRole>
)
