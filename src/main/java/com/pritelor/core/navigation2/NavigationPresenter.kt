/*
 * Builds the app's navigation menu as reactive streams from a NavigationSource: items are kept or
 * dropped by the attendee's roles, numbered in order, and grouped under the section they belong
 * to. groupedSections joins each section to its items and emits one group per section, keyed by a
 * MenuGroupKey, whose values are MenuItemSource streams. firstItem flattens those groups to choose
 * the item to open first. When debug settings are on, a Diagnostics section and its items are
 * appended after the source streams. The role, item and section streams are created lazily once
 * per presenter and reused by every call.
 */
package com.pritelor.core.navigation2

import android.net.Uri
import com.pritelor.config.DebugConfig
import com.pritelor.core.navigation.NavigationItem
import com.pritelor.core.navigation.NavigationRole
import com.pritelor.core.navigation.NavigationSection
import com.pritelor.core.navigation.NavigationSource
import com.pritelor.core.uri.UriParams
import com.pritelor.core.product.DebugSettings
import com.pritelor.core.sync.Role
import com.pritelor.core.sync.RoleStore
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.flowables.GroupedFlowable

class NavigationPresenter(private val navigationStore: NavigationSource,
                          private val roleStore: RoleStore,
                          private val attendeeApi: AttendeeApi,
                          private val prefs: DebugSettings,
                          private val debugConfig: DebugConfig?) {
    /**
     * Shared sentinel section id: the debug items carry it as sectionId so that the sectionId
     * grouping places them under the debug section.
     */
    private val debugSectionId = -1;
    private val navRoles: Flowable<NavigationRole> by lazy { navigationStore.navigationRoles() }
    private val navItems: Flowable<NavigationItem> by lazy { navigationStore.navigationItems() }
    private val navSections: Flowable<NavigationSection> by lazy { navigationStore.navigationSections() }

    fun firstItem(): Maybe<MenuItemSource> {
        // Flattens section groups into one ordered item stream; cache() lets the filter and the
        // fallback below share one run of the pipeline instead of rebuilding it.
        val groupedSections: Flowable<MenuItemSource> = groupedSections()
                .flatMap { grouped: GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>> ->
                    grouped
                    }
                .flatMap{ flowable: Flowable<MenuItemSource> ->
                    flowable
                }.cache()


        // Prefers the first item whose URI has a default_selection query parameter; if no item has
        // one, the first item overall is used, and an empty menu gives an empty Maybe.
        return groupedSections.filter {
                    isDefaultSelection(it)
                }
                .firstElement()
                .switchIfEmpty (
                        groupedSections
                        .firstElement()
         )
    }

    fun groupedSections(): Flowable<GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>> {
        // Roles are fetched from the RoleStore anew on each call.
        val roles = roleStore.getRoles()
        // Each item becomes a group keyed by the item, holding the roles whose navigationItemId
        // matches it; only permitted items pass groupByRole. toList gathers them so they can be
        // numbered before being grouped by sectionId, and cache lets every section's filter reuse
        // that grouping.
        val navItems = navItems.compose(debugItemsTransform())
                .groupBy({ items: NavigationItem ->
                    items
                },
                {  item: NavigationItem ->
                    navRoles.filter  {
                        it.navigationItemId == item.itemId
                    }
                })
                .compose { navItemsGroup: Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>> ->
                    groupByRole(navItemsGroup, roles)
                }.toList()
                .toFlowable()
                .flatMap {
                    // Numbers are positions across the whole filtered list, not within a section:
                    // for [A, B, C], the pairs are (0, A), (1, B), (2, C).
                    createFlowable(it)
                }
                .groupBy { pair: Pair<Int, NavigationItem> -> pair.second.sectionId }
                .cache()

        return navSections
                .compose(debugSectionsTransform()).flatMap { navSection: NavigationSection ->
                    val groupKey = buildSection(navSection)
                    // Keeps the group whose sectionId equals this section's id and regroups it
                    // under the section key; a section with no permitted items emits no group and
                    // so drops out of the menu.
                    return@flatMap navItems.filter {
                        it.key == navSection.id
                    }
                    .groupBy({
                        groupKey
                    }, {
                        it.map {
                            buildItem(it.second, it.first)
                        }
                    })
                }
    }

    private fun debugItemsTransform(): FlowableTransformer<NavigationItem, NavigationItem> {
        return FlowableTransformer {
            upstream -> val items: MutableList<NavigationItem> = mutableListOf()
            // Debug items follow all real items, so they receive the highest indices; the second
            // entry depends on whether debugConfig is present and in debug mode.
            if(prefs.isDebugEnabled()){
                items.add(NavigationItem(-1,debugSectionId,"","Diagnostics", Uri.parse("/debug")))
                if(debugConfig != null && debugConfig.isDebugMode()){
                    items.add(NavigationItem(-2,debugSectionId,"","Beacon Diagnostics", Uri.parse("/beacon_debug")))
                } else {
                    items.add(NavigationItem(-2,debugSectionId,"","Beacon Status", Uri.parse("/beacon_debug_status")))
                }

                upstream.concatWith(Flowable.fromIterable(items))
            } else {
                upstream
            }
        }
    }

    private fun debugSectionsTransform(): FlowableTransformer<NavigationSection, NavigationSection> {
        return FlowableTransformer {
            upstream ->
            if (prefs.isDebugEnabled()) {
                // The Diagnostics section comes after every real section, so its group is emitted
                // last.
                upstream.concatWith(Flowable.just(NavigationSection(debugSectionId, "Diagnostics")))
            } else {
                upstream
            }
        }
    }

    private fun groupByRole(navItemsGroup: Flowable<GroupedFlowable<NavigationItem, Flowable<NavigationRole>>>, roles: Flowable<Role>): Flowable<NavigationItem> {
        // concatMap keeps items in source order, which the index numbering relies on.
        return navItemsGroup.concatMap {
            groupToItems(it, roles)
        }
    }

    // An item is kept when a logged-in attendee holds one of its roles, or when it has no roles at all.
    private fun groupToItems(groupedFlowable: GroupedFlowable<NavigationItem, Flowable<NavigationRole>>, roles: Flowable<Role>)
            : Flowable<NavigationItem> {
       val item: NavigationItem = groupedFlowable.key ?: return Flowable.empty()

        // Cached because it is subscribed twice: once for role matching and once for the empty
        // check.
        val roleItems = groupedFlowable
                .flatMap {
                    it
                }
                .cache()

        return roleItems
                .filter{
                    hasAttendee(it)
                }
                .flatMap{
                    matchRoleItems(it, roles, item)
                }
                .firstElement()
                .toFlowable()
                .switchIfEmpty(
                    roleItems.isEmpty()
                    .toFlowable().filter {
                        isTrue(it)
                    }
                    .map {
                        it.toItem(item)
                    })

    }

    private fun hasAttendee(navRole: NavigationRole): Boolean {
        // The role passed in is not inspected; only the login state decides.
        return attendeeApi.isLoggedIn
    }

    private fun matchRoleItems(navRole: NavigationRole, roles: Flowable<Role>, item: NavigationItem) : Flowable<NavigationItem> {
        return roles
                .filter {
                    matchesRoleId(it, navRole.roleId)
                }
                .firstElement()
                .toFlowable()
                .map {
                    item
                }

    }

    private fun matchesRoleId(role: Role, roleId: Int): Boolean {
        // Role ids are strings, so the numeric id is compared as its decimal text: 7 matches "7"
        // but not "07".
        return role.id == roleId.toString()
    }

    private fun Boolean.toItem(item: NavigationItem): NavigationItem {
        return item
    }

    private fun isTrue(it: Boolean): Boolean {
        return it
    }

    private fun isDefaultSelection(it: MenuItemSource): Boolean {
        return UriParams.getQueryParameter(it.uri, "default_selection") != null
    }

    private fun createFlowable(it: List<NavigationItem>): Flowable<Pair<Int, NavigationItem>> {
        return Flowable.create<Pair<Int, NavigationItem>>(
                { source ->
                    for (i in it.indices) {
                        // The whole list is emitted synchronously and then completed; BUFFER holds
                        // pairs if downstream falls behind.
                        source.onNext(Pair(i, it[i]))
                    }
                    source.onComplete()
                }, BackpressureStrategy.BUFFER)
    }


    private fun buildItem(item: NavigationItem, index: Int): MenuItemSource {
        val url = item.linkUri
        val builder = url.buildUpon()

        val urlTitle = item.linkUri.getQueryParameter("title")
        // A title is appended only when the link has none or an empty one, e.g. /debug with title
        // Diagnostics becomes /debug?title=Diagnostics.
        if(urlTitle == null || urlTitle.isEmpty()){
            builder.appendQueryParameter("title",item.title)
        }

        val uri = builder.build()

        return MenuItemSource(item.id, item.icon, item.title, uri, item.options, index);
    }

    private fun buildSection(navSection: NavigationSection): MenuGroupKey {
        return MenuGroupKey(navSection.id, navSection.title, navSection.pinned);
    }
}
