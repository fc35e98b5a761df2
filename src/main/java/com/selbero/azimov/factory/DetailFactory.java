package com.selbero.azimov.factory;

import com.selbero.azimov.interfaces.FavoriteStatusHandler;
import com.selbero.azimov.model2.DataObject;

/**
 * Picks the favourite status handler that fits an item.
 */
public interface DetailFactory {

    FavoriteStatusHandler createFavoriteStatusHandler(DataObject dataObject);
}
