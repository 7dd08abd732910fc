/*
 * Holds constant string keys for looking up remote configuration values.
 */
package io.solmetia.core.util.remoteconfig

object RemoteConfig {
    const val HOME_DISCOVER_ENABLED = "home_discover_enabled"
    const val HOME_DISCOVER_ENABLED_BR = "home_discover_enabled_br"
    const val HOME_SECTION_CONFIGURATION = "home_section_configuration"
}
