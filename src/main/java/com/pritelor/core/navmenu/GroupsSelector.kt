/*
 * Maps a NavigationPresenter to the stream of its grouped sections. NavMenuPresenter uses it as a
 * map step on the navigation stream, before it splits the groups into pinned and unpinned lists.
 */
package com.pritelor.core.navmenu

import com.pritelor.core.navigation2.MenuGroupKey
import com.pritelor.core.navigation2.MenuItemSource
import com.pritelor.core.navigation2.NavigationPresenter
import io.reactivex.Flowable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.functions.Function

object GroupsSelector : Function<NavigationPresenter, Flowable<GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>>> {
    override fun apply(t: NavigationPresenter): Flowable<GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>> {
        return t.groupedSections()
    }
}
