package io.solmetia.core.extensions

import android.content.Intent

/**
 * One way to pick a file: the intent that starts it and the permissions it needs first.
 */
class PickType(val intent: Intent, val permissions: Array<String>)
