package com.selbero.azimov.controllers;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.dialogs.FavoriteDialog;
import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.FavoriteStatusHandler;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * The plain favourite of an item: its stored value 1 means favourite, 2 pending (waitlisted) and
 * anything else not a favourite; a tap toggles it through addToFavorites/removeFromFavorites.
 */
public class BaseFavoriteController implements FavoriteStatusHandler, Favorite {

    protected final DataObject dataObject;

    public BaseFavoriteController(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    @Override
    public FavoriteState getFavoriteState() {
        return getFavoriteStatusFromInt(dataObject.getStoredValue());
    }

    protected FavoriteState getFavoriteStatusFromInt(int intStatus) {
        switch (intStatus) {
            case 1:
                return FavoriteState.FAVORITED;
            case 2:
                return FavoriteState.PENDING;
            default:
                return FavoriteState.UNFAVORITED;
        }
    }

    @Override
    public View.OnClickListener createClickListener(FragmentActivity activity, FavoriteView view) {
        return new FavoriteDialog(this, activity, view);
    }

    /**
     * A value above 0 makes the item a favourite, 0 takes it off the favourites.
     */
    @Override
    public void updateFavorite(FinishListener listener, FragmentActivity activity, int value) {
        if (value > 0) {
            dataObject.addToFavorites(activity);
        } else {
            dataObject.removeFromFavorites(activity);
        }
        if (listener != null) {
            listener.onFinish(true);
        }
    }
}
