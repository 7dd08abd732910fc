/*
 * Request body for one tracked event, typed "track" unless a caller overrides it.
 */
package io.solmetia.core.util.pipz

data class PipzEvent(val event: String,
                     val userId: String,
                     val writeKey: String = "YOUR_PIPZ_WRITE_KEY",
                     val type: String = "track")
