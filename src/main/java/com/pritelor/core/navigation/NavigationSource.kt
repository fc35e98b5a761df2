/*
 * Declares the three navigation streams that NavigationRepository provides from the database.
 */
package com.pritelor.core.navigation

import io.reactivex.Flowable

interface NavigationSource {

    fun navigationItems(): Flowable<NavigationItem>

    fun navigationSections(): Flowable<NavigationSection>

    fun navigationRoles(): Flowable<NavigationRole>
}
