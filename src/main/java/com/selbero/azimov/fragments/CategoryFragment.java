/*
 * Shows a fragment whose background comes from the navigation item's interstitial background URL.
 * openCategory posts a navigation to that item's redirect. The item is read in onViewCreated, so
 * openCategory depends on that having run with a non-null navigation.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.View;

import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Fragment that takes its background from its navigation item
 *
 */
public class CategoryFragment extends BaseFragment {

    protected Nav category;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        category = getNavigation();

        if (category != null) {
            // replace background drawable
            view.setBackgroundDrawable(ThemeManager.resolveDrawable(
                    category.getInterstitialBgUrl(), true));
        }
    }

    protected void openCategory() {
        ReplaceInfoUtil.post(new Nav(category.getRedirect()));
    }

    @Override
    protected boolean shouldRegisterScreen() {
        return false;
    }
}
