/*
 * Reads the details_display table, whose rows give the ordered sections of a details screen per
 * object type, each with a style, header title, options and data extension key. DetailsStyleType
 * names the known section styles, and DetailsStyle maps a stored style string to one of them,
 * falling back to DEFAULT. The query methods build SqlStatements and run them on the shared open
 * database. They return the cursor to the caller to close, while the two lookup helpers return
 * single values.
 */
package com.selbero.azimov.model2;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.pritelor.core.product.Product;
import com.pritelor.detail.DetailContract;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlStatement;

public class DetailsDisplayQueries {

    /**
     * Marker interface with no methods.
     */
    public interface StyleTyped {
    }

    public enum DetailsStyleType implements StyleTyped {
        HEADER,
        HEADER_WIDE,
        HEADER_CENTERED_TITLE,
        HEADER_LONGBREATHED_TITLE_AND_CATEGORY,
        IBGAME,
        ADD_FAVORITE,
        VENUE_MAP,
        VENUE,
        SCHEDULE,
        DESCRIPTION_SHOW_MORE,
        SUBINDEX_BY_GROUP,
        SUBINDEX_COMBINED,
        SUBVENUES,
        SUBEVENTS,
        PARTICIPANTS,
        PARENT_OBJS,
        RELATED,
        SPONSORS,
        CATEGORIES,
        NOTES,
        MULTILINE_TEXT,
        VIDEO,
        MUSIC,
        GOOGLE_PLAY,
        ACTION_WEB,
        ACTION_FACEBOOK,
        ACTION_TWITTER,
        ACTION_LINKEDIN,
        ACTION_EMAIL,
        ACTION_LAUNCH_EXTERNAL,
        ACTION_PHONE,
        ACTION_ADDRESS,
        ACTION_TICKETS,
        SHARE_FACEBOOK,
        SHARE_TWITTER,
        SHARE_EMAIL,
        SHARE_SMS,
        SHARE_LINKEDIN,
        SHARE,
        FEEDBACK,
        SHARE_MY_SCHEDULE,
        REGISTRATION,
        DOCUMENTS,
        ATTENDEE_CATEGORIES,
        ATTENDEE_MESSAGING,
        COUNTDOWN,
        FLICKR_SET,
        FLICKR_GROUP,
        SESSION_LIVE,
        SESSION_LIVE_STREAM,
        SESSION_LIVE_POLLS,
        SESSION_LIVE_RADAR,
        SESSION_LIVE_TWITTER,
        DEEP_LINK,
        DEEP_LINK_FIX,
        OPEN_EXTERNAL_ANDROID,
        LINK_REPLACE,
        SINGLE_LINE,
        QUESTION,
        PROFILE,
        EMBEDDED_WEBSITE,
        DEFAULT,
        ADD_TAG,
        TAGS,
        ADD_REMINDER,
        FRIEND_COMMON_FAVORITES,
        FRIEND_SCHEDULE,
        @Deprecated
        VENUE_ARCGIS_MAP,
        SUBVENUES_MAP,
        CUSTOM;

        /**
         * Enum constants are single shared instances, so a type set on CUSTOM is seen by every use
         * of CUSTOM. setType on any other constant is ignored.
         */
        private String customType;

        public void setType(String type) {
            if (this == DetailsStyleType.CUSTOM) {
                this.customType = type;
            }
        }

        public String getType() {
            return customType;
        }

        /**
         * Returns the upper-case constant names in declaration order, VENUE_ARCGIS_MAP and CUSTOM
         * included.
         */
        public static List<String> getAllStyles() {
            DetailsStyleType[] types = DetailsStyleType.values();
            List<String> styles = new ArrayList<>();
            for (DetailsStyleType type : types) {
                styles.add(type.toString());
            }
            return styles;
        }
    }

    public static class DetailsStyle implements Serializable {
        protected DetailsStyleType style;

        /**
         * Upper-casing with Locale.US lets "header_wide" match HEADER_WIDE whatever the device
         * locale. Null, empty or unknown strings end as DEFAULT, and unknown ones are also logged.
         */
        public DetailsStyle(String styleEnum) {
            if (!TextUtils.isEmpty(styleEnum)) {
                try {
                    style = DetailsStyleType.valueOf(styleEnum.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    Logger.warn(DetailsDisplayQueries.DetailsStyle.class.getName(), "unknown " +
                        "style: " + styleEnum);
                }
            }
            if (style == null) {
                style = DetailsStyleType.DEFAULT;
            }
        }

        public DetailsStyleType getStyle() {
            return style;
        }
    }

