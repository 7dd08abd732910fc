/*
 * Links a user and a condo to their chosen, ordered navigation sections.
 */
package io.solmetia.core.data.navigation

import io.solmetia.core.data.Section

data class SectionsPreference(val userId: String, val condoId: String, val sections: List<Section>)
