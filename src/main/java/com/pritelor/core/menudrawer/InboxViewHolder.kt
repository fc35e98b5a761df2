/*
 * Binds a data menu item's navigation, title and icon, then counts unread direct messages on an io
 * thread and, back on the main thread, appends the count to the title. Each count runs under the
 * holder's composite disposable, and onRecycle clears it, so a recycled row stops waiting for a
 * count meant for its old item.
 */
package com.pritelor.core.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.selbero.azimov.R
import com.selbero.azimov.data.favorites.DirectMessageStore
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.util.Logger
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The inbox row of the menu: its title shows the number of unread direct messages.
 **/
class InboxViewHolder(itemView: View) : BaseViewHolder(itemView) {

    private val logTag = "InboxVH"

    private val tabNameView = itemView.findViewById<TextView>(R.id.row_menudrawer_tab_name)
    private val tabIconView = itemView.findViewById<ImageView>(R.id.menudrawer_tab_icon)

    private val disposables = CompositeDisposable()

    override fun getTabNameView(): TextView? = tabNameView

    override fun getTabIconView(): ImageView? = tabIconView

    override fun bind(menuItem: MenuItem2, theme: NavMenuTheme) {
        // A row whose item is not a data item is left unbound.
        if (menuItem is DataMenuItem) {
            bindMenuItem(this, menuItem)
            setTitle(this, menuItem.title, theme)
            setIcon(this, menuItem.icon)

            // count the unread messages off the main thread, then add the count to the title
            disposables.add(Single.fromCallable {
                // A signed-out user counts as zero unread, so the message store is not read.
                if (AttendeeApi.getInstance().isLoggedIn()) DirectMessageStore.countUnread(itemView.context) else 0
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ count ->
                if (count > 0) {
                    setTitle(this, menuItem.title + " (" + count + ")", theme)
                }
            }, {
                // A failed count is only logged, and the title keeps its plain form.
                Logger.error(logTag, it.message)
            }))
        }
    }

    override fun onRecycle() {
        disposables.clear()
    }

    companion object FACTORY : MenuItemViewHolderFactory {

        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder {
            return InboxViewHolder(inflater
                    .inflate(R.layout.row_menudrawer,
                            parent, false))
        }
    }
}
