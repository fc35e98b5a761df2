/*
 * Picks how an object's favorite status is handled on its detail screen by walking a decision
 * chain. Objects outside a favorites tab get an empty handler, and unavailable or disabled ones
 * get an unavailable handler. Enabled ones get a handler chosen by their own priority and the
 * app's minimum priority setting. The last branch goes through createDefaultDetail, so subclasses
 * can swap in their own controller.
 */
package com.selbero.azimov.factory;

import com.pritelor.config.AppConfig;
import com.pritelor.proxy.registration.FavoriteStatusController;
import com.selbero.azimov.controllers.BaseFavoriteController;
import com.selbero.azimov.favoritestatus.EmptyFavoriteStatus;
import com.selbero.azimov.favoritestatus.MultiStateFavoriteStatus;
import com.selbero.azimov.favoritestatus.UnavailableFavoriteStatus;
import com.selbero.azimov.interfaces.FavoriteStatusHandler;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.json.FavConfig;

public class DefaultDetailFactory implements DetailFactory {
    @Override
    public FavoriteStatusHandler createFavoriteStatusHandler(DataObject dataObject) {
        int storedValue = dataObject.getStoredValue();

        FavoriteStatusHandler detailFragment;
        if (FavConfig.getInstance().isFavTab(dataObject.getDetailsDisplayType())) {
            // A negative stored value and a disabled object both end in UnavailableFavoriteStatus.
            if (storedValue < 0) {
                detailFragment = new UnavailableFavoriteStatus(dataObject);
            } else {
                if (!dataObject.isEnabled()) {
                    detailFragment = new UnavailableFavoriteStatus(dataObject);
                } else {
                    // Any positive priority wins over the app-wide setting below.
                    if (dataObject.getPriority() > 0) {
                        detailFragment = new FavoriteStatusController(dataObject);
                    } else {
                        int minPriorityForSettingsFlag = AppConfig.getMinPriority();

                        // Only reached with a priority of zero or below. For example, a minimum
                        // priority of 3 gives MultiStateFavoriteStatus, while 2 or less falls back
                        // to createDefaultDetail.
                        if (minPriorityForSettingsFlag > 2) {
                            detailFragment = new MultiStateFavoriteStatus(dataObject);
                        } else {
                            detailFragment = createDefaultDetail(dataObject);
                        }
                    }
                }
            }
        } else {
            detailFragment = new EmptyFavoriteStatus();
        }

        return detailFragment;
    }

    /**
     * Hook for subclasses; the base returns a BaseFavoriteController.
     */
    protected FavoriteStatusHandler createDefaultDetail(DataObject dataObject) {
        return new BaseFavoriteController(dataObject);
    }
}
