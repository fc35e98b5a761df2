/*
 * Shows one tappable row that opens directions to the item's venue. The constructor resolves the
 * venue and its formatted address once, and createView builds the row from those values.
 * getAttachState shows the row only when a venue with a map location exists, and the click handler
 * relies on that.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritelor.config.LocalizedStrings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.ViewUtils;

public class DirectionsSection extends DetailsSection {

    // Venue Location
    private Venue venue = null;

    /**
     * Localized title, read once in the constructor.
     */
    private String directionsTitle = "";

    /**
     * Formatted venue address. It stays empty when the item has no venue, and then createView
     * leaves out the subtitle line.
     */
    private String subtitle = "";

    public DirectionsSection(Cursor cursor, ContentHost contentHost, DataObject item) {
        super(cursor, contentHost, item);

        // resolve the venue
        venue = EntityUtil.toVenue(item);
        directionsTitle = LocalizedStrings.directionsTitle();
        if (venue != null)
            this.subtitle = venue.getFormattedAddress();
    }

    @Override
    protected View createView(ViewGroup parent) {

        // The row uses the directions icon as its placeholder. A click passes the venue's
        // coordinates and the address subtitle to AppUtil.openDirections.
        ViewUtils.RowBuilder builder = ViewUtils.RowBuilder.of(getContext(), this.directionsTitle)
                .setPlaceholderRes(R.drawable.ic_menu_directions)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the venue resolved in the constructor. getAttachState hides the row
                // unless that venue exists and has a map location.
                AppUtil.openDirections(context, venue.getLatLng(), subtitle);
            }
        });

        builder.setTitleColor(ThemeManager.getColor(Controller.getAppContext(),
                R.color.details_row_title_textColor));
        // The subtitle text and its colour are set only when an address exists.
        if (!TextUtils.isEmpty(subtitle)) {
            builder.setSubtitle(subtitle);
            builder.setSubtitleColor(ThemeManager.getColor(Controller.getAppContext(),
                    R.color.details_row_subtitle_textColor));
        }

        return builder.build();
    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        // Both a resolved venue and a map location are required; if either is missing, the row is
        // hidden.
        if (this.venue != null && venue.hasMapLocation()) {
            return FormItem.VisibilityState.VISIBLE;

        } else {
            return FormItem.VisibilityState.HIDDEN;
        }
    }
}
