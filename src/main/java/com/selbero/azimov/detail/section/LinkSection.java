/*
 * Lists the rows linked to the item, loaded by the item's data-extension loader keyed by value.
 * When style options carry "url" or "feedback_set", no loader runs; the adapter is instead seeded
 * with one placeholder row holding that option's text. createAdapter() builds the adapter through
 * createRowAdapter(), which subclasses override to supply their own adapter type. refresh()
 * restarts the loader rather than only updating visibility.
 */
package com.selbero.azimov.detail.section;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

import com.selbero.azimov.adapters.DetailRowAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.model2.DataObject;

/**
 * A section that loads the rows linked to the item, or shows a single row for a configured
 * "url" or "feedback_set" style option.
 * <p/>
 */
public class LinkSection extends AdapterSection {

    // The value to use for linking
    protected String value = "";

    public LinkSection(Cursor cursor, ContentHost host, DataObject item) {
        super(cursor, host, item);
        // Column 3 is the data column listed in DetailsSection's constructor doc.
        this.value = cursor.getString(3);
    }

    @Override
    protected void startLoader() {
        // With either option present no loader starts, so the one-row cursor from createAdapter()
        // stays in place.
        if (shouldLoad()) {
            super.startLoader();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh() {
        // Replaces the base refresh(), which only updates visibility, with a reload.
        startLoader();
    }

    private boolean shouldLoad() {
        return !(styleOptions.has("url") || styleOptions.has("feedback_set"));
    }

    /* Loader framework suport */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // value selects which linked data the item loads.
        return item.getDataExtensions(value);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
    }

    @Override
    protected RowAdapter createAdapter() {
        DetailRowAdapter adapter = createRowAdapter();
        if (adapter != null) {
            adapter.enableDetailsStyle();
            // The -1 id marks the row as not coming from the database.
            final int fakeRowId = -1;
            if (styleOptions.has("url")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link",
                        "picture_url", "table_name", "serial_ref"}, 1);
                // "url" is checked first, so when both options exist only the url row is shown.
                c.addRow(new Object[]{fakeRowId, styleOptions.optString("url", ""),
                        "", "", "",
                        "", "",
                        item.getSerial()});

                adapter.swapCursor(c);
            } else if (styleOptions.has("feedback_set")) {
                MatrixCursor c = new MatrixCursor(new String[]{"_id", "value", "title", "subtitle", "link",
                        "picture_url", "table_name", "serial_ref"}, 1);
                c.addRow(new Object[]{fakeRowId, styleOptions.optString("feedback_set", ""),
                        "", "", "",
                        "", "",
                        item.getSerial()});

                adapter.swapCursor(c);
            }
        }
        return adapter;
    }

    protected DetailRowAdapter createRowAdapter() {
        // Null when the activity is gone; createAdapter() then returns null as well.
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        return new DetailRowAdapter(activity, null, title, action, false, "", value, styleOptions, item);
    }

    public String getValue() {
        return value;
    }
}
