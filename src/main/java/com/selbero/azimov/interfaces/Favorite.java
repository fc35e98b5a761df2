package com.selbero.azimov.interfaces;

import androidx.fragment.app.FragmentActivity;

/**
 * An item that can be made a favourite or be taken off the favourites.
 */
public interface Favorite {

    /**
     * Changes the favourite state of the item.
     *
     * @param listener told when the change has finished, may be null
     * @param activity the activity the change was started from
     * @param value the new favourite value
     */
    void updateFavorite(FinishListener listener, FragmentActivity activity, int value);
}
