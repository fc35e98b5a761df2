package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.Strings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import net.sqlcipher.SQLException;

/**
 * An attendee of the event, a row of the attendee DB attached as "attendees". The loaders select
 * the columns at ID_COLUMN .. SUBTITLE_COLUMN, ordered by last then first name, and only list
 * active attendees with both names; with permission filtering on, only attendees holding one of
 * the user's permissions, or none.
 */
public class Attendee2 extends DataObject {

    public static final int ID_COLUMN = 0;
    public static final int FIRST_NAME_COLUMN = 1;
    public static final int LAST_NAME_COLUMN = 2;
    public static final int THUMBNAIL_COLUMN = 3;
    public static final int SUBTITLE_COLUMN = 4;

    private static final String TABLE = "attendees.attendee";

    private static final String PROJECTION = "a.serial AS _id, a.first_name, a.last_name, a.picture_url, a.subtitle";

    private static final CursorQuery hydrator = new CursorQuery(
            "SELECT first_name, last_name, picture_url, picture_big_url, original_serial FROM " + TABLE
                    + " WHERE serial = ?") {
        @Override
        protected String describe(DataObject object) {
            return "Attendee2.loadFields(" + object.getSerial() + ")";
        }

        @Override
        protected void readRow(DataObject object, Cursor cursor) throws SQLException {
            Attendee2 attendee = (Attendee2) object;
            attendee.firstName = cursor.getString(0);
            attendee.lastName = cursor.getString(1);
            attendee.pictureUrl = cursor.getString(2);
            attendee.pictureBigUrl = cursor.getString(3);
            attendee.originalSerial = cursor.getString(4);
            attendee.name = joinNames(attendee.firstName, attendee.lastName);
        }
    };

    private String firstName;
    private String lastName;

    public Attendee2(long serial) {
        super(serial);
    }

    @Override
    protected void loadFields() {
        hydrator.load(this);
    }

    @Override
    public String getTableName() {
        return TABLE;
    }

    @Override
    public String getType() {
        return "attendee";
    }

    @Override
    public String getShortType() {
        return "a";
    }

    @Override
    public String getTag() {
        return "/attendee";
    }

    public long getId() {
        return getSerial();
    }

    public String getFirstName() {
        ensureLoaded();
        return firstName;
    }

    public String getLastName() {
        ensureLoaded();
        return lastName;
    }

    /**
     * First and last name joined by a space; "" when neither is known.
     */
    public String getFullName() {
        ensureLoaded();
        return name;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(getFullName());
    }

    /**
     * The name shown for the attendee: the full name, or the anonymous name when there is none.
     */
    public String getDisplayName() {
        return hasName() ? getFullName() : Strings.streamAnonymousName();
    }

