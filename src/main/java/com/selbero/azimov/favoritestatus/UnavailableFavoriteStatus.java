package com.selbero.azimov.favoritestatus;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.FavoriteStatusHandler;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * For items that may be favourites but not now (disabled, or a negative stored value): the button
 * shows dimmed and a tap does nothing.
 */
public class UnavailableFavoriteStatus implements FavoriteStatusHandler {

    private final DataObject dataObject;

    public UnavailableFavoriteStatus(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public FavoriteState getFavoriteState() {
        return FavoriteState.UNFAVORITABLE;
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        return null;
    }
}
