/*
 * Carries the title, image URL and hidden flag of a banner header.
 */
package com.pritelor.library.feature.items

data class BannerHeaderViewModel(
    val title: String?,
    val imageUrl: String?,
    val isHidden: Boolean
)
