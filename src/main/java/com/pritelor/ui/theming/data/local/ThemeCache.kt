package com.pritelor.ui.theming.data.local

/**
 * Keeps the themes last received, for use while the service cannot be reached.
 */
interface ThemeCache
