package com.selbero.azimov.model2;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

/**
 * Text searches over the event database. The query text matches anywhere in a name or subtitle.
 * A top filter of -1 and a null group name or type list do not restrict the results.
 */
public class SearchQuery {

    /**
     * Events matching the text, in the columns of Event2.getProjection, within the top filter and
     * the category group (events without a group belong to the default event header group).
     */
    public static SqlCursorLoader create(Context context, String query, long topFilter, String groupName) {
        final SqlStatement stmt = new SqlStatement();
        final boolean allowedField = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");

        stmt.append("SELECT DISTINCT " + Event2.getProjection().toSql() + (allowedField ? ", allowed" : "") + " FROM event");
        if (AppSettings.isMainCategoryEnabled()) {
            if (AppSettings.isLeftJoinMain()) {
                stmt.append(" LEFT");
            }
            stmt.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppSettings.isLeftJoinMain()) {
                stmt.append(" LEFT");
            }
            stmt.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }
        stmt.append(" LEFT JOIN venue ON event.venue = venue.serial");
        stmt.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        if (allowedField) {
            stmt.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        final String like = like(query);
        stmt.append(" WHERE (event.name LIKE ? OR event.subtitle LIKE ? OR event.name_index LIKE ?)");
        stmt.addArg(like);
        stmt.addArg(like);
        stmt.addArg(like);

        if (topFilter != -1) {
            stmt.append(" AND event.top_filter_ref = ?");
            stmt.addArg(String.valueOf(topFilter));
        }
        if (groupName != null) {
            stmt.append(" AND IFNULL((SELECT eecl.group_name FROM event_event_category_links eecl"
                    + " WHERE eecl.event = event.serial AND eecl.group_name IS NOT NULL LIMIT 1), ?) = ?");
            stmt.addArg(Strings.searchEventHeaderM());
            stmt.addArg(groupName);
        }
        if (allowedField) {
            stmt.append(" AND (allowed != " + AvailabilityFlag.invisible.getColumnValue() + " OR allowed IS NULL)");
        }
        stmt.append(" GROUP BY event.serial");
        stmt.append(" ORDER BY event.time_start, event.name");

        return new SqlCursorLoader(context, stmt);
    }

    /**
     * Indexes matching the text, in the columns of EventType.getColumns, within the top filter,
     * the category group and the details display types.
     */
    public static SqlCursorLoader create(Context context, String query, long topFilter, String groupName, String[] types) {
        final SqlStatement stmt = new SqlStatement();

        stmt.append("SELECT DISTINCT " + EventType.getColumns().toSql() + " FROM event_type");
        stmt.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");

        final String like = like(query);
        stmt.append(" WHERE (event_type.name LIKE ? OR event_type.subtitle LIKE ? OR event_type.name_index LIKE ?)");
        stmt.addArg(like);
        stmt.addArg(like);
        stmt.addArg(like);

        if (topFilter != -1) {
            stmt.append(" AND event_type.top_filter_ref = ?");
            stmt.addArg(String.valueOf(topFilter));
        }
        if (groupName != null) {
            stmt.append(" AND IFNULL(event_type_event_type_category_links.group_name, ?) = ?");
            stmt.addArg(Strings.searchIndexHeaderM());
            stmt.addArg(groupName);
        }
        if (types != null && types.length > 0) {
            stmt.append(" AND event_type.details_display_type IN (" + DbHelper.placeholders(types.length) + ")");
            for (String type : types) {
                stmt.addArg(type);
            }
        }
        stmt.append(" GROUP BY event_type.serial");
        stmt.append(" ORDER BY event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

        return new SqlCursorLoader(context, stmt);
    }

    /**
     * Venues whose name or street matches the text in query; the first two arguments are not
     * used by the venue search.
     */
    public static SqlCursorLoader create(Context context, String unusedGroup, String unusedType, String query) {
        final SqlStatement stmt = new SqlStatement();
        final String like = like(query);
        stmt.append("SELECT serial as _id FROM venue WHERE (name LIKE ? OR address_street LIKE ?)");
        stmt.addArg(like);
        stmt.addArg(like);
        stmt.append(" ORDER BY name");
        return new SqlCursorLoader(context, stmt);
    }

    private static String like(String query) {
        return "%" + (TextUtils.isEmpty(query) ? "" : query.trim()) + "%";
    }
}
