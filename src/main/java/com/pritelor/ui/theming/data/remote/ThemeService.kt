package com.pritelor.ui.theming.data.remote

/**
 * The server the themes of the app's features come from.
 */
interface ThemeService
