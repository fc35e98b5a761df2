/*
 * Builds one themed row for a detail page that, when tapped, posts navigation to mapPath with the
 * venue's serial. The venue and its formatted address are worked out once in the constructor from
 * the item. The same venue decides whether the row is attached at all.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.EntityUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.ViewUtils;

/**
 * A row that opens the map of the item's venue.
 */
public class DefaultMapSection extends DetailsSection {

    protected final Venue venue;
    private final String mapPath;
    /**
     * Starts empty, so the subtitle is left out when no venue is found.
     */
    private String address = "";

    public DefaultMapSection(Cursor cursor, ContentHost host, DataObject item) {
        this(cursor, host, item, "/internal_map_detail");
    }

    /**
     * @param mapPath the screen that a tap on the row opens for the venue
     */
    protected DefaultMapSection(Cursor cursor, ContentHost host, DataObject item, String mapPath) {
        super(cursor, host, item);
        this.mapPath = mapPath;
        // EntityUtil decides whether the item maps to a venue; a null result leaves address empty
        // and the section unattached.
        venue = EntityUtil.toVenue(item);
        if (venue != null) {
            address = venue.getFormattedAddress();
        }
    }

    @Override
    protected View createView(ViewGroup parent) {
        ViewUtils.RowBuilder builder = ViewUtils.RowBuilder.of(getContext(), getTitle())
                .setPlaceholderRes(R.drawable.ic_map_selector)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built at tap time from the venue's serial, so the screen named by
                        // mapPath receives which venue to show.
                        Nav nav = new Nav(mapPath);
                        nav.setSerial(venue.getSerialString());
                        ReplaceInfoUtil.post(nav);
                    }
                });
        builder.setTitleColor(ThemeManager.getColor(Controller.getAppContext(),
                R.color.details_row_title_textColor));
        // isEmpty covers both null and an empty address, so no blank subtitle line is shown.
        if (!TextUtils.isEmpty(address)) {
            builder.setSubtitle(address);
            builder.setSubtitleColor(ThemeManager.getColor(Controller.getAppContext(),
                    R.color.details_row_subtitle_textColor));
        }
        return builder.build();
    }

    /**
     * Shown only for a venue that has a place on the map.
     */
    @Override
    public FormItem.VisibilityState getAttachState() {
        // Both a venue and a map location are needed; a venue with an address but no map location
        // is not attached.
        if (venue != null && venue.hasMapLocation()) {
            return FormItem.VisibilityState.VISIBLE;
        }
        return FormItem.VisibilityState.NOT_ATTACHED;
    }
}
