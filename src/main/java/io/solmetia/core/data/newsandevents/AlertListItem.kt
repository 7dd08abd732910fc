package io.solmetia.core.data.newsandevents

interface AlertListItem {

    companion object {
        /**
         * Pinned header
         */
        val HEADER_PINNED = 1

        /**
         * Regular header (non pinned ones)
         */
        val HEADER_REGULAR = 2

        /**
         * News Item
         */
        val ITEM = 3
    }


    /**
     * Holds one of the companion constants: HEADER_PINNED, HEADER_REGULAR or ITEM.
     */
    val listItemType: Int
}
