/*
 * Request body that attaches a map of traits to a user, typed "identify" by default.
 */
package io.solmetia.core.util.pipz

import java.util.HashMap

data class PipzIdentify(val traits: HashMap<String, Any>,
                        val userId: String,
                        val writeKey: String = "YOUR_PIPZ_WRITE_KEY",
                        val type: String = "identify")
