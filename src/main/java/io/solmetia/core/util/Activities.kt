/*
 * Holds, per screen, the fully qualified class name that getActivity resolves by reflection, next
 * to the string keys that callers and the target screen must agree on for extras. Each nested
 * object implements AddressableActivity, so callers pass the object itself and never spell a class
 * name. The ARG_ constants are plain compile-time strings tied to a class only by sharing its
 * object.
 */
package io.solmetia.core.util

object Activities {

    object MessageCreate: AddressableActivity {
        override val className = "br.welvora.app.discussion.resident.NewResidentDiscussionActivity_"
        /**
         * The key NewResidentDiscussionActivity reads its preset recipient under (TO_USER).
         */
        const val ARG_USER = "to_user"
        const val ARG_CAN_EDIT_RESIDENT = "canEditResident"

    }

    object MessageDetail : AddressableActivity {
        override val className = "br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_"
        const val ARG_MESSAGE = "message"
    }

    /**
     * Resolves to the same class as MessageDetail under the same ARG_MESSAGE key, so both entries
     * reach one screen.
     */
    object MessageComments : AddressableActivity {
        override val className = "br.welvora.app.discussion.resident.comment.ResidentDiscussionDetailsAndCommentsActivity_"
        const val ARG_MESSAGE = "message"
    }

    object CreateAnnouncement : AddressableActivity {
        override val className = "io.solmetia.newsandevents.create.CreateAnnouncementActivity"
        const val ARG_GROUPS = "groups"
        const val ARG_ANNOUNCEMENT = "announcement"

    }

    object AnnouncementDetail : AddressableActivity {
        override val className = "io.solmetia.newsandevents.detail.AnnouncementDetailActivity"
        const val ARG_ANNOUNCEMENT = "announcement"
    }

    object CreateDocument : AddressableActivity{
        override val className = "io.solmetia.documents.ui.create.CreateDocumentActivity"
    }

    object MyFinances: AddressableActivity{
        override val className = "io.solmetia.financial.ui.bankslip.MyFinancesActivity"
        const val ARG_CHARGE_ID = "chargeId"
        const val ARG_UNIT_ID = "unitId"
        const val ARG_TARGET = "target"
    }

}
