package com.selbero.azimov.detail.section;

import android.database.Cursor;

import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;

/**
 * Lists the child index items of an index item, grouped under their categories. Tapping a row
 * opens its details.
 */
public class GroupedSubindexSection extends CombinedSubindexSection {

    public GroupedSubindexSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item, true);
    }
}
