/*
 * Builds a row of square thumbnails from image URLs that a provider delivers through a callback,
 * loading each image with Glide.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.selbero.gallery.provider.InstagramThumbsProvider;

import java.util.List;

/**
 * A row of gallery thumbnails, shown above the action links of a photo gallery.
 */
public class GalleryHeaderView extends LinearLayout {

    public GalleryHeaderView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    /**
     * Shows the thumbnails that the provider finds.
     */
    public void setGalleryHeaderThumbsProvider(InstagramThumbsProvider provider) {
        // post runs showThumbnails on the view's UI thread, whatever thread the provider calls
        // back on.
        provider.fetchThumbnails(urls -> post(() -> showThumbnails(urls)));
    }

    private void showThumbnails(List<String> urls) {
        removeAllViews();
        // Each thumbnail is a square a fifth of the screen width, e.g. 216 px on a 1080 px screen;
        // the removeAllViews above lets a later result replace the old row.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        for (String url : urls) {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(size, size));
            Glide.with(this).load(url).into(image);
        }
    }
}
