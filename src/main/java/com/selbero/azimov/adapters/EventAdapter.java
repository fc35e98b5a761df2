/*
 * Reuses the row binding of PastEventCursorAdapter but changes two steps. The subtitle is always
 * hidden, whatever the restriction state, location or categories. The thumbnail follows the event
 * thumbnail setting.
 */
package com.selbero.azimov.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.view.ViewCache;

/**
 * Adapter for cursor
 *
 */
public class EventAdapter extends PastEventCursorAdapter {

    public EventAdapter(androidx.fragment.app.FragmentActivity activity, View.OnClickListener listener) {
        super(activity, listener);
    }

    /**
     * Bind subtitle (always hidden)
     *
     * @param state
     * @param viewHolder
     * @param context
     * @param location
     * @param categories
     * @param subcategories
     */
    @Override
    protected void bindSubtitle(RestrictionManager.RestrictionState state, ViewCache viewHolder, Context context, String location, String categories, String subcategories) {
        // All arguments are ignored; only the subtitle's visibility changes.
        setVisible(viewHolder.getView(R.id.subtitle), false);
    }

    @Override
    protected void bindThumbnail(Context context, ViewCache viewHolder, String thumbnail) {
        // With thumbnails off, the whole thumbnail_layout is hidden rather than just the image, so
        // the row keeps no space for it.
        if (AppSettings.isEventThumbnailsEnabled()) {
            bindImage((ImageView) viewHolder.getView(R.id.thumbnail), thumbnail, ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.EVENT));
        } else {
            setVisible(viewHolder.getView(R.id.thumbnail_layout), false);
        }
    }
}
