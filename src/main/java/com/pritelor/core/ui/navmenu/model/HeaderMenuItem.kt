package com.pritelor.core.ui.navmenu.model

/**
 * The header row of a menu section.
 */
data class HeaderMenuItem(val title: String) : MenuItem2
