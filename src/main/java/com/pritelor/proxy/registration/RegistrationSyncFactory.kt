/*
 * Picks the favorite-status handler for a data object, checking conditions in order. An object
 * outside a favorites tab gets EmptyFavoriteStatus. An enabled object with a non-negative
 * storedValue gets FavoriteStatusController when its priority is positive,
 * MultiStateFavoriteStatus when more than two states exist, or the default detail otherwise. Every
 * other object gets UnavailableFavoriteStatus.
 */
package com.pritelor.proxy.registration

import com.selbero.azimov.factory.DefaultDetailFactory
import com.selbero.azimov.favoritestatus.EmptyFavoriteStatus
import com.selbero.azimov.favoritestatus.MultiStateFavoriteStatus
import com.selbero.azimov.favoritestatus.UnavailableFavoriteStatus
import com.selbero.azimov.interfaces.FavoriteStatusHandler
import com.selbero.azimov.model2.DataObject
import com.selbero.azimov.model2.json.FavConfig

class RegistrationSyncFactory : DefaultDetailFactory() {

    override fun createFavoriteStatusHandler(dataObject: DataObject): FavoriteStatusHandler {
        val storedValue = dataObject.storedValue
        val config = FavConfig.getInstance()
        if (!config.isFavTab(dataObject.detailsDisplayType)) {
            return EmptyFavoriteStatus()
        } else if (storedValue >= 0 && dataObject.isEnabled) {
            return if (dataObject.priority > 0) {
                FavoriteStatusController(dataObject)
            } else if (MultiStateFavoriteStatus.stateCount() > 2) {
                MultiStateFavoriteStatus(dataObject)
            } else {
                createDefaultDetail(dataObject)
            }
        } else {
            return UnavailableFavoriteStatus(dataObject)
        }
    }
}
