package com.selbero.azimov.favoritestatus;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.FavoriteStatusHandler;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.view.FavoriteView;

/**
 * For items that cannot be favourites: no favourite button is shown.
 */
public class EmptyFavoriteStatus implements FavoriteStatusHandler {

    @Override
    public FavoriteState getFavoriteState() {
        // Every instance reports HIDDEN.
        return FavoriteState.HIDDEN;
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        // A null listener means a tap on a view using this handler has no action.
        return null;
    }
}
