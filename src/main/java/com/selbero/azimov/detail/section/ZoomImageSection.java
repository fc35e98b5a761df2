/*
 * Shows a venue's map-tile image, which opens a zoom screen when tapped. The URL is worked out in
 * the constructor from the item converted to a Venue. Items that do not convert leave it null, and
 * the section then reports NOT_ATTACHED. The image loads only once the view is attached to a
 * window, and a click posts a "/zoom_image" navigation carrying the same URL.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.t.Nav;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.ReplaceInfoUtil;

public class ZoomImageSection extends DetailsSection {

    /**
     * Stays null for items that are not venues; getAttachState decides visibility from this value.
     */
    private String imageUrl = null;

    public ZoomImageSection(Cursor cursor, ContentHost contentHost, DataObject object) {
        super(cursor, contentHost, object);
        loadImageUrl();
    }

    /**
     * Public and can be called again to recompute the URL; it overwrites the field only when a
     * venue is found, so a failed conversion keeps the old value.
     */
    public void loadImageUrl() {
        final Venue venueEntity = EntityUtil.toVenue(item);

        if (venueEntity != null) {
            imageUrl = MapRegion.getTilesUrlForVenue(venueEntity.getSerial());
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        // create image view
        final ImageView imageView = new ImageView(getContext());

        // The load is delayed until the view is attached and starts again on every attach; nothing
        // happens on detach.
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // load image only when attached to window
                ImageUtils.ImageLoader.load(
                        imageView, imageUrl).start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav nav = new Nav("/zoom_image");
                nav.setImageUrl(imageUrl);
                ReplaceInfoUtil.post(nav);
            }
        });

        return imageView;
    }

    @Override
    public VisibilityState getAttachState() {
        // For example, a venue with a tile URL is VISIBLE, and a null or empty URL gives
        // NOT_ATTACHED.
        if (TextUtils.isEmpty(imageUrl)) {
            return VisibilityState.NOT_ATTACHED;
        } else {
            return VisibilityState.VISIBLE;
        }
    }
}
