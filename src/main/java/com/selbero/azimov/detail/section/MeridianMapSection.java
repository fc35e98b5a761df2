package com.selbero.azimov.detail.section;

import android.database.Cursor;

import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.model2.DataObject;

/**
 * A row that opens the item's venue in the indoor (Meridian) map.
 */
public class MeridianMapSection extends DefaultMapSection {

    public MeridianMapSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item, "/meridian_map");
    }

    /**
     * Shown only when the item has a venue.
     */
    @Override
    public FormItem.VisibilityState getAttachState() {
        if (venue != null) {
            return FormItem.VisibilityState.VISIBLE;
        }
        return FormItem.VisibilityState.NOT_ATTACHED;
    }
}
