/*
 * Passes only groups whose key exists and is pinned; a null key or a false isPinned is rejected.
 * This is the exact complement of UnpinnedGroupFilter.
 */
package com.pritelor.core.navmenu

import com.pritelor.core.navigation2.MenuGroupKey
import com.pritelor.core.navigation2.MenuItemSource
import io.reactivex.Flowable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.functions.Predicate

object PinnedGroupFilter : Predicate<GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>> {
    override fun test(t: GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>): Boolean {
        return t.key?.isPinned == true
    }
}
