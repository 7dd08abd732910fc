/*
 * Maps each fragment to the class name that getFragment instantiates, so callers reference these
 * objects instead of spelling class names.
 */
package io.solmetia.core.util

object Fragments {

    object Home : AddressableFragment {
        override val className = "io.solmetia.home.HomeFragment"
    }

    object Announcements : AddressableFragment {
        override val className = "io.solmetia.newsandevents.AnnouncementFragment"
        /**
         * Argument key exposed beside this fragment entry; only the string is defined here, not
         * the value it carries.
         */
        const val IS_ALERT = "isAlert"
    }

    object Documents : AddressableFragment{
        override val className = "io.solmetia.documents.ui.DocumentsFragment"
    }

    object MyFinances : AddressableFragment{
        override val className = "io.solmetia.financial.ui.bankslip.MyFinancesFragment"

    }

    object Messages: AddressableFragment{
        override val className = "br.welvora.app.discussion.resident.ResidentDiscussionFragment_"
    }

    object MessageList : AddressableFragment {
        override val className = "br.welvora.app.resident.ResidentMessagesFragment_"
    }

}
