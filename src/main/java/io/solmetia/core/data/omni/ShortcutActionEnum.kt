/*
 * Kinds of action that an Action can carry, each paired with a string value.
 */
package io.solmetia.core.data.omni

enum class ShortcutActionEnum {
    GUIDE,
    NAVIGATE,
    EXTERNAL_NAVIGATE
}
