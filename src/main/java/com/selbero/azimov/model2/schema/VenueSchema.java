package com.selbero.azimov.model2.schema;

/**
 * Column names of the venue table.
 */
public class VenueSchema {

    public static class Columns {
        /** The venue's category, a venue_category serial */
        public static final String KEY_CATEGORY = "venue_category_ref";
    }
}
