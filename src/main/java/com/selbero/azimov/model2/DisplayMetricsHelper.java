package com.selbero.azimov.model2;

import android.database.Cursor;

/**
 * A category of the multi-event catalog: one row of the pid_category table (see CategoryTable).
 * Its text is the category's title.
 */
public class DisplayMetricsHelper {

    private final String id;
    private final String title;
    private final String imageUrl;

    /**
     * Reads the cursor's current row.
     */
    public DisplayMetricsHelper(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndexOrThrow("cat_id"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        imageUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb_image"));
    }

    /**
     * @return the category's id, the one PidTable's category queries take
     */
    public String getId() {
        return id;
    }

    /**
     * @return the category's thumbnail
     */
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public String toString() {
        return title;
    }
}