    /**
     * The join is added only for a selectable object and keeps rows whose type equals that
     * object's details_display_type. Rows with hidden NULL or empty count as visible. When
     * additionalStyles is null, the styles come from the detail screen's section providers.
     */
    public static Cursor queryDetails(DataObject d, List<String> additionalStyles) {
        SqlStatement sql = new SqlStatement();

        sql.append("SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd" +
                   ".options, dd.access_restriction, dd.serial, dd.editable FROM" + " details_display AS dd");
        if (d != null && d.isSelectable()) {
            sql.append(" JOIN " + d.getTableName() + " AS t ON dd.type = t.details_display_type AND t.serial = ?");
            sql.addArg(Long.toString(d.getSerial()));
        }
        sql.append(" WHERE (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)");
        if (d != null) {
            sql.append(" and  dd.type = ? ");
            sql.addArg(d.getDetailsDisplayType());
        }

        List<String> styles = additionalStyles == null ? Product.getInstance().getScreen(DetailContract.class).getSectionProviders().getStyles() : additionalStyles;
        String styleString = null;

        // The styles are lower-cased and joined with quote-comma-quote. For example, ["HEADER",
        // "VIDEO"] gives header','video, so the clause reads IN ('header','video'). Stored style
        // values must therefore be lower case to match, and they are placed in the SQL text rather
        // than bound.
        for (String st : styles) {
            styleString = ((styleString == null) ? "" : (styleString + "','")) + st.toLowerCase(Locale
                .US);
        }

        sql.append(" AND dd.style IN ('" + styleString + "')");
        sql.append(" ORDER BY dd.sort_order");

        Logger.debug("com.selbero.azimov.model.DetailsDisplay", sql.toString());
        DbHelper database = Database.getOpenDatabase();
        return database.runQuery(sql);
    }

    public static Cursor queryDetailsByType(final String type, boolean editable) {

        SqlStatement sql = buildDetailsQuery(type, editable);

        DbHelper database = Database.getOpenDatabase();
        return database.runQuery(sql);
    }

    /**
     * With editable true, only rows marked editable=1 are returned, hidden or not. With false,
     * hidden rows are dropped. Unlike queryDetails, this selects six columns, without serial and
     * editable.
     */
    public static SqlStatement buildDetailsQuery(String type, boolean editable) {
        SqlStatement sql = new SqlStatement();
        sql.append("SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd" +
                   ".options, dd.access_restriction FROM details_display AS dd WHERE dd.type = ?"
                   +
                   (editable ? " AND dd.editable = 1"
                            : " AND (dd.hidden IS NULL OR dd.hidden='' OR dd.hidden<>1)") +
                   " ORDER BY" +
                   " dd.sort_order");
        sql.addArg(type);
        return sql;
    }

    /**
     * Returns "" when no database is open. Note that style is matched against data_extension_key,
     * not against the style column.
     */
    public static String getOptions(String type, String style) {
        String rv = "";
        DbHelper dblib = Database.getOpenDatabase();
        if (dblib != null) {
            rv = dblib.queryString("details_display", "options",
                                   "type = ? AND data_extension_key = ?",
                                   new String[]{type, style}, (String) null, (String) null, (String) null, (String) null);
        }
        return rv;
    }

    /**
     * executes a query to look up the data extension key associated with a detailDisplay entry type & style
     *
     * @return the data extension key associated with the type & style, or null if it's not present
     */
    public static String getDataExtensionKey(String type, String style) {
        SqlStatement sql = new SqlStatement("SELECT data_extension_key");
        sql.append(" FROM details_display");
        sql.append(" WHERE type=?");
        sql.addArg(type);
        sql.append(" AND style=?");
        sql.addArg(style);
        DbHelper database = Database.getOpenDatabase();
        Cursor cursor = database.runQuery(sql);

        String dataExtensionKey = null;

        // Only the first matching row is used, and the cursor is closed here before returning.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                dataExtensionKey = cursor.getString(0);
            }
            cursor.close();
        }

        return dataExtensionKey;
    }

}
