/*
 * Shortcut lookup response: the matching results plus a separate list of default options.
 */
package io.solmetia.core.data.omni

data class ShortcutResponse(val results: List<Shortcut>, val defaultOptions: List<Shortcut>)