    public static String joinNames(String first, String last) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            sb.append(first);
        }
        if (!TextUtils.isEmpty(last)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(last);
        }
        return sb.toString();
    }

    /**
     * Attendee lists are filtered by the user's permissions when the attendee DB links attendees
     * to permissions.
     */
    public static boolean isPermissionFilteringEnabled() {
        return AttendeeApi.getInstance().hasColumn(Controller.getContext(), "attendees", "attendee_permission_links");
    }

    public static long findSerial(String originalSerial) {
        return DataObject.lookupSerialByOriginal("attendee", originalSerial);
    }

    /**
     * @return the serial of the attendee holding the badge, -1 when there is none, or null when no
     * database is open
     */
    public static Long findIdByBadge(Context context, String badgeId) {
        DbHelper db = Database.getOpenDatabase();
        if (db == null) {
            return null;
        }
        SqlStatement statement = new SqlStatement("SELECT serial FROM " + TABLE + " WHERE badge_id = ?");
        statement.addArg(badgeId);
        Cursor cursor = db.runQuery(statement);
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void openDetail(long serial) {
        ReplaceInfoUtil.post(new Nav(new Attendee2(serial)));
    }

    /**
     * Opens the attendee's own profile for editing, where the email is changed.
     */
    public static void requestEmailEdit(long attendeeId) {
        Nav nav = new Nav(new Attendee2(attendeeId));
        nav.setEditing(true);
        ReplaceInfoUtil.post(nav);
    }

    /**
     * Listed attendees whose serial is in the comma separated list.
     */
    public static SqlCursorLoader createLoader(Context context, String serials) {
        SqlStatement statement = baseQuery();
        statement.append(" AND a.serial IN (" + serials + ")");
        return finish(context, statement);
    }

    /**
     * As createLoader, limited to the given details display types when any are given.
     */
    public static SqlCursorLoader createLoaderForTypes(Context context, String serials, String[] types) {
        SqlStatement statement = baseQuery();
        statement.append(" AND a.serial IN (" + serials + ")");
        appendIn(statement, "a.details_display_type", types);
        return finish(context, statement);
    }

    public static SqlCursorLoader queryAttendees(Context context, String serials) {
        return createLoader(context, serials);
    }

    /**
     * Listed attendees, limited to the category when it is not -1 and to the top filter when one
     * is given.
     */
    public static SqlCursorLoader queryAttendees(Context context, long categorySerial, String topFilter) {
        SqlStatement statement = baseQuery();
        if (categorySerial != -1) {
            statement.append(" AND a.category = ?");
            statement.addArg(String.valueOf(categorySerial));
        }
        if (!TextUtils.isEmpty(topFilter)) {
            statement.append(" AND a.top_filter_ref = ?");
            statement.addArg(topFilter);
        }
        return finish(context, statement);
    }

    /**
     * Listed attendees whose serial is in the comma separated list, leaving out the excluded
     * serial when one is given.
     */
    public static SqlCursorLoader queryAttendees(Context context, long categorySerial, String serials, String excludeSerial) {
        SqlStatement statement = baseQuery();
        if (categorySerial != -1) {
            statement.append(" AND a.category = ?");
            statement.addArg(String.valueOf(categorySerial));
        }
        statement.append(" AND a.serial IN (" + serials + ")");
        appendExclude(statement, excludeSerial);
        return finish(context, statement);
    }

    public static SqlCursorLoader queryAll(Context context, String excludeSerial) {
        SqlStatement statement = baseQuery();
        appendExclude(statement, excludeSerial);
        return finish(context, statement);
    }

    /**
     * Listed attendees whose name or search text contains the query.
     */
    public static SqlCursorLoader search(Context context, String query) {
        SqlStatement statement = baseQuery();
        String like = "%" + query.trim() + "%";
        statement.append(" AND (a.first_name || ' ' || a.last_name LIKE ? OR a.search LIKE ?)");
        statement.addArg(like);
        statement.addArg(like);
        return finish(context, statement);
    }

    private static SqlStatement baseQuery() {
        SqlStatement statement = new SqlStatement();
        statement.append("SELECT DISTINCT " + PROJECTION + " FROM " + TABLE + " a");
        boolean filterByPermission = isPermissionFilteringEnabled();
        if (filterByPermission) {
            statement.append(" LEFT JOIN attendees.attendee_permission_links AS apl ON a.serial = apl.attendee"
                    + " LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");
        }
        statement.append(" WHERE a.active = 1");
        statement.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> ''");
        if (filterByPermission) {
            statement.append(" AND (p.permission IN (" + DbHelper.placeholders(SyncUserPrefs.getUserPermissions().size())
                    + ") OR p.permission IS NULL)");
            for (String permission : SyncUserPrefs.getUserPermissions()) {
                statement.addArg(permission);
            }
        }
        return statement;
    }

    private static void appendIn(SqlStatement statement, String column, String[] values) {
        if (values != null && values.length > 0) {
            statement.append(" AND " + column + " IN (" + DbHelper.placeholders(values.length) + ")");
            for (String value : values) {
                statement.addArg(value);
            }
        }
    }

    private static void appendExclude(SqlStatement statement, String excludeSerial) {
        if (!TextUtils.isEmpty(excludeSerial)) {
            statement.append(" AND a.serial <> ?");
            statement.addArg(excludeSerial);
        }
    }

    private static SqlCursorLoader finish(Context context, SqlStatement statement) {
        statement.append(" ORDER BY a.last_name COLLATE NOCASE, a.first_name COLLATE NOCASE");
        return new SqlCursorLoader(context, statement);
    }
}
