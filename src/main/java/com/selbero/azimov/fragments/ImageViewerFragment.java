/*
 * Builds a black, full-size ImageView that scales its picture to fit while keeping its
 * proportions, then hands that view and the navigation's url to the image loader once the view
 * exists.
 */
package com.selbero.azimov.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.ImageUtils;

/**
 * Shows the picture of its navigation (its url) on the whole screen.
 */
public class ImageViewerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(inflater.getContext());
        image.setBackgroundColor(Color.BLACK);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        return image;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Nav nav = getNavigation();
        if (nav != null) {
            // The cast holds because onCreateView returns the ImageView itself; with no navigation
            // the view stays black and empty.
            ImageUtils.ImageLoader.load((ImageView) view, nav.getTargetUrl()).start();
        }
    }
}
