/*
 * Passes section reads and writes straight to the local data source, and builds a starting section
 * list from the current user and condo. fillSections needs both a current user and a current
 * condo. It tests six features in a fixed order, each needing a clearance and an active flag on
 * the condo, and keeps the first two that pass.
 */
package io.solmetia.core.data.navigation

import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Result
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext

class NavigationRepository(private val dataSource: NavigationLocalDataSource) {

    fun getSections(userId: String, condoId: String): Result<List<Section>> {
        return dataSource.getSections(userId, condoId)
    }

    fun setSections(preference: SectionsPreference) {
        dataSource.setSections(preference)
    }

    fun fillSections(userContext: UserContext): MutableList<Section> {
        val defaultList = arrayListOf<Section>()
        val user = userContext.currentUser
        val condo = userContext.currentCondo
        // Without a user or a condo no checks run, and the empty list is returned.
        if (user != null && condo != null) {
            // The first three sections need ADMIN clearance, while the last three need only VIEW.
            if (user.hasClearance(Feature.TrusteeDiscussion, Permission.ADMIN, condo) &&
                    condo.featuresStatuses.trusteeDiscActive) {
                defaultList.add(Section.TRUSTEE_DISCUSSION)
            }
            if (user.hasClearance(Feature.ResidentDiscussion, Permission.ADMIN, condo) &&
                    condo.featuresStatuses.residentDiscussionActive) {
                defaultList.add(Section.RESIDENT_DISCUSSION)
            }
            if (user.hasClearance(Feature.PackageDelivery, Permission.ADMIN, condo) &&
                    condo.featuresStatuses.packageDeliveryActive) {
                defaultList.add(Section.PACKAGE_DELIVERY)
            }
            if (user.hasClearance(Feature.Lobby, Permission.VIEW, condo) &&
                    condo.featuresStatuses.lobbyActive) {
                defaultList.add(Section.LOBBY)
            }
            if (user.hasClearance(Feature.Calendars, Permission.VIEW, condo) &&
                    condo.featuresStatuses.calendarActive) {
                defaultList.add(Section.CALENDAR)
            }
            if (user.hasClearance(Feature.Discussion, Permission.VIEW, condo) &&
                    condo.featuresStatuses.discussionActive) {
                defaultList.add(Section.DISCUSSION)
            }
            // Example: a user cleared for lobby, calendar and discussion, in a condo with all
            // three active, gets LOBBY and CALENDAR.
            return defaultList.take(2).toMutableList()
        }
        return defaultList
    }
}
