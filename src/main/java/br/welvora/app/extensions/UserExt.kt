/*
 * Extension functions that work out what a user may see and how the user's properties are
 * labelled, from the user's roles and the current condo. The `UserDataJson` helpers match roles to
 * condos, groups and permissions, and they build property text for a label. The `UserContext`
 * helpers build ordered navigation sections and omnisearch shortcuts. Each section or shortcut
 * needs both a clearance check and the condo's feature-active flag. `getShortcutHints` turns the
 * shortcut list into quoted, lowercased labels. `isMyFinancesEnabled` first requires
 * `isFinancialEnabled`.
 */
package br.welvora.app.extensions

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import br.welvora.app.R
import br.welvora.app.workspace.toolbar.omnisearch.ShortcutType

import io.solmetia.core.data.CondoJson
import io.solmetia.core.data.Feature
import io.solmetia.core.data.Permission
import io.solmetia.core.data.Section
import io.solmetia.core.data.UserContext
import io.solmetia.core.data.UserDataJson
import io.solmetia.core.data.UserGroupJson
import io.solmetia.core.data.UserPropertyJson
import io.solmetia.core.data.financial.FinancialFeatures

/**
 * A property is added once for every role whose prop_id and condo_id both match it. So if two
 * roles point at the same property in the same condo, that property appears twice. A null condoId
 * returns an empty list.
 */
fun UserDataJson.getPropertiesOf(condoId: String?): List<UserPropertyJson> {
    val result = arrayListOf<UserPropertyJson>()

    if (condoId != null) {
        properties.forEach { property ->
            roles.forEach { role ->
                if (role.prop_id == property.prop_id && role.condo_id == condoId)
                    result.add(property)
            }
        }
    }
    return result
}

/**
 * Checks five default groups, and any one membership is enough. A null default group still takes
 * part in the check.
 */
fun UserDataJson.isUserInAnyDefaultGroup(condo: CondoJson): Boolean {
    val defaultGroups = listOf(condo.defaultManagerGroup,
        condo.defaultAdminGroup, condo.defaultOwnerGroup, condo.defaultFamilyMemberGroup, condo.defaultTenantGroup)
    return defaultGroups.any { this.isUserInGroup(it) }
}

/**
 * With a null group the comparison becomes role.groupId == null, so a role with a null groupId
 * counts as a match.
 */
fun UserDataJson.isUserInGroup(group: UserGroupJson?): Boolean {
    return this.roles.any { role ->
        role.groupId == group?.id
    }
}

/**
 * Returns true if any permission in any role is SUPER on Dashboard, whichever condo that role
 * belongs to.
 */
fun UserDataJson.isSuper(): Boolean {
    return this.roles.any { role ->
        role.permissionList.any { p ->
            p.feature == Feature.Dashboard && p.permission == Permission.SUPER
        }
    }
}

/**
 * Uses the user's own toString, plus only the first property's fineDescription when there is at
 * least one property. Any further properties are left out.
 */
fun UserDataJson.getSimpleDescription(): String {
    return if (properties.size >= 1) {
        "${this} - ${properties.first().fineDescription}"
    } else
        "${this}"
}

/**
 * More than one property shows the multiple_properties string. Exactly one property shows its
 * description, unless that description is null or empty. No properties, or an empty description,
 * sets the view to GONE so it takes up no space.
 */
fun UserDataJson.setDescriptionForTextView(textView: TextView) {
    when {
        properties.size > 1 -> {
            textView.setText(R.string.multiple_properties)
            textView.visibility = View.VISIBLE
        }
        properties.size == 0 -> {
            textView.visibility = View.GONE
        }
        else -> {
            properties[0].fine_description.let {
                when {
                    it.isNullOrEmpty() -> {
                        textView.visibility = View.GONE
                    }
                    else -> {
                        textView.text = it
                        textView.visibility = View.VISIBLE
                    }
                }
            }
        }
    }
}

fun UserDataJson.propertiesToString(): String {
    // Uses joinToString's default ", " separator and each property's toString.
    return properties.joinToString()
}

/**
 * Builds sections group by group in a fixed order. Each group is collected in its own temporary
 * list, and the group's header is added only when that list is non-empty. Example: with only Poll
 * and Documents visible and active, the result is [HEADER_COMMUNICATION, POLL, HEADER_TOOLS,
 * DOCUMENTS].
 */
