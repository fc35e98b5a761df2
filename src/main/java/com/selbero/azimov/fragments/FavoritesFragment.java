/*
 * Base screen for favorites lists: it inflates fragment_favorites, wires an EmptyView into the
 * ad-capable list, and ties ad playback and Logger registration to onStart and onStop. Subclasses
 * change the empty state through getEmptyTitle, getEmptySubtitle and createEmptyIcon, and the ad
 * page name comes from getPageName.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.model2.ThemeManager.ThemeDrawableBuilder;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.emptyview.EmptyView;

public class FavoritesFragment extends BaseFragment {

    protected AzimovAdListView listView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (AzimovAdListView) view.findViewById(R.id.list_favorites);

        // The empty view is looked up inside the list view, not the fragment's root view.
        EmptyView emptyView = (EmptyView) listView.findViewById(R.id.empty);
        // The three overridable getters are read here, so an override runs before the list
        // finishes setup and must not rely on later state.
        EmptyView.Builder.forView(emptyView)
                .setTitle(getEmptyTitle())
                .setSubtitle(getEmptySubtitle())
                .setIcon(createEmptyIcon())
                .build();

        listView.setEmptyView(emptyView);
        listView.setEmptyState(0);
        listView.setAdsEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    public String getEmptyTitle() {
        return getString(R.string.no_favorites_title);
    }

    public String getEmptySubtitle() {
        return getString(R.string.no_favorites_subtitle);
    }

    public Drawable createEmptyIcon() {
        return ThemeDrawableBuilder.of(getActivity())
                .withResId(R.drawable.btn_favorite_0)
                .build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // listView is null until onViewCreated runs, so both onStart() and onStop() check before forwarding.
        if (listView != null) {
            listView.startAds();
        }
        Logger.register(this);
    }

    @Override
    public void onStop() {
        // Teardown runs in the reverse order of onStart: Logger first, then ads.
        Logger.unregister(this);
        if (listView != null) {
            listView.stopAds();
        }
        super.onStop();
    }

    /**
     * Uses the navigation's ad page when it is set and not empty, otherwise falls back to
     * "favorites".
     */
    protected String getPageName() {
        Nav nav = getNavigation();
        if (nav != null) {
            String pageName = nav.getAdPage();
            if (AppUtil.isNotEmpty(pageName)) {
                return pageName;
            }
        }
        return "favorites";
    }


}
