/*
 * Holds the remote theme service, theme cache and version-hash store given at construction; its
 * body declares no members.
 */
package com.pritelor.ui.theming.data

import com.pritelor.ui.theming.data.local.ThemeCache
import com.pritelor.ui.theming.data.local.VersionHashPersistence
import com.pritelor.ui.theming.data.remote.ThemeService

open class ThemeRepo(
    private val themeService: ThemeService,
    private val themeCache: ThemeCache,
    private val versionHashPersistence: VersionHashPersistence
) {

}
