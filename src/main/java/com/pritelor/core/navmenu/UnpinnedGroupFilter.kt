/*
 * Passes every group that PinnedGroupFilter rejects, including groups with a null key, so each
 * group goes to exactly one of the two lists. Null-key groups are later dropped when headers are
 * built.
 */
package com.pritelor.core.navmenu

import com.pritelor.core.navigation2.MenuGroupKey
import com.pritelor.core.navigation2.MenuItemSource
import io.reactivex.Flowable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.functions.Predicate

object UnpinnedGroupFilter : Predicate<GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>> {
    override fun test(t: GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>): Boolean {
        return t.key?.isPinned != true
    }
}
