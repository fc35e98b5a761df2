package com.pritelor.core.navmenu

import com.selbero.azimov.util.Logger
import com.pritelor.core.navigation.BaseMenuItem
import com.pritelor.core.navigation2.MenuGroupKey
import com.pritelor.core.navigation2.MenuItemSource
import com.pritelor.core.navigation.navmenu.item.ItemWithId
import com.pritelor.core.navigation.navmenu.item.MenuItem
import com.pritelor.core.presenter.BasePresenter
import com.pritelor.core.product.Product
import com.selbero.azimov.t.Nav
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.flowables.GroupedFlowable
import io.reactivex.schedulers.Schedulers

/**
 * Feeds two lists: unpinned groups with headers, and pinned groups without. The same pinnedItemId
 * marks the selection in both.
 */
class NavMenuPresenter(
    private val component: BaseMenuItem,
    private val pinnedItemId: Nav?
) : BasePresenter<NavMenuView>() {

    private val tag = "NavMenuItemPresenter"

    private val disposables = CompositeDisposable()

    override fun onDestroy() {
        super.onDestroy()
        disposables.a()
    }

    fun subscribe() {

        // The group stream comes from the product-wide BaseMenuItem component, not from the
        // component passed to this presenter.
        val groupStream = Product.getInstance().getComponent(BaseMenuItem::class.java)
                .observeNavigation().a(BackpressureStrategy.LATEST).map(GroupsSelector).c()

        disposables.a(groupStream
                .b(Schedulers.b())
                .a(AndroidSchedulers.mainThread())
                .a({
                    // Unpinned groups are preceded by a header item built from the group key
                    disposables.a(it
                        .b(UnpinnedGroupFilter)
                        .concatMap { group ->
                            group.key?.let { key ->
                                toMenuItems(group).e(component.menuItemFactory.toHeaderItem(key))
                            } ?: Flowable.empty<MenuItem>()
                        }
                        .n()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .a({ items -> setMenuItems(items) }, { Logger.debug(tag, it.message) }))

                    // Pinned items get no header item.
                    disposables.a(it
                        .b(PinnedGroupFilter)
                        .concatMap { group -> toMenuItems(group) }
                        .n()
                        .b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .a({ items -> setPinnedMenuItems(items) }, { Logger.debug(tag, it.message) }))

                }, { Logger.debug(tag, it.message) }))
    }

    private fun toMenuItems(
        group: GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>
    ): Flowable<MenuItem> {
        // concatMap keeps item order: each inner source finishes before the next one starts.
        return group.concatMap(ItemsIdentity)
                .map {
                    component.menuItemFactory.toMenuItem(it)
                }
    }

    private fun setMenuItems(items: List<MenuItem>) {
        view?.setMenuItems(items, findSelectedIndex(items))
    }

    private fun setPinnedMenuItems(items: List<MenuItem>) {
        view?.setPinnedMenuItems(items, findSelectedIndex(items))
    }

    /**
     * Returns the first ItemWithId whose id equals pinnedItemId. Returns -1 when none matches,
     * including an empty list.
     */
    private fun findSelectedIndex(items: List<MenuItem>): Int {
        for (i in items.indices) {
            val item = items[i]
            if (item is ItemWithId) {
                if (item.id == pinnedItemId)
                    return i
            }
        }
        return -1
    }
}
