package com.pritelor.ui.theming.data.remote

import com.pritelor.core.product.AppInfoProvider
import okhttp3.OkHttpClient

/**
 * The theming service at the configured base URL, reached with the given client.
 */
class EBThemeService(
    private val client: OkHttpClient,
    private val baseUrl: String,
    private val appInfoProvider: AppInfoProvider
) : ThemeService
