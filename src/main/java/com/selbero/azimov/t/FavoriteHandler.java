/*
 * Marks the item a navigation link points to as a favourite, choosing the store by the item's
 * type, then posts a FavoriteChangeEvent with FAVORITED through Logger.post. A missing item, or
 * one of any other type, ends the call with nothing posted.
 */
package com.selbero.azimov.t;

import com.pritelor.core.bridge.CoreBridge;
import com.selbero.azimov.data.favorites.AttendeeFavoriteStore;
import com.selbero.azimov.data.favorites.FavoriteVenues;
import com.selbero.azimov.data.favorites.FavoritesIndex;
import com.selbero.azimov.data.favorites.ReminderEvent;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.model2.logging.Logger;

import java.util.Date;

/**
 * Handles a "/favorite" link: the item the link names becomes a favourite.
 */
public class FavoriteHandler {

    public void handle(Nav nav) {
        DataObject item = nav.getResourceItem();
        if (item == null) {
            return;
        }

        if (item instanceof Event2) {
            // An event is not written to a store here; it goes through CoreBridge as a
            // ReminderEvent carrying the current time and the value 1.
            new CoreBridge().post(new ReminderEvent<>(new Date(), (Event2) item, 1), 0, null);
        } else if (item instanceof EventType) {
            FavoritesIndex.setFavorite((EventType) item);
        } else if (item instanceof Venue) {
            FavoriteVenues.addFavorite((Venue) item);
        } else if (item instanceof Attendee2) {
            AttendeeFavoriteStore.notifyFavorite((Attendee2) item);
        } else {
            return;
        }

        // Reached only for the four handled types.
        Logger.post(new FavoriteChangeEvent(FavoriteState.FAVORITED, item));
    }
}
