/*
 * Builds the drawer's two item lists from the navigation stream and pushes them to NavMenuView.
 * Each navigation emission maps to a stream of groups, which is read twice: once for unpinned
 * groups, each preceded by a header item, and once for pinned groups without headers. Each list is
 * handed over with the index from findSelectedIndex. Every subscription, nested ones included,
 * goes into one CompositeDisposable that detachView clears, so subscribe should run after the view
 * is attached.
 */
package com.pritelor.core.navmenu

import com.selbero.azimov.util.Logger
import com.pritelor.core.menu.BaseMenuItem
import com.pritelor.core.navigation2.MenuGroupKey
import com.pritelor.core.navigation2.MenuItemSource
import com.pritelor.core.navigation.navmenu.item.ItemWithId
import com.pritelor.core.ui.navmenu.model.MenuItem2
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
 * Feeds two lists: unpinned groups with headers, and pinned groups without. The same selectedItemId
 * marks the selection in both.
 */
class NavMenuPresenter(
    private val component: BaseMenuItem,
    private val selectedItemId: Nav?
) : BasePresenter<NavMenuView>() {

    private val tag = "NavMenuItemPresenter"

    private val disposables = CompositeDisposable()

    override fun detachView() {
        super.detachView()
        disposables.clear()
    }

    fun subscribe() {

        // LATEST keeps only the newest navigation emission when the consumer falls behind. cache
        // replays emissions to later subscribers without subscribing upstream again.
        val groupStream = Product.getInstance().getComponent(BaseMenuItem::class.java)
                .observeNavigation().toFlowable(BackpressureStrategy.LATEST).map(GroupsSelector).cache()

        // toList emits only once a groups stream completes, so each list arrives whole. A group
        // with a null key passes UnpinnedGroupFilter but maps to Flowable.empty, so it adds no
        // header and no items.
        disposables.add(groupStream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Unpinned groups are preceded by a header item built from the group key
                    disposables.add(it
                        .filter(UnpinnedGroupFilter)
                        .concatMap { group ->
                            group.key?.let { key ->
                                toMenuItems(group).startWith(component.menuItemFactory.toHeaderItem(key))
                            } ?: Flowable.empty<MenuItem2>()
                        }
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ items -> setMenuItems(items) }, { Logger.debug(tag, it.message) }))

                    disposables.add(it
                        .filter(PinnedGroupFilter)
                        .concatMap { group -> toMenuItems(group) }
                        .toList()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ items -> setPinnedMenuItems(items) }, { Logger.debug(tag, it.message) }))

                }, { Logger.debug(tag, it.message) }))
    }

    private fun toMenuItems(
        group: GroupedFlowable<MenuGroupKey, Flowable<MenuItemSource>>
    ): Flowable<MenuItem2> {
        // concatMap subscribes to each inner item stream only after the previous one completes,
        // which keeps source order.
        return group.concatMap(ItemsIdentity)
                .map {
                    component.menuItemFactory.toMenuItem(it)
                }
    }

    private fun setMenuItems(items: List<MenuItem2>) {
        // When no view is attached the list is dropped.
        view?.setMenuItems(items, findSelectedIndex(items))
    }

    private fun setPinnedMenuItems(items: List<MenuItem2>) {
        view?.setPinnedMenuItems(items, findSelectedIndex(items))
    }

    /**
     * Returns the first ItemWithId whose id equals selectedItemId. Returns -1 when none matches,
     * including an empty list.
     */
    private fun findSelectedIndex(items: List<MenuItem2>): Int {
        for (i in items.indices) {
            val item = items[i]
            // Headers and other entries that are not ItemWithId are skipped but still counted, so
            // the index matches adapter positions. For example, for [header, A(id X), B(id Y)]
            // with selectedItemId Y the result is 2.
            if (item is ItemWithId) {
                if (item.id == selectedItemId)
                    return i
            }
        }
        return -1
    }
}
