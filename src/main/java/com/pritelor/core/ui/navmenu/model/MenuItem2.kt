package com.pritelor.core.ui.navmenu.model

/**
 * A row of the navigation menu.
 */
interface MenuItem2
