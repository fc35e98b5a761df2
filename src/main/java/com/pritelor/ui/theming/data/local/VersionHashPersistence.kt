package com.pritelor.ui.theming.data.local

/**
 * Keeps the version hash of the themes held, so that unchanged themes are not fetched again.
 */
interface VersionHashPersistence
