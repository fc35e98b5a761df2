/*
 * Builds queries over the event_type_category table: static helpers fetch one category's name or
 * parent by serial, and buildCategoryListQuery assembles a cursor loader listing categories with
 * their event type counts. Colour getters read single text columns through the inherited getText.
 */
package com.selbero.azimov.model2;

import android.content.Context;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

public class EventTypeCategory extends Category {

    public EventTypeCategory(long serial) {
        super("event_type_category", serial);
    }

    /**
     * Given a serial, retrieve the name
     * of the serial from the db
     *
     * @param serial The desired serial
     * @return The name of the designation with given serial
     */
    public static String getName(long serial) {
        String query = "SELECT name " +
                "FROM event_type_category " +
                "WHERE serial=" + serial;

        return getSettingValue(query, "");
    }

    public static long getParentRef(long serial) {
        String query = "SELECT parent_ref " +
                "FROM event_type_category " +
                "WHERE serial=" + serial;

        // A fallback of 0 matches the "no parent" case that buildCategoryListQuery treats as top
        // level.
        return queryLongValue(query, 0L);
    }

    public static SqlCursorLoader buildCategoryListQuery(Context context, long topFilterRef, long parentCategoryRef, boolean includeAll, String extraWhere) {
        String whereTopFilter = "";
        // By default only root categories are listed: a parent_ref that is NULL, 0 or empty all
        // count as root. A parentCategoryRef of -1 keeps this default.
        String whereParent = " AND (cat.parent_ref IS NULL OR cat.parent_ref=0 OR cat.parent_ref = '')";

        if (parentCategoryRef != -1) {
            whereParent = " AND cat.parent_ref=" + parentCategoryRef;
        }

        // The synthetic "All" row has the same five columns as the main select so the UNION lines
        // up. Its sort value of -1 places it ahead of categories whose sort_order is 0 or more
        // under ORDER BY 5.
        String allQuery = "SELECT -1 as _id, (SELECT COUNT(serial) FROM event), '"
                + context.getString(R.string.all) + "' as name, '', -1";

        // A topFilterRef of 0 or less applies no top filter.
        if (topFilterRef > 0) {
            whereTopFilter = " AND (cat.top_filter_ref=" + topFilterRef + " ) ";

            // Never include all with top level filters set
            includeAll = false;
        }

        String optionalCount = "";
        // DISTINCT counts an event type once even when it is linked through several descendant
        // categories.
        if(AppSettings.useDistinctCount()) {
            optionalCount = "DISTINCT";
        }
        // Each category counts links to its leaf descendants only: closure children that never
        // appear as a parent at depth above 0. For example, with A above B above C, row A counts
        // links to C but not to B.
        String q = "SELECT cat.serial AS _id"
                + ", COUNT("+ optionalCount + " links.event_type"
                + "), cat.name, cat.picture_url, IFNULL(cat.sort_order, 0) "
                + "FROM event_type_category AS cat "
                + " LEFT JOIN event_type_event_type_category_links AS links "
                + "ON links.event_type_category IN "
                + "(SELECT child_ref"
                + " FROM event_type_category_closure"
                + " WHERE parent_ref = cat.serial"
                + " AND child_ref NOT IN "
                + "(SELECT parent_ref FROM event_type_category_closure"
                + " WHERE depth >0))"
                + " WHERE 1"
                + whereTopFilter + whereParent + (extraWhere == null ? "" : extraWhere)
                + " GROUP BY cat.serial"
                + " ORDER BY 5 ASC, cat.name ASC";

        SqlStatement statement = new SqlStatement();

        if (includeAll) {
            q = allQuery + " UNION " + q;
        }

        statement.append(q);

        return new SqlCursorLoader(context, statement);
    }

    public String getBackgroundColor() {
        return getText("background_color");
    }

    public String getTextColor() {
        return getText("text_color");
    }

    @Override
    public String getTableName() {
        return "event_type_category";
    }

    @Override
    public String getShortType() {
        return "etc";
    }
}
