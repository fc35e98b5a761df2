package com.selbero.azimov.interfaces;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.view.FavoriteView;

/**
 * Handles the favourite status of one item. A {@code DetailFactory} picks the handler that fits
 * the item.
 */
public interface FavoriteStatusHandler {

    /**
     * @return the item's current favourite state, read anew on each call
     */
    FavoriteState getFavoriteState();

    /**
     * @return what a tap on the item's favourite view does, or null when it does nothing
     */
    View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view);
}
