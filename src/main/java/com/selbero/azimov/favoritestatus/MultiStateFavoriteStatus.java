package com.selbero.azimov.favoritestatus;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.config.AppConfig;
import com.selbero.azimov.controllers.BaseFavoriteController;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * A favourite with several levels: each stored value above 0 is a favourite of that rank, and a
 * tap moves on to the next level, back to 0 after the last.
 */
public class MultiStateFavoriteStatus extends BaseFavoriteController {

    public MultiStateFavoriteStatus(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * The number of levels, including "not a favourite".
     */
    public static int stateCount() {
        return AppConfig.getMinPriority();
    }

    @Override
    protected FavoriteState getFavoriteStatusFromInt(int intStatus) {
        if (intStatus > 0) {
            FavoriteState state = FavoriteState.FAVORITED;
            state.setRank(intStatus);
            return state;
        }
        return FavoriteState.UNFAVORITED;
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity, final FavoriteView view) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int next = (dataObject.getStoredValue() + 1) % Math.max(2, stateCount());
                updateFavorite(result -> view.refresh(), activity, next);
            }
        };
    }
}
