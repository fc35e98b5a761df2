package com.pritelor.core.menu

import android.content.Context
import com.pritelor.config.DebugConfig
import com.pritelor.core.AppInfoSource
import com.pritelor.core.menudrawer.MenuAdapter
import com.pritelor.core.menudrawer.MenuItemViewHolderFactory
import com.pritelor.core.navigation.NavigationRepository
import com.pritelor.core.navigation2.NavigationPresenter
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.product.DebugSettings
import com.pritelor.core.sync.DefaultRoleStore
import com.pritelor.core.sync.RolesTable
import com.selbero.azimov.data.favorites.UserDatabase
import com.selbero.azimov.model2.Database
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable

/**
 * The navigation menu: its entries come from the event database, its rows are drawn by the menu
 * adapter, with the row kinds that screens register for their paths.
 */
open class BaseMenuItem : AppInfoSource {

    /**
     * Row kinds by path, filled in as the product binds its screens.
     */
    val headerConfigs: MutableMap<String, MenuItemViewHolderFactory?> = LinkedHashMap()

    open val menuItemFactory: MenuItemFactory = MenuItemFactory()

    /**
     * A new adapter on each read, with an inflater for each registered row kind.
     */
    open val menuAdapter: MenuAdapter
        get() = MenuAdapter().apply {
            for ((path, factory) in headerConfigs) {
                if (factory != null) {
                    registerInflater(path, factory)
                }
            }
        }

    open fun createTheme(context: Context): NavMenuTheme = NavMenuTheme(context)

    /**
     * Emits a navigation presenter over the database open at subscription, so each subscriber sees
     * the current event's menu and the signed-in user's roles.
     */
    open fun observeNavigation(): Observable<NavigationPresenter> = Observable.fromCallable {
        NavigationPresenter(
                NavigationRepository(Database.getOpenDatabase()?.database),
                openRoleStore(),
                AttendeeApi.getInstance(),
                DebugSettings.getInstance(),
                DebugConfig())
    }

    private fun openRoleStore(): DefaultRoleStore {
        val database = UserDatabase.getInstance()
        // The roles table is registered before the database is opened for writing.
        database.withDatabase(RolesTable())
        return DefaultRoleStore(database.writableDatabase)
    }
}
