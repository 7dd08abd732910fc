package br.welvora.app.workspace.navigation.customization.helpers

/**
 * An adapter whose items SectionTouchHelperCallback can move (drag) and remove (swipe).
 */
interface SectionTouchHelperAdapter {

    fun onMoveItem(from: Int, to: Int)

    fun onRemoveItem(from: Int)
}
