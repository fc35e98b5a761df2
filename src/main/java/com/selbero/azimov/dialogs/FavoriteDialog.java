package com.selbero.azimov.dialogs;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.interfaces.Favorite;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.view.FavoriteView;

/**
 * The default click handling of a favourite view: a tap takes a favourite item off the favourites
 * and makes any other item a favourite. Subclasses may ask for confirmation first.
 */
public class FavoriteDialog implements View.OnClickListener {

    protected final Favorite mFavorite;
    protected final FragmentActivity mActivity;
    protected final DataObject mDataObject;
    // refreshes the view once the change has finished
    protected final FinishListener mFavoriteListener;

    public FavoriteDialog(Favorite favorite, FragmentActivity activity, final FavoriteView view) {
        this.mFavorite = favorite;
        this.mActivity = activity;
        this.mDataObject = view.getDataObject();
        this.mFavoriteListener = new FinishListener() {
            @Override
            public void onFinish(Boolean result) {
                view.refresh();
            }
        };
    }

    @Override
    public void onClick(View v) {
        onFavoriteClick();
    }

    protected void onFavoriteClick() {
        int value = mDataObject.getStoredValue() > 0 ? 0 : 1;
        mFavorite.updateFavorite(mFavoriteListener, mActivity, value);
    }
}
