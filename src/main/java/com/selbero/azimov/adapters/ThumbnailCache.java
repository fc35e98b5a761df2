package com.selbero.azimov.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.selbero.azimov.util.ImageUtils;

import java.util.WeakHashMap;

/**
 * Loads the thumbnails of a list's rows, and keeps a recycled row that is bound to the same item
 * again from loading its picture anew (which would make it flicker).
 */
public class ThumbnailCache {

    // the item whose picture each image view shows
    private final WeakHashMap<ImageView, Long> shown = new WeakHashMap<>();
    // true while a newly made row is bound: its image view shows nothing yet
    private boolean newView;

    /**
     * Called when the adapter makes a new row.
     */
    public void onNewView() {
        newView = true;
    }

    /**
     * Called when the adapter binds a row, before its thumbnail is loaded.
     */
    public void onBindView() {
    }

    /**
     * Called once the adapter has handed out a row.
     *
     * @param convertView the recycled row the adapter was given, null for a new one
     */
    public void trackView(View convertView) {
        newView = false;
    }

    /**
     * Shows the picture of the item, unless the image view already shows it.
     */
    public void load(long id, ImageView view, String url, Drawable placeholder) {
        Long current = shown.get(view);
        if (!newView && current != null && current == id) {
            return;
        }
        shown.put(view, id);
        view.setImageDrawable(placeholder);
        ImageUtils.ImageLoader.load(view, url).placeholder(placeholder).start();
    }
}
