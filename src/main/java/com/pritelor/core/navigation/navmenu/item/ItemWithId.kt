package com.pritelor.core.navigation.navmenu.item

import com.selbero.azimov.t.Nav

/**
 * A menu row known by the navigation it opens, so the current screen's row can be marked.
 */
interface ItemWithId {
    val id: Nav?
}
