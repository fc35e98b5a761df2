package com.pritelor.multievent.view

import android.net.Uri
import org.e.a.q
import org.e.a.t

/**
 * Data class equality and hashCode cover every field, including isActive and both images.
 */
data class EventViewModel(
    val id: String,
    val title: String?,
    val subtitle: String?,
    val startDate: t,
    val endDate: t,
    val timeZone: q,
    val thumbImage: Uri?,
    val backgroundImage: Uri?,
    val isActive: Boolean,
    val isLoginRequired: Boolean) : EventListItem
