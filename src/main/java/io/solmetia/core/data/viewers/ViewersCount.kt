/*
 * Wraps the viewer total that getViewersCount returns for one content item.
 */
package io.solmetia.core.data.viewers

data class ViewersCount (val viewersCount: Int)
