package com.pritelor.core.menudrawer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.config.AppSettings
import com.pritelor.core.navmenu.NavMenuTheme
import com.pritelor.core.ui.navmenu.model.DataMenuItem
import com.pritelor.core.ui.navmenu.model.MenuItem2
import com.makeramen.roundedimageview.RoundedDrawable
import com.squareup.otto.Subscribe
import com.selbero.azimov.R
import com.selbero.azimov.Controller
import com.selbero.azimov.model2.ThemeManager
import com.selbero.azimov.data.favorites.DirectMessageStore
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.ConsentHelper
import com.selbero.azimov.util.ImageUtils.ImageLoader
import com.selbero.azimov.util.ImageUtils
import com.selbero.azimov.util.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Profile menu item view holder
 **/
class ProfileMenuItemViewHolder(itemView: View,
                                private val attendeeApi: AttendeeApi,
                                private val context: Context) :
        BaseViewHolder(itemView) {

    /**
     * Logging
     **/
    private val logTag = "ProfileMenuItemVH"

    /**
     * Components
     **/
    private val badgeView = itemView.findViewById<TextView>(R.id.row_menudrawer_badge)
    private val tabNameView = itemView.findViewById<TextView>(R.id.row_menudrawer_tab_name)
    private val tabRightView = itemView.findViewById<TextView>(R.id.row_menudrawer_tab_right)
    private val avatarView = itemView.findViewById<ImageView>(R.id.menudrawer_tab_icon_avatar)
    private val placeholderIconView = itemView.findViewById<ImageView>(R.id.menudrawer_tab_icon_placeholder)

    /**
     * Use the name view and the placeholder icon view
     **/
    override fun getTabNameView(): TextView? = tabNameView

    override fun getTabIconView(): ImageView = placeholderIconView

    /**
     * Disposables
     */
    private val disposables = CompositeDisposable()

    /**
     * Bind properties
     **/
    private var theme: NavMenuTheme? = null
    private var showUnreadCount: Boolean = false
    private var menuItem: DataMenuItem? = null

    /**
     * Triggered when new direct messages are synced
     * @param onNewDirectMessagesSynced the sync info
     */
    @Subscribe
    fun onNewDirectMessagesSynced(onNewDirectMessagesSynced: ConsentHelper.DirectMessagesSynced) {
        if (onNewDirectMessagesSynced.isSynced)
            refreshUnreadCount()
    }

    /**
     * Triggered when a direct message conversation is read
     * @param onDirectMessageConversationRead the info about the read conversation
     */
    @Subscribe
    fun onDirectMessageConversationRead(onDirectMessageConversationRead: ConsentHelper.ThreadReadEvent) {
        refreshUnreadCount()
    }

    /**
     * Triggered when the profile is updated by the user
     * @param profileUpdated the event info
     */
    @Subscribe
    fun onProfileUpdated(profileUpdated: AttendeeApi.LeadsSyncEvent) {
        if (menuItem != null && theme != null) {
            bindContent(menuItem!!, theme!!)
        }
    }

    /**
     * Bind the view model
     *
     * @param menuItem the menu item to bind
     */
    override fun bind(menuItem: MenuItem2, theme: NavMenuTheme) {
        if (menuItem is DataMenuItem) {
            this.menuItem = menuItem
            this.theme = theme

            showUnreadCount = menuItem.extras.optInt("show_unread_message_count", 0) == 1

            // bind the menu item
            bindMenuItem(this, menuItem)

            // bind the content
            bindContent(menuItem, theme)

            // refresh unread count
            refreshUnreadCount()

            // listen for message and profile events
            com.selbero.azimov.model2.logging.Logger.register(this)
        }
    }

    /**
     * Bind the view model content
     * @param menuItem the menu item to bind
     * @param theme the theme to bind
     */
    private fun bindContent(menuItem: DataMenuItem, theme: NavMenuTheme) {
        bindTitle(menuItem, theme)
        bindIcon(menuItem)
    }

    /**
     * Bind the title
     * @param menuItem the menu item to bind
     */
    private fun bindTitle(menuItem: DataMenuItem, theme: NavMenuTheme) {
        var title = menuItem.title

        if (attendeeApi.isLoggedIn()) {
            val profile = attendeeApi.externalProfile
            profile.fullName?.let {
                if (it.isNotBlank())
                    title = it
            }

            tabRightView.visibility = View.GONE
        } else {
            tabRightView.setTextColor(theme.textColor)
            tabRightView.visibility = View.VISIBLE
            tabRightView.setText(R.string.my_profile_nav_tab_not_signed_in)
        }

        setTitle(this, title, theme)
    }

    /**
     * Bind the icon
     * @param menuItem the menu item to bind
     */
    private fun bindIcon(menuItem: DataMenuItem) {
        var iconUrl = if (attendeeApi.isLoggedIn()) {
            val profile = attendeeApi.externalProfile
            profile.photoThumbnailUrl.let {
                if (it == null || it.isBlank())
                    menuItem.icon
                else
                    it
            }
        } else {
            menuItem.icon
        }

        var placeholder = loadIcon(this, iconUrl)

        placeholder?.let {
            val tint = ThemeManager.getColor(itemView.context, R.color.menudrawer_iconColor)
            if (tint != 0) {
                val rounded = RoundedDrawable.fromDrawable(it)
                placeholder = rounded
                ImageUtils.tint(rounded, tint)
            }
        }

        if (AppSettings.isAvatarEnabled()) {
            ImageLoader.load(avatarView, iconUrl).placeholder(placeholder).start()

            avatarView.visibility = View.VISIBLE
            getTabIconView().visibility = View.INVISIBLE
        } else {
            getTabIconView().setImageDrawable(placeholder)

            avatarView.visibility = View.INVISIBLE
            getTabIconView().visibility = View.VISIBLE
        }
    }

    /**
     * Refresh unread count
     */
    private fun refreshUnreadCount() {
        if (showUnreadCount) {
            disposables.add(Observable.create<Int> {
                if (!it.isDisposed) {
                    // return unread direct message count
                    it.onNext(if (attendeeApi.isLoggedIn())
                        DirectMessageStore.countUnread(context) else 0)

                    it.onComplete()
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                showBadgeCount(it)
            }, {
                Logger.error(logTag, it.message)
            }))
        }
    }

    /**
     * Show the badge count
     * @param count the count to show
     */
    private fun showBadgeCount(count: Int) {
        if (count > 0) {
            badgeView.text = count.toString()
            badgeView.visibility = View.VISIBLE
        } else {
            badgeView.visibility = View.GONE
        }
    }

    /**
     * Handle view being recycled
     */
    override fun onRecycle() {
        // stop listening for events
        com.selbero.azimov.model2.logging.Logger.unregister(this)

        // dispose on recycle
        disposables.dispose()

        // clear ref
        menuItem = null
        theme = null
    }

    /**
     * Factory
     **/
    companion object FACTORY : MenuItemViewHolderFactory {

        /**
         * Create view holder
         * @param inflater the inflater
         * @param parent the parent used to inflate the view
         */
        override fun create(inflater: LayoutInflater, parent: ViewGroup?): BaseViewHolder? {
            return ProfileMenuItemViewHolder(inflater
                    .inflate(R.layout.row_menudrawer_profile,
                            parent, false),
                    AttendeeApi.getInstance(), Controller.getContext())
        }
    }
}
