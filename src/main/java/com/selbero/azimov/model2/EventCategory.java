/*
 * Handles event category rows from the event_category table. It loads a category's fields, keeps
 * the user's selected categories for each top filter in Preferences, and builds cursor loaders for
 * category lists. The list queries are assembled from optional pieces depending on which columns
 * and tables exist; a top filter of -1 means no top-filter restriction, and a parent of -1 means
 * top-level categories only. queryCategories goes through buildCategoryQuery with event counting
 * on and child lists off, while queryTopCategories builds its own query with child lists and no
 * counts.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.providers.BooleanProvider;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

public class EventCategory extends Category {

    /**
     * Filled from the top_filter_ref column by hydrator.
     */
    private int topFilterRef;

    public EventCategory(long serial) {
        super("event_category", serial);
    }

    public static long serialOf(long serial) {
        return getParentRef("event_category", serial);
    }

    public static void clearSelectionCache(Context context) {
        // Remove the stored selection for every top filter
        for (long tfSerial : TopFilter.getSerials(true)) {
            Preferences.getInstance().remove(selectedKeyFor(tfSerial));
        }
    }

    /**
     * Serials are joined with commas, so {4, 9} is stored as "4,9" in the set's iteration order,
     * under the key for the saved top filter. An empty set stores "".
     */
    public static void saveSelected(Context context, Set<Long> serials) {
        String stringValue = TextUtils.join(",", serials);

        // Store the key specific to the current top filter
        Preferences.getInstance().putString(selectedKey(context), stringValue);
    }

    public static String selectedKey(Context context) {
        return selectedKeyFor(TopFilter.getSavedSerial(context));
    }

    /**
     * Top filter 7 gives a key ending in SELECTED7, so each top filter keeps a separate selection.
     */
    public static String selectedKeyFor(long topFilter) {
        return "com.selbero.azimov.model.EventCategory.SELECTED" + topFilter;
    }

    /**
     * Reverses saveSelected. An empty or missing value gives an empty set, "4,9" gives {4, 9}, and
     * any part that is not a number makes Long.valueOf throw NumberFormatException.
     */
    public static Set<Long> loadSelected(Context context) {
        Set<Long> serials = new HashSet<>();

        String strSerials = Preferences.getInstance().getString(selectedKey(context), "");

        if (strSerials.length() > 0) {
            for (String serial : strSerials.split(",")) {
                serials.add(Long.valueOf(serial));
            }
        }

        return serials;
    }

    /**
     * The column order here fixes the indexes used in readRow, and the serial is bound as ?1. A
     * null picture_url becomes null through getStringOrDefault.
     */
    static final DataObject.CursorQuery hydrator = new DataObject.CursorQuery("SELECT name, picture_url, top_filter_ref FROM event_category WHERE serial = ?1") {

        @Override
        protected String describe(DataObject dataObject) {
            return "hydrate( " + dataObject.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject dataObject, Cursor cursor) throws SQLException {
            EventCategory cat = (EventCategory) dataObject;

            cat.name = cursor.getString(0);
            cat.pictureUrl = DbHelper.getStringOrDefault(cursor, 1, null);
            cat.topFilterRef = cursor.getInt(2);
        }
    };

    @Override
    protected final void loadFields() {
        // Fills name, pictureUrl and topFilterRef from one event_category row.
        hydrator.load(this);
    }

    public static String cacheKeyFor(long serial) {
        return getName("event_category", serial);
    }

    public static boolean hasNoCategories(Context context) {
        // The result is stored under "EventCategoryisEmpty". get is true only when
        // event_category has no rows.
        return CachePreferences.getBooleanOrCompute("EventCategoryisEmpty", new BooleanProvider() {

            @Override
            public boolean get() {
                return DataObject.queryDouble("SELECT COUNT(*) FROM event_category", 0.0) == 0.0;
            }
        });
    }

    @Override
    public void addToFavorites(Context context) {
    }

    @Override
    public void removeFromFavorites(Context context) {
    }

    @Override
    public String getTableName() {
        return "event_category";
    }

    @Override
    public String getShortType() {
        return "ec";
    }

    @Override
    public boolean isFeatured() {
        return false;
    }

    @Override
    public String getPictureUrl() {
        // Reads through getText rather than returning the pictureUrl field that hydrator sets.
        return this.getText("picture_url");
    }

    public String getBackgroundColor() {
        return getText("background_color");
    }

    public String getTextColor() {
        return getText("text_color");
    }

    /**
     * On databases without the show_in_list column, every category is listed. Event counts are on
     * and child lists are off.
     */
    public static SqlCursorLoader queryCategories(Context context, long topFilter, long parent, String filteredCategoryIDs, boolean forFilters,
                                                  String joinExpression) {

        String hasNoEventsExpression = "";

        // Only filter on the column if it exists
        if (DbHelper.fieldExists(Database.getOpenDatabase(), "event_category", "show_in_list")) {
            hasNoEventsExpression = " AND cat.show_in_list = 1";
        }

        return createLoader(context, topFilter, parent, filteredCategoryIDs, forFilters, hasNoEventsExpression, joinExpression, false,
                true);
    }

    /**
     * Unlike queryCategories, this builds the SQL directly. num_events is always 0, children holds
     * the distinct child serials, and categories with a null or empty name are skipped.
     */
    public static SqlCursorLoader queryTopCategories(Context context, long topFilter, long parent) {
        String hasNoEventsExpression = "";
        if (DbHelper.fieldExists(Database.getOpenDatabase(), "event_category", "show_in_filters")) {
            hasNoEventsExpression = " AND cat.show_in_filters = 1";
        }
        hasNoEventsExpression += " AND cat.name is not NUll AND cat.name !=''";

        // When the link table exists, a join decides top-filter membership. Otherwise the
        // category's own top_filter_ref is compared. With topFilter -1 neither applies.
        boolean containsEventCategoryTopFilterLinks = DbHelper.tableExists(Database.getOpenDatabase(), "event_category_top_filter_links");
        String joinFilters = "";
        if (topFilter != -1 && containsEventCategoryTopFilterLinks) {
            joinFilters = " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = "
                    + topFilter;
        }
        String filterExpr = !containsEventCategoryTopFilterLinks && topFilter != -1 ? " AND (cat.top_filter_ref=" + topFilter + ") " : "";

        // This is the segment to filter out child categories
        String childExpr = parent == -1 ? " AND cat.serial not in ( select child_ref from " + "event_category_closure where depth > 0)" : " AND cat" +
                ".parent_ref = " + parent + " ";

        // Column 5 is IFNULL(cat.sort_order, 0), so rows sort by sort order, with a missing order
        // counted as 0, and then by name. When left_image_url is absent an empty string stands in
        // its place, which keeps the column count fixed. A parent of -1 keeps categories that are
        // never a closure child at a depth above 0, while any other parent keeps its direct
        // children by parent_ref.
        String querySql = "SELECT " + "cat.serial AS _id, " + 0 + " as num_events, " + "cat" +
                ".name, cat.picture_url, " + "IFNULL(cat.sort_order, 0),group_concat(DISTINCT child.serial) as " + "children" +
                (DbHelper
                        .fieldExists("event_category", "left_image_url") ?  // Only append the field if it exists.
                        " , cat.left_image_url" : ", ''") +
                " " +
                "FROM " + "event_category AS cat " +
                " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " +
                " LEFT JOIN event_event_category_links AS links ON cat.serial = links" +
                ".event_category " +
                (joinFilters == null ? "" : joinFilters) + " WHERE 1 " + filterExpr + childExpr + hasNoEventsExpression +
                " GROUP BY " + "cat.serial " +
                "ORDER BY 5 ASC, cat.name ASC";
        SqlStatement sql = new SqlStatement();
        sql.append(querySql);

        return new SqlCursorLoader(context, sql);
    }

    private static SqlCursorLoader createLoader(Context context, long topFilter, long parent, String filteredCategoryIDs, boolean forFilters,
                                                String hasNoEventsExpression, String joinExpression, boolean includeChildren,
                                                boolean countEvents) {
        SqlStatement sql = buildCategoryQuery(context, topFilter, parent, filteredCategoryIDs, forFilters, hasNoEventsExpression,
                joinExpression, includeChildren, countEvents);
        return new SqlCursorLoader(context, sql);
    }

    private static SqlStatement buildCategoryQuery(Context context, long topFilter, long parent, String filteredCategoryIDs, boolean forFilters,
                                                   String hasNoEventsExpression, String joinExpression, boolean includeChildren,
                                                   boolean countEvents) {

        // Makes the same top-filter choice as queryTopCategories, but appends the link join to
        // whatever joinExpression the caller passed, treating null as empty.
        boolean containsEventCategoryTopFilterLinks = DbHelper.tableExists(Database.getOpenDatabase(), "event_category_top_filter_links");
        if (topFilter != -1 && containsEventCategoryTopFilterLinks) {
            if (joinExpression == null) {
                joinExpression = "";
            }
            joinExpression = joinExpression + " JOIN event_category_top_filter_links ON event_category_top_filter_links.event_category = cat.serial AND event_category_top_filter_links.top_filter = "
                    + topFilter;
        }

        String filterExpr = !containsEventCategoryTopFilterLinks && topFilter != -1 ? " AND (cat.top_filter_ref=" + topFilter + ") " : "";

        // This is the segment to filter out child categories
        String childExpr = parent == -1 ? " AND cat.serial not in ( select child_ref from " + "event_category_closure where depth > 0)"
                : " AND ecc.parent_ref=" + parent + " " + "AND " + " ecc.depth = 1 ";

        // Builds the "All" row: id -1, the count of every event, the localized all string as its
        // name, -1 in the sort column, and empty or zero placeholders. This gives the same seven
        // columns as the category query, so the UNION lines up.
        String querySqlAll = "SELECT -1 as _id, " + "(SELECT COUNT(serial) FROM event), '" + context.getString(R.string.all) +
                "' as name, '', -1, 0, ''";

        // filteredCategoryIDs is placed into IN ( ) as given, such as "3,9". With it set, only
        // events that also link to one of those categories are counted.
        String categoryFilter = (TextUtils.isEmpty(filteredCategoryIDs) ? "" : " AND links2.event_category IN (" + filteredCategoryIDs + ") ");

        // Counting follows the category to its closure row (ecc), then to closure rows whose
        // parent is that category (ecc2), then to the event links of those descendants. Each
        // distinct event is counted once per category, however many descendants it links to.
        String numEventsExpr = countEvents ? " count(distinct(links.event)) as num_events," : "0 as num_events,";
        String groupChildren = includeChildren ? "group_concat(child.serial) as children" : " 0";
        String leftChildren = includeChildren ? " LEFT JOIN event_category AS child ON child.parent_ref = cat.serial " : "";
        // Query only if the column exists
        String leftImageExpr = DbHelper.fieldExists("event_category", "left_image_url") ? " , cat.left_image_url" : ", ''";

        // With a parent given, ecc.parent_ref and depth 1 keep only the parent's direct children
        // from the closure table.
        String querySql = "SELECT " + "cat.serial AS _id," + numEventsExpr + " " + "cat.name, cat.picture_url, " + "IFNULL(cat.sort_order, 0)," +
                groupChildren + leftImageExpr + " " +
                "FROM " + "event_category AS cat " +
                leftChildren +
                " LEFT JOIN event_category_closure AS ecc ON ecc.child_ref = cat.serial " +
                " LEFT JOIN event_category_closure AS ecc2 ON ecc2.parent_ref = ecc" +
                ".child_ref " + " LEFT JOIN event_event_category_links AS links ON ecc2.child_ref = links" +
                ".event_category " +
                (TextUtils.isEmpty(filteredCategoryIDs) ? "" :
                        " LEFT JOIN event_event_category_links AS links2 ON links2.event = links" +
                        ".event ") +
                (joinExpression == null ? "" : joinExpression) + " WHERE 1 " + filterExpr + childExpr + hasNoEventsExpression +
                categoryFilter + " " +
                "GROUP BY " + "cat.serial " +
                "ORDER BY 5 ASC, cat.name ASC";
        SqlStatement sql = new SqlStatement();

        // Only filter lists get the All row. ORDER BY 5 applies to the whole union, so the row's
        // -1 puts it before categories whose sort order is 0 or more.
        if (forFilters) {
            sql.append(querySqlAll + " UNION " + querySql);
        } else {
            sql.append(querySql);
        }

        return sql;
    }
}
