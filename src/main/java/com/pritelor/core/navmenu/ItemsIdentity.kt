/*
 * Returns an item stream unchanged, so concatMap with it flattens a group's emitted item streams
 * into one ordered stream.
 */
package com.pritelor.core.navmenu

import com.pritelor.core.navigation2.MenuItemSource
import io.reactivex.Flowable
import io.reactivex.functions.Function

object ItemsIdentity : Function<Flowable<MenuItemSource>, Flowable<MenuItemSource>> {
    override fun apply(t: Flowable<MenuItemSource>): Flowable<MenuItemSource> {
        return t
    }
}