fun UserContext.getAvailableSections(): ArrayList<Section> {
    val sections = arrayListOf<Section>()

    // The `!!` uses below rely on this early return having ruled out a null user or condo.
    if (currentUser == null || currentCondo == null)
        return sections

    //NEIGHBORS
    arrayListOf<Section>()
        .apply {
            // Neighbors is added with no header in front of it.
            if (currentUser!!.hasClearance(Feature.Neighbors, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.neighborsActive)
                    add(Section.NEIGHBORS)
        }
        .toList()
        .let {
            sections.addAll(it)
        }

    //COMMUNICATION
    arrayListOf<Section>()
        .apply {
            if (currentUser!!.hasClearance(Feature.TrusteeDiscussion, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.trusteeDiscActive)
                    add(Section.TRUSTEE_DISCUSSION)
            if (currentUser!!.hasClearance(Feature.ResidentDiscussion, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.residentDiscussionActive)
                    add(Section.RESIDENT_DISCUSSION)
            if (currentUser!!.hasClearance(Feature.Discussion, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.discussionActive)
                    add(Section.DISCUSSION)
            if (currentUser!!.hasClearance(Feature.Poll, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.pollsActive)
                    add(Section.POLL)
            if (this.isNotEmpty())
                // The header goes in at index 0, before the group's entries, only after at least
                // one entry has qualified.
                add(0, Section.HEADER_COMMUNICATION)
        }
        .toList()
        .let {
           sections.addAll(it)
        }

    //LOBBY
    arrayListOf<Section>()
        .apply {
            if (currentUser!!.hasClearance(Feature.PackageDelivery, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.packageDeliveryActive) add(Section.PACKAGE_DELIVERY)
            if (currentUser!!.hasClearance(Feature.Lobby, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.lobbyActive) add(Section.LOBBY)
            if (currentUser!!.hasClearance(Feature.ShiftLogs, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.shiftLogsActive) add(Section.SHIFT_LOGS)
            if (this.isNotEmpty())
                add(0, Section.HEADER_LOBBY)
        }
        .toList()
        .let {
            sections.addAll(it)
        }

    //TOOLS
    arrayListOf<Section>()
        .apply {
            if (currentUser!!.hasClearance(Feature.Calendars, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.calendarActive) add(Section.CALENDAR)
            if (currentUser!!.hasClearance(Feature.Documents, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.documentsActive) add(Section.DOCUMENTS)
            if (this.isNotEmpty())
                add(0, Section.HEADER_TOOLS)
        }
        .toList()
        .let {
            sections.addAll(it)
        }

    //ADMIN
    arrayListOf<Section>()
        .apply {
            if (currentUser!!.hasClearance(Feature.Assignments, Permission.VIEW, currentCondo))
                if (currentCondo!!.featuresStatuses.assignmentsActive) add(Section.ASSIGNMENT)
            if (this.isNotEmpty())
                add(0, Section.HEADER_ADMINISTRATION)
        }
        .toList()
        .let {
            sections.addAll(it)
        }

    return sections
}

/**
 * Adds shortcuts in a fixed order, which is also the order the hints come out in. Each shortcut
 * needs a clearance level plus the matching feature-active flag. It returns an empty list when
 * there is no current user or condo.
 */
fun UserContext.getAvailableShortcutTypes(): List<ShortcutType> {
    val shortcuts = arrayListOf<ShortcutType>()

    if (currentUser == null || currentCondo == null)
        return shortcuts

    // CAR_REQUEST needs all of these: the condo setting is true (a null settings object counts as
    // off), trustee-discussion view clearance, trustee discussion active, and membership in one of
    // the condo's default groups.
    if (currentCondo?.settings?.carRequestEnabled == true &&
        currentUserHasClearance(Feature.TrusteeDiscussion, Permission.VIEW)
        && currentCondo!!.featuresStatuses.trusteeDiscActive
    ) {
        if (currentUser!!.isUserInAnyDefaultGroup(currentCondo!!))
            shortcuts.add(ShortcutType.CAR_REQUEST)
    }

    // ALERTS, POLLS and PACKAGE_CONTROL require ADMIN rather than VIEW.
    if (currentUserHasClearance(Feature.Alerts, Permission.ADMIN)
        && currentCondo!!.featuresStatuses.alertsActive
    )
        shortcuts.add(ShortcutType.ALERTS)

    if (currentUserHasClearance(Feature.Poll, Permission.ADMIN)
        && currentCondo!!.featuresStatuses.pollsActive
    )
        shortcuts.add(ShortcutType.POLLS)

    if (currentUserHasClearance(Feature.Lobby, Permission.VIEW)
        && currentCondo!!.featuresStatuses.lobbyActive
    )
        shortcuts.add(ShortcutType.LOBBY)

    if (currentUserHasClearance(Feature.TrusteeDiscussion, Permission.VIEW)
        && currentCondo!!.featuresStatuses.trusteeDiscActive
    )
        // REQUESTS uses the same clearance and flag as CAR_REQUEST, but it needs neither the
        // setting nor default-group membership.
        shortcuts.add(ShortcutType.REQUESTS)

    if (currentUserHasClearance(Feature.Discussion, Permission.VIEW)
        && currentCondo!!.featuresStatuses.discussionActive
    )
        shortcuts.add(ShortcutType.FORUM)

    if (currentUserHasClearance(Feature.Calendars, Permission.VIEW)
        && currentCondo!!.featuresStatuses.calendarActive
    )
        shortcuts.add(ShortcutType.CALENDAR)

    if (currentUserHasClearance(Feature.PackageDelivery, Permission.ADMIN)
        && currentCondo!!.featuresStatuses.packageDeliveryActive
    )
        shortcuts.add(ShortcutType.PACKAGE_CONTROL)

    return shortcuts
}

fun UserContext.isFinancialEnabled(): Boolean {
    // Looks up the lowercased name of FINANCIAL in adminFeatures. A missing condo, a missing map
    // or a missing key all give false.
    return currentCondo?.adminFeatures?.get(FinancialFeatures.FINANCIAL.name.toLowerCase()) ?: false
}

fun UserContext.isMyFinancesEnabled(): Boolean {
    if (!isFinancialEnabled()) {
        return false
    }

    // Here the feature is matched against the enum name as it is, not lowercased. A null list, no
    // match or a null read flag all give false.
    val feature = financialPermissions
            ?.firstOrNull { it.feature == FinancialFeatures.MY_FINANCES.name }
    return feature?.read ?: false
}

/**
 * Each label is resolved, lowercased and wrapped in double quotes. For example, a label that
 * resolves to Lobby gives the hint "lobby" with its quotes.
 */
@SuppressLint("DefaultLocale")
fun UserContext.getShortcutHints(context: Context): List<String> {
    return getAvailableShortcutTypes().map {
        "\"" + context.getString(it.label).toLowerCase() + "\""
    }
}
