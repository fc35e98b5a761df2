/*
 * Maps rows keyed by a serial to objects whose subclasses supply the table, the type names and
 * loadFields(). Field accessors first call ensureLoaded(). Column reads go through the DbHelper
 * from Database.getOpenDatabase() and fall back to a default when no database is open.
 * parseTemplate() fills {:column:} placeholders from the object's own row, its data_extensions
 * rows or an inline default. Static factories turn table names, short types and paths into
 * subclass instances, and builders assemble SQL for discover feeds, parents, related items and
 * categories, returned as cursors or SqlCursorLoader. The nested CursorQuery runs one query per
 * object under a lock shared with close().
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.navigation.requests.NavigationRequest;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.interfaces.DatabaseProvider;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils.PlaceholderType;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base for rows identified by a serial in the table named by getTableName(). Fields such as name,
 * enabled and the picture URLs are filled by loadFields(), which runs once through ensureLoaded()
 * before the first accessor that needs them.
 */
public abstract class DataObject {
    /**
     * Row key bound as the only argument of every "serial = ?" query and as serial_ref in
     * data_extensions queries; the no-arg constructor sets it to -1.
     */
    protected long serial;
    protected String name;
    /**
     * Package-private so code in this package can inspect it; ensureLoaded() sets it and
     * resetLoaded() clears it.
     */
    boolean loaded = false;
    /**
     * Lazily filled by getOriginalSerial(); while it is null or empty, each call reads the column
     * again.
     */
    protected String originalSerial;
    /**
     * Stays true until loadFields() assigns it.
     */
    protected boolean enabled = true;

    protected String pictureUrl;
    protected String pictureBigUrl;

    protected DataObject() {
        loaded = false;
        serial = -1;
    }

    public DataObject(long serial) {
        this.serial = serial;
    }
        /**
         * Truncates serial to int and mixes in getType(), while equals() compares class and serial
         * only; objects equal under equals() share a class and therefore a type, so their hashes
         * agree. Example: serial 5 with type "event" gives 31 * 5 + "event".hashCode().
         */
        @Override
        public int hashCode() {
            int result = (int) serial;
            String type = this.getType();
            result = 31 * result + (type != null ? type.hashCode() : 0);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // The exact runtime class must match, so an Event2 and a Venue that share a serial are
            // not equal.
            if (o == null || getClass() != o.getClass()) return false;

            DataObject that = (DataObject) o;

            return serial == that.serial;

        }

    /**
     * May return null when no database is open; every caller here checks for null before querying.
     */
    protected DbHelper database() {
        return  Database.getOpenDatabase();
    }

    /**
     * Subclasses set name, enabled and the picture URLs here; it runs once per loaded cycle
     * through ensureLoaded().
     */
    protected abstract void loadFields();


    /**
     * The URL-encoded variant looks for the percent-encoded braces and colons, for templates
     * already embedded in a URL. The matcher keeps scanning the text it was built on, while each
     * replacement is applied to the running result, so a value that itself contains a placeholder
     * is not expanded again. Example: "Hi {:name|Guest:}" yields value "name|Guest", which
     * parseMatch resolves.
     */
    public String parseTemplate(Context context, String text, Map<String, String> replacements, boolean urlEncode) {
        if (text == null)
            return null;
        String pattern;
        // The plain pattern accepts "column", "table.column" and a "|default" suffix. The encoded
        // one accepts only word characters with at most one dot, so an encoded placeholder cannot
        // carry a default.
        pattern = (urlEncode ? "%7B%3A(\\w+\\.?\\w*)%3A%7D" : "\\{:(\\w+[.|]?\\w*)+:\\}");

        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(text);
        while (m.find()) {
            //Get string to be replaced
            String value = m.group();

            //Strip the surrounding brackets
            value = value.replace((urlEncode ? "%7B%3A" : "{:"), "");
            // After stripping, value holds just the inner part, e.g. "event.name|TBA".
            value = value.replace((urlEncode ? "%3A%7D" : ":}"), "");

            //'uid' stands for the 'serial' column
            if(value.equals("uid"))
                value = "serial";

            // The full placeholder text from m.group() is passed so parseMatch can replace it
            // verbatim.
            text = parseMatch(context, text, replacements, m.group(), value, urlEncode);
        }

        return text;
    }
    /**
     * Exact, case-sensitive comparison with getType(); the base class reports "DataObject".
     */
    public boolean isType(String type) {
        return (getType().equals(type));
    }
    public int getStoredValue() {
        // Favorite state kept in the user database for this object's type and serial.
        return (UserDatabase.getFavoriteState(Controller.getApp(), getType(), getSerial()));
    }

    public boolean isEnabled() {
        // enabled is set by loadFields(), so the object must be loaded first.
        ensureLoaded();
        return enabled;
    }

    /**
     * Everything after the first '|' is the fallback default. A leading "<shortType>." prefix
     * naming this object is dropped, so with short type "do", "do.name" becomes "name". A
     * remaining dotted name goes to parseEventMatch. A plain name is tried, in order, as a column
     * of this object's table, as "name", as "start_time_display", and finally as a data extension
     * key.
     */
    protected String parseMatch(Context context, String text, Map<String, String> replacements, String match, String value, boolean urlEncode) {
        String[] split = value.split("\\|");
        String column = split[0];
        
        // Try to remove the short type from the column
        if(column.startsWith(this.getShortType() + ".")) {
            column = column.replace(this.getShortType() + ".", "");
        }
        
        String result;

        // Check if column has the separator for table.column
        // we allow [column] and [parentTable.column]
        if (column.indexOf(".") != -1) {
            // Only "table.column" with exactly one dot is resolved; a name like "a.b.c" leaves the
            // text unchanged.
            String[] columnSplit = column.split("\\.");
            if (columnSplit.length == 2) {
                String table = columnSplit[0];
                String column2 = columnSplit[1];
                String cleanedUpTable;
                // "index" is treated as an alias for the event_type table.
                if(table.equals("index")) {
                    cleanedUpTable = "event_type";
                } else {
                    cleanedUpTable = table;
                }
                // The full "table.column" text is passed along because parseEventMatch looks up
                // replacements by that form, before "index" is rewritten.
                result = parseEventMatch(text,replacements,match,column,cleanedUpTable,column2,urlEncode);
            }
            else {
                result = text;
            }
        }
        else {
            // Allow for columns of the object's own table
            if (DbHelper.fieldExists(database(), this.getTableName(), column)) {
                // getText goes through getStringOrDefault, so loadFields() has run before the
                // column is read.
                result = getText(column);
                result = result == null ? "" : result;
                
                if (replacements != null) {
                    String replacement = replacements.get(column);
                    if (!TextUtils.isEmpty(replacement)) {
                        // The configured replacement is a regular expression (replaceAll), and its
                        // matches are deleted from the value.
                        result = result.replaceAll(replacement, "");
                    }
                }
            }
            else if (column.equals("name")) {
                result = getName();
                // Special case for name
                result = result == null ? Strings.defaultName() : result;
            }
            // Special case for the display time
            else if ("start_time_display".equals(column)) {
                // Only events have a display time
                if (this instanceof Event2) {
                    result = ((Event2) this).getDateTimeText();
                } else {
                    result = "";
                }
            }
            else {
                // DataObject does not have the column, find it among the data extensions
                result = getDataExtensionByKey(column);
            }

            // Fall back to the default given after '|' when the value is null or empty
            if (TextUtils.isEmpty(result) && split.length >= 2) {
                // Example: "{:subtitle|None:}" with an empty subtitle resolves to "None".
                result = split[1];
            }

            if (result != null) {
                if (urlEncode) {
                    try {
                        // On failure the error is logged and the unencoded value is used.
                        result = URLEncoder.encode(result, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        Logger.error("com.selbero.azimov.model.DataObject", "parseMatch", e);
                    }
                }

                // String.replace swaps every occurrence of the same placeholder at once, so later
                // matches of it find nothing left to replace.
                result = text.replace(match, result);
            } else {
                // A null result (no column, no extension, no default) leaves the placeholder in
                // the text.
                result = text;
            }
        }

        // Fall back to the default given after '|'
        return TextUtils.isEmpty(result) && split.length >= 2 ? split[1] : result;
    }
    /**
     * Resolves only when the table names this object's own type (event, venue or event_type); for
     * example "{:venue.name:}" on an event stays unchanged. The column is read from this object's
     * own row.
     */
    protected String parseEventMatch(String text,Map<String, String> replacements, String match, String column, String table, String columnWithoutTable, boolean urlEncode) {
        // If not everything matches: just return
        if ( !(
                ("event".equals(table) && isType("event"))
                || ("venue".equals(table) && isType("venue"))
                || ("event_type".equals(table) && isType("event_type")))) {
            return text;
        }
            
        String result = getText(columnWithoutTable);
        // When the value check fails, the text is returned with the placeholder still in it.
        if( !com.selbero.azimov.util.AppUtil.isNotEmpty(result)) {
            return text;
        }

        // Remove the configured replacement for this column
        if( com.selbero.azimov.util.AppUtil.isNonEmpty(replacements) ) {
            String replacement = replacements.get(column);
            if( com.selbero.azimov.util.AppUtil.isNotEmpty(replacement) ) {
                result = result.replaceAll(replacement, "");
            }
        }

        if (urlEncode) {
            try {
                result = URLEncoder.encode(result, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // Here the failure is logged at info level and the raw value is substituted.
                Logger.info("com.selbero.azimov.model.DataObject", "parseMatch: UnsupportedEncodingException when encoding column value.");
            }
        }

        return text.replace(match, result);
    }
    /**
     * Returns the serial of the object
     *
     * @return the serial
     */
    public long getSerial() {
        return serial;
    }

    /**
     * Table queried by every "serial = ?" lookup in this class.
     */
    public abstract String getTableName();
    /**
     * The flag is set before loadFields() runs, so a call back into ensureLoaded() from inside
     * loadFields() does not recurse. If loadFields() fails, it is not retried until resetLoaded() clears
     * the flag.
     */
    protected void ensureLoaded() {
        if(!loaded) {
            loaded = true;
            loadFields();
        }
    }

    /**
     * Reads the serial column back from the row; -1 comes back when there is no such row or no
     * open database.
     */
    public boolean hasSerial() {
        return queryLong("serial",-1) != -1;
    }


    /**
     * Subclasses override this; isType, hashCode, the query builders ("event", "event_type",
     * "venue") and getDisplayGroup branch on it.
     */
    public String getType() {
        return "DataObject";
    }
    /**
     * Matched against data_extensions.table_name and used as the prefix that parseMatch strips.
     */
    public String getShortType() {
        return "do";
    }
    public boolean isFeatured() {
        return false;
    }
    /**
     * Returns "" when the column or row is missing.
     */
    public String getSubtitle() {
        return getStringOrDefault("subtitle", "");
    }

    /**
     * Values are those set by loadFields(); they are not re-read until resetLoaded().
     */
    public String getPictureUrl() {
        ensureLoaded();
        return pictureUrl;
    }
    public String getPictureBigUrl() {
        ensureLoaded();
        return pictureBigUrl; 
    }    

    /**
     * Get the data extensions stored under a key
     * @param key data extension key
     * @return {@link SqlCursorLoader} for the data extensions
     */
    public SqlCursorLoader getDataExtensions(String key) {
        // The loader runs buildDataExtensionQuery with the application context.
        SqlStatement statement = buildDataExtensionQuery(key);
        return new SqlCursorLoader(Controller.getContext(), statement);
    }

    /**
     * Arguments are bound in the order key, short type, serial, matching the three placeholders.
     * sort_order is aliased to _id for cursor adapters, and value sits at index 1, which
     * getDataExtensionByKey reads.
     */
    protected SqlStatement buildDataExtensionQuery(String key){
        SqlStatement statement = new SqlStatement();
        statement.append("SELECT sort_order as _id, value, title, subtitle, link, picture_url, table_name, serial_ref, serial FROM data_extensions WHERE key = ? AND table_name = ? AND serial_ref = ? ORDER BY sort_order");
        statement.addArg(key);
        statement.addArg(this.getShortType());
        statement.addArg(Long.toString(this.getSerial()));
        return statement;
    }

    /**
     * Returns null when no database is open, no row matches or the query throws; the exception is
     * only logged as a warning.
     */
    public String getDataExtensionByKey(String key) {
        String value = null;
        SqlStatement statement = buildDataExtensionQuery(key);
        Cursor cursor = null;

        try {
            DbHelper db = database();
            if(db != null)
                cursor = db.runQuery(statement);

            if(cursor != null && cursor.moveToFirst())
                value = cursor.getString(1);

        } catch(Exception ex){
            Logger.warn("com.selbero.azimov.model.DataObject", "getDataExtensionByKey: " + ex.getMessage());
        } finally {
            // Runs even when the query throws, so the cursor is never left open.
            CursorUtils.close(cursor);
        }

        return value;
    }
    /**
     * The caller owns the returned cursor and must close it. Returns null when no database is open
     * or the query raises a SQLException.
     */
    public Cursor queryCursor(Context context) {
        SqlStatement statement = buildDataQuery();
        DbHelper db =  database();

        if (db != null) {
            try {
                return db.runQuery(statement);
            } catch (SQLException e) {
                Logger.warn("com.selbero.azimov.model.DataObject", e.getMessage());
            }
        }

        return null;
    }

    /**
     * Unlike buildDataExtensionQuery, this returns every key for the object and includes the key
     * column, but omits serial.
     */
    protected SqlStatement buildDataQuery(){
        SqlStatement statement = new SqlStatement();

        statement.append("SELECT sort_order as _id, key, value, title, subtitle, link, picture_url, table_name, serial_ref FROM data_extensions");
        statement.append(" WHERE table_name = ? AND serial_ref = ?");
        statement.append(" ORDER BY sort_order");
        statement.addArg(getShortType());
        statement.addArg(Long.toString(this.getSerial()));

        return statement;
    }


    /**
     * Original serial of the object, read from the database when not yet known
     */
    public String getOriginalSerial() {
        // An empty cached value is treated as unknown, so an empty column is fetched again on each
        // call.
        if(TextUtils.isEmpty(originalSerial)) {
            originalSerial = getText("original_serial");
        }
        return originalSerial;
    }   

    /**
     * Retrieve serial number given a type and original serial
     */
    public static long lookupSerialByOriginal(String type, String originalSerial) {
        // Returns -1 for a null argument, an unsupported type or no match; only event, venue,
        // event_type and attendee are handled. Example: "O'Hara" becomes O''Hara inside the quoted
        // literal.
        if(type == null || originalSerial == null)
            return -1;

        // Escape quotes so the value stays inside the SQL string literal
        originalSerial = originalSerial.replace("'", "''");

        String sql = null;
        switch(type) {
            case "event":
                sql = "SELECT serial FROM event WHERE original_serial = '" + originalSerial + "'";
                break;
            case "venue":
                sql = "SELECT serial FROM venue WHERE original_serial = '" + originalSerial + "'";
                break;
            case "event_type":
                sql = "SELECT serial FROM event_type WHERE original_serial = '" + originalSerial + "'";
                break;
            case "attendee":
                sql = "SELECT serial FROM attendee WHERE original_serial = '" + originalSerial + "'";
                break;
        }

        if(sql != null)
            return DataObject.queryLongValue(sql, -1);
        else
            return -1;
    }
    /**
     * Unknown codes are logged and give null; a null type throws NullPointerException, as any
     * switch on a null String does.
     */
    public static DataObject createFromShortType(String type, long serial) {
        DataObject obj;
        switch (type) {
            case "e":
                obj = new Event2(serial);
                break;
            case "et":
                obj = new EventType(serial);
                break;
            case "v":
                obj = new Venue(serial);
                break;
            case "a":
                obj = new Attendee2(serial);
                break;
            case "ad":
                obj = new AdBanner(serial);
                break;
            default:
                Logger.error("Discover.getObjectShort()", "Object type unknown: " + type);
                obj = null;
                break;
        }

        return obj;
    }


    /**
     * Takes table names rather than short codes; for advertising_banners the serial is cast to
     * int, keeping only its low 32 bits. An unknown table gives null without logging.
     */
    public static DataObject createFromType(String table, long uid) {
        DataObject obj;
        switch (table) {
            case "event":
                obj = new Event2(uid);
                break;
            case "event_type":
                obj = new EventType(uid);
                break;
            case "venue":
                obj = new Venue(uid);
                break;
            case "attendee":
                obj = new Attendee2(uid);
                break;
            case "advertising_banners":
                obj = new AdBanner((int)uid);
                break;
            default:
                obj = null;
                break;
        }

        return obj;
    }
    @Deprecated
    public static String getSettingValue(String s, String defaultValue) {

        // Passing "" as the empty value means a stored empty string comes back as "".
        return getSettingOrEmpty(s,defaultValue,"");
    }

    public String getSettingWithDefault(String s, String defaultValue) {
        return getSettingOrEmptyFor(s, defaultValue, "");
    }

    /**
     * Null means the column or row was not found.
     */
    public String getText(String s) {
        //Not found, send null
        return getStringOrDefault(s, null);
    }

    /**
     * Calls ensureLoaded() first, then queries the live row on every call; the column value is not
     * cached.
     */
    public String getStringOrDefault(String s, String defaultValue) {
        ensureLoaded();
        return queryString(s, defaultValue, getTableName(), serial);
    }


    /**
     * The serial parameter shadows the field, so any row of any table can be read. A null result
     * or a missing database gives defaultValue.
     */
    public String queryString(String column, String defaultValue, String tableName, long serial) {
        String result = null;
        DbHelper db = database();
        if(db != null)
            result = db.queryString(tableName, column, "serial = ?", new String[] { String.valueOf(serial) }, null, null, null, defaultValue);

        //Not found, send default value
        return result == null ? defaultValue : result;
    }

    /**
     * Same lookup as queryString, but against this object's own table and serial.
     */
    public Integer queryInteger(String column, Integer defaultValue) {
        DbHelper db = database();
        if(db != null)
            return db.queryInteger(this.getTableName(), column, "serial = ?", new String[] {String.valueOf(serial) }, null, null, null, defaultValue);
        return defaultValue;
    }
    public long queryLong(String column, long defaultValue) {
        DbHelper db = database();
        if(db != null)
            return db.queryLong(this.getTableName(), column, "serial = ?", new String[]{String.valueOf(serial) }, null, null, null, defaultValue);
        return defaultValue;
    }
    /**
     * Catching Throwable also covers errors such as OutOfMemoryError when decoding a large blob;
     * any such failure returns null. decodeByteArray itself returns null for undecodable bytes.
     */
    public Bitmap getImage(String column) {
        DbHelper db = database();
        if(db != null) {
            byte[] imgByte = db.queryBlob(getTableName(), column, "serial = ?", new String[]{ String.valueOf(serial) }, null, null, null);

            if( imgByte != null ){
                try {
                    return BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                } catch (Throwable ex) {
                    Logger.error(getClass().getSimpleName() + ".getImage(" + column + ")", ex.toString());
                }
            }
        }

        return null;
    }

    @Deprecated
    public static String getSettingOrEmpty(String s, String defaultValue, String emptyValue) {
        DbHelper dbHelper = Database.getOpenDatabase();
        String result = null;
        if(dbHelper != null) {
            result = dbHelper.queryFirstString(s);
        }
        if(result == null)
            return defaultValue;
        else {
            if(result.equals(""))
                return emptyValue;
            else
                return result;
        }
    }


    /**
     * Same three-way result as getSettingOrEmpty, but through this object's database() accessor.
     */
    public String getSettingOrEmptyFor(String s, String defaultValue, String emptyValue) {
        DbHelper dbHelper = database();
        String result = null;
        if(dbHelper != null) {
            result = dbHelper.queryFirstString(s);
        }
        if(result == null)
            return defaultValue;
        else
            return result.equals("") ? emptyValue : result;
    }

    /**
     * Null from the query or a missing database gives defaultValue.
     */
    static Double queryDouble(String topfilterQuery, Double defaultValue) {
        DbHelper dbHelper = Database.getOpenDatabase();
        Double result = null;
        if(dbHelper != null) {
            result = dbHelper.queryFirstDouble(topfilterQuery);
        }
        return result == null ? defaultValue : result;
    }


    /**
     * The value is read as a double and truncated toward zero, e.g. 2.9 becomes 2.
     */
    public static int queryIntValue(String query, int defaultValue) {
        DbHelper dbHelper = Database.getOpenDatabase();
        Double result = null;
        if(dbHelper != null) {
            result = dbHelper.queryFirstDouble(query);
        }
        return result != null ? result.intValue() : defaultValue;
    }

    /**
     * Retrieve long value using an SQL statement which selects 1 value
     */
    public static long queryLongValue(String query, long defaultValue) {
        // Same truncation as queryIntValue, but to long.
        DbHelper dbHelper = Database.getOpenDatabase();
        Double result = null;
        if(dbHelper != null) {
            result = dbHelper.queryFirstDouble(query);
        }
        return result != null ? result.longValue() : defaultValue;
    }

    /**
     * The next accessor that calls ensureLoaded() runs loadFields() again.
     */
    public void resetLoaded() {
        loaded = false;
    }


    /**
     * The name of the object
     */
    public String getName() {
        // Triggers loadFields() on first use, which sets name.
        ensureLoaded();
        return this.name;
    }

    public String getSerialString() {
        return String.valueOf(serial);
    }


    public boolean isSelectable() {
        return false;
    }

    /**
     * The base type has no linked object.
     */
    public DatabaseProvider getLinkedObject() { return null; }


    public String getTag() {
        return "";
    }

    public int getPriority() {
        return 0;
    }

    /**
     * The base implementation ignores its inputs and returns 0.
     */
    public int advanceFavorite(Context context, int current) {
        return 0;
    }

    // Hook for subclasses
    public void addToFavorites(Context context) {
    
    }


    // Hook for subclasses
    public void removeFromFavorites(Context context) {

    }


    /**
     * Get DataObject by giving the path and the serial
     */
    public static DataObject createFromPath(String path, long serial) {
        // Every slash is removed, so "/event/" and "event" both match. Plural and category paths
        // map to category classes, "index" to EventType and "messages" to Attendee2. Unknown paths
        // give null, and a null path throws.
        path = path.replace("/", "");

        switch (path) {
            case "event":
                return new Event2(serial);
            case "event_type":
            case "index":
                return new EventType(serial);
            case "messages":
            case "attendee":
                return new Attendee2(serial);
            case "venue":
                return new Venue(serial);
            case "events":
            case "event_category":
            case "event_categories":
                return new EventCategory(serial);
            case "venues":
            case "venue_category":
            case "venue_categories":
                return new VenueCategory(serial);
            case "indexes":
            case "index_category":
            case "index_categories":
                return new EventTypeCategory(serial);
            case "meeting":
                return new MeetingObject(serial);
        }

        return null;
    }

    /**
     * Looks up the serial for the given path and name
     */
    public static long getSerialForPath(String path, String name) {
        // Only the singular object paths resolve; category paths such as "events" fall through to
        // -1.
        switch (path.replace("/", "")) {
            case "event":
                return Event2.findSerial(name);
            case "event_type":
            case "index":
                return EventType.findSerial(name);
            case "messages":
            case "attendee":
                return Attendee2.findSerial(name);
            case "venue":
                return Venue.findSerial(name);
        }

        return -1;
    }

    /**
     * Returns the same value as getSerial().
     */
    public long getSerialId() {
        return serial;
    }

	protected void trackEvent(AnalyticsEvent event) {
		Product.getInstance().getAnalytics().track(event);
	}

    /**
     * Each branch has exactly one ? placeholder, bound to this serial at the end. Events return
     * the parents from event_event_links, and event types return the parents from the link table
     * ordered by category and name. Venues return the parent_ref as _id, but only when it is
     * positive.
     */
    public SqlCursorLoader buildParentsQuery(Context context) {
        SqlStatement statement = new SqlStatement();

        statement.append("SELECT DISTINCT ");

        if (this.getType().equals("event")) {

            statement.append(Event2.getProjection().toSql());
            statement.append(" FROM event");
            statement.append(" JOIN event_event_links ON event_event_links.event_parent = event.serial");
            statement.append(" LEFT JOIN venue ON event.venue = venue.serial");
            statement.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

            // With main categories enabled, each parent must link to a category with a non-empty
            // background_color; isMainCategoryOptional switches both joins to LEFT JOIN.
            boolean checkMainCategory = AppSettings.useMainCategory();
            if (checkMainCategory) {
                if (AppSettings.isMainCategoryOptional()) {
                    statement.append(" LEFT");
                }
                statement.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
                if (AppSettings.isMainCategoryOptional()) {
                    statement.append(" LEFT");
                }
                statement.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
            }

            statement.append(" WHERE event_event_links.event_child = ?");

            if (checkMainCategory) {
                statement.append(" AND main_event_category.background_color IS NOT NULL");
            }

            // Collapses duplicate rows produced by several category links per parent event.
            statement.append(" GROUP BY event.serial");

        } else if (this.getType().equals("event_type")) {

            statement.append(EventType.columns.toSql());
            statement.append(" FROM event_type");
            statement.append(" JOIN event_type_event_type_links ON event_type_event_type_links.event_type_parent = event_type.serial");
            statement.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
            statement.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
            statement.append(" WHERE event_type_event_type_links.event_type_child = ?");
            statement.append(" GROUP BY event_type.serial");
            statement.append(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
        } else if (this.getType().equals("venue")) {
            statement.append("venue.parent_ref _id");
            statement.append(" FROM venue");
            statement.append(" WHERE venue.serial = ?");
            statement.append(" AND venue.parent_ref > 0");
        }

        // Bound once for whichever branch was built.
        statement.addArg(Long.toString(this.getSerial()));

        // Return loader
        return new SqlCursorLoader(context, statement);
    }


    /**
     * Events splice getRelatedEvents() into an IN list, so that string is expected to hold
     * comma-separated serials. Venues use venue_related_venue_links only when that table exists.
     * Returns null when no database is open or there is nothing to query, such as another type or
     * an empty related list.
     */
    public SqlCursorLoader buildRelatedQuery(Context context) {
        String userSelect = null;
        String[] args = null;

        if (this.getType().equals("event")) {
            String related = ((Event2)this).getRelatedEvents();

            if (!TextUtils.isEmpty(related)) {
                userSelect = "SELECT " + Event2.getProjection().toSql();
                userSelect += " FROM event LEFT JOIN venue ON event.venue = venue.serial LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial";
                userSelect += " WHERE event.serial IN (" + related + ") ";
                userSelect += " ORDER BY event.time_start";
            }
        } else if (this.getType().equals("venue") && DbHelper.tableExistsUncached(database(),"venue_related_venue_links")) {
            userSelect = "select related_venue as _id from venue_related_venue_links where venue = ?1";
            args = new String[] {
                    Long.toString(this.getSerial())
            };
        }

        DbHelper db = this.database();
        if (db != null && userSelect != null) {
            return new SqlCursorLoader(context, db.getDatabase(), userSelect, args);
        }

        return null;
    }


    /**
     * Any type other than event or event_type uses the venue tables. num is the count of all links
     * to each category across every object, through the all_links join; a category linked to 12
     * events gives 12. When event_category has show_on_detail, only categories with that flag set
     * to 1 are listed.
     */
    public SqlCursorLoader buildCategoriesQuery(Context context) {
        SqlStatement statement = new SqlStatement();

        boolean linkToAll = false;
        String catLinkTable = "";
        String catTable = "";
        String catField = "";
        String catColumn = "";

        if (this.getType().equals("event")) {
            catLinkTable = "event_event_category_links";
            catTable = "event_category";
            catField = "event_category";
            catColumn = "event";

            if (DbHelper.fieldExists("event_category","show_on_detail")) {
                linkToAll = true;
            }
        } else if (this.getType().equals("event_type")) {
            catLinkTable = "event_type_event_type_category_links";
            catTable = "event_type_category";
            catField = "event_type_category";
            catColumn = "event_type";
        } else {
            catLinkTable = "venue_venue_category_links";
            catTable = "venue_category";
            catField = "venue_category";
            catColumn = "venue";
        }

        statement.append("SELECT DISTINCT cat.serial AS _id, count(all_links." + catColumn + ") as num, cat.name, cat.picture_url FROM ");
        statement.append(catLinkTable + " links JOIN " + catTable + " cat ON links." +  catField + " = cat.serial");
        statement.append(" LEFT JOIN " + catLinkTable + " all_links ON all_links." +  catField + " = cat.serial");
        statement.append(" WHERE links." + catColumn + " = ?1");
        if (linkToAll) {
            statement.append(" AND cat.show_on_detail = 1");
        }
        statement.append(" GROUP BY cat.serial ");
        statement.append(" ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

        statement.addArg(Long.toString(this.getSerial()));

        // Return loader
        return new SqlCursorLoader(context, statement);
    }

    /**
     * Uses the same per-type tables as buildCategoriesQuery and returns names joined with ", " in
     * a single grouped row; it returns "" when no database is open.
     */
    public String getCategoryNames() {
        SqlStatement statement = new SqlStatement();

        String catLinkTable = "";
        String catTable = "";
        String catField = "";
        String catColumn = "";

        if (this.getType().equals("event")) {
            catLinkTable = "event_event_category_links";
            catTable = "event_category";
            catField = "event_category";
            catColumn = "event";
        } else if (this.getType().equals("event_type")) {
            catLinkTable = "event_type_event_type_category_links";
            catTable = "event_type_category";
            catField = "event_type_category";
            catColumn = "event_type";
        } else {
            catLinkTable = "venue_venue_category_links";
            catTable = "venue_category";
            catField = "venue_category";
            catColumn = "venue";
        }

        statement.append("SELECT group_concat(cat.name, ', ') FROM ");
        statement.append(catLinkTable + " links JOIN " + catTable + " cat ON links." +  catField + " = cat.serial");
        statement.append(" WHERE links." + catColumn + " = ?1");
        statement.append(" GROUP BY links." + catColumn);
        statement.append(" ORDER BY cat.sort_order ASC, cat.name COLLATE NOCASE ASC");

        statement.addArg(Long.toString(this.getSerial()));

        DbHelper db = this.database();
        return db != null ? db.queryFirstString(statement) : "";
    }


    public String getImageUrl(Context context) {
        // Prefer the big picture
        String image = this.getPictureBigUrl();

        // If not available, use the smaller
        if (TextUtils.isEmpty(image)) {
            image = this.getPictureUrl();
        }

        // If still not set, we try to fall back to an icon
        if (TextUtils.isEmpty(image)) {
            image = getDefaultIconUrl(context);
        }

        return image;
    }

    public static String getDefaultIconUrl(Context context) {

        // The icon address is built from the app's cid string resource and the storage id from
        // StorageUtils.getPid().
        String storage = StorageUtils.getPid();

        return String.format("http://assets.example/apps/%s/%s/appicon.png", context.getString(R.string.cid), storage);
    }

    /**
     * Use {@link ObjectImageUrls#getTwitterText()} instead of this method.
     */
    @Deprecated
    public String getTwitterText(Context context) {
        // Each deprecated delegate builds a fresh ObjectImageUrls for this object on every call.
        return new ObjectImageUrls(context, this).getTwitterText();
    }

    /**
     * Use {@link ObjectImageUrls#getEmailSubject()} instead of this method.
     */
    @Deprecated
    public String getEmailSubject(Context context) {
        return new ObjectImageUrls(context, this).getEmailSubject();
    }

    /**
     * Use {@link ObjectImageUrls#getEmailBody()} instead of this method.
     */
    @Deprecated
    public String getEmailBody(Context context) {
        return new ObjectImageUrls(context, this).getEmailBody();
    }

    /**
     * Use {@link ObjectImageUrls#getSmsText()} instead of this method.
     */
    @Deprecated
    public String getSmsText(Context context) {
        return new ObjectImageUrls(context, this).getSmsText();
    }

    /**
     * Use {@link ObjectImageUrls#getFacebookDescription()} instead of this method.
     */
    @Deprecated
    public String getFacebookDescription(Context context) {
        return new ObjectImageUrls(context, this).getFacebookDescription();
    }

    /**
     * Use {@link ObjectImageUrls#getFacebookName()} instead of this method.
     */
    @Deprecated
    public String getFacebookName(Context context) {
        return new ObjectImageUrls(context, this).getFacebookName();
    }

    /**
     * Use {@link ObjectImageUrls#getFacebookLink()} instead of this method.
     */
    @Deprecated
    public String getFacebookLink(Context context) {
        return new ObjectImageUrls(context, this).getFacebookLink();
    }

    /**
     * Use {@link ObjectImageUrls#getLinkedinDescription()} instead of this method.
     */
    @Deprecated
    public String getLinkedinDescription(Context context) {
        return new ObjectImageUrls(context, this).getLinkedinDescription();
    }

    /**
     * Use {@link ObjectImageUrls#getLinkedinTitle()} instead of this method.
     */
    @Deprecated
    public String getLinkedinTitle(Context context) {
        return new ObjectImageUrls(context, this).getLinkedinTitle();
    }

    /**
     * Use {@link ObjectImageUrls#getLinkedinLink()} instead of this method.
     */
    @Deprecated
    public String getLinkedinLink(Context context) {
        return new ObjectImageUrls(context, this).getLinkedinLink();
    }


    /**
     * UNION needs the same column count in each select; buildDiscoverSelect emits ten for every
     * table. UNION also drops duplicate rows. Results are ordered by discover_sort_order with
     * random tie-breaking and capped at 250. A SQLException is logged and gives null.
     */
    public static Cursor discoverObjects(DbHelper db) {
        try {
            StringBuilder q = new StringBuilder();
            q.append("SELECT * FROM (");
            q.append(DataObject.buildDiscoverSelect("event", "e"));
            q.append(" UNION ").append(DataObject.buildDiscoverSelect("event_type", "et"));
            q.append(" UNION ").append(DataObject.buildDiscoverSelect("advertising_banners", null));
            q.append(") ORDER BY discover_sort_order, RANDOM() LIMIT 250");

            return db.rawQueryWithArgs(q.toString(), (String[]) null);
        } catch (SQLException ex) {
            Logger.error("com.selbero.azimov.model.DataObject", "EventObj.discoverObjects(topfilter_serial, db)", ex);
        }

        return null;
    }

    /**
     * Columns, in order: type, serial, name or text, picture, video, music, discover_size, NULL,
     * left_image_url or NULL, sort order. Banners get the literal type 'null', because
     * concatenating a null String yields "null".
     */
    private static String buildDiscoverSelect(String tablename, String typeName) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT DISTINCT ");

        List<String> fields = new ArrayList<>(9);

        fields.add("'" + typeName + "'"); // type
        fields.add("t.serial");
        if (tablename.equals("advertising_banners")) {
            fields.add("t.text");
            fields.add("t.picture_url");
            fields.add("NULL");
            fields.add("NULL");
        } else {
            fields.add("t.name");
            fields.add("t.picture_big_url");
            // Correlated subqueries pick the first videos and music extension for each row.
            fields.add("(" + buildExtensionSelect("videos", "t.serial", typeName) + ") AS video_link");
            fields.add("(" + buildExtensionSelect("music", "t.serial", typeName) + ") AS music_link");
        }
        fields.add("t.discover_size");
        fields.add("NULL");
        // Placeholder NULLs keep the column count equal when the table is not event or lacks
        // left_image_url.
        if (tablename.equals("event") && DbHelper.fieldExists(Database.getOpenDatabase(), "event", "left_image_url")) {
            fields.add("t.left_image_url");
        } else {
            fields.add("NULL");
        }
        // Rows with no sort order sort last under 999999.
        fields.add("ifnull(t.discover_sort_order,999999) AS discover_sort_order");

        q.append(TextUtils.join(",", fields));
        q.append(" FROM ");
        q.append(tablename).append(" AS t");
        if (!tablename.equals("advertising_banners")) {
            q.append(" LEFT JOIN top_filter ON t.top_filter_ref = top_filter.serial");
        }
        // A negative discover_size excludes the row; non-banner rows also need a non-empty big
        // picture.
        q.append(" WHERE t.discover_size >= 0");

        // ensure we don't include components with no image.
        if (!tablename.equals("advertising_banners")) {
            q.append(" AND t.picture_big_url IS NOT NULL AND t.picture_big_url <> ''");
        }

        return q.toString();
    }

    /**
     * Each LEFT JOIN is gated on the type code, so at most one of e, et, v or ad matches per row
     * and the COALESCEs pick its values. An empty groupId returns every group. The cursor has
     * eight or nine columns depending on left_image_url, so read columns by name. SQLException
     * propagates to the caller.
     */
    public static Cursor queryDiscoverLinks(DbHelper db, String groupId) throws SQLException {
        StringBuilder q = new StringBuilder();

        q.append("SELECT ");
        q.append("dl.type,");
        q.append(columnExpression("serial")).append(",");
        q.append(columnExpression("name")).append(",");
        q.append(columnExpression("picture_url")).append(",");
    	q.append(columnExpression( "video_link")).append(",");
        q.append(columnExpression("music_link")).append(",");
        q.append("dl.size,dl.background_url");

        if (DbHelper.fieldExists(db, "event", "left_image_url")) {
            q.append(",").append(columnExpression("left_image_url"));
        }

        q.append(" FROM discover_links dl");
        q.append(" LEFT JOIN event e ON type='e' AND e.serial=dl.serial_ref");
        q.append(" LEFT JOIN event_type et ON type='et' AND et.serial=dl.serial_ref");
        q.append(" LEFT JOIN venue v ON type='v' AND v.serial=dl.serial_ref");
        q.append(" LEFT JOIN advertising_banners ad ON type='ad' AND ad.serial=dl.serial_ref");

        String[] args = null;
        if (!TextUtils.isEmpty(groupId)) { 
            q.append(" WHERE dl.group_id=?");
            args = new String[]{groupId};
        }
        q.append(" ORDER BY dl.sort_order, RANDOM() LIMIT 250");

        return db.rawQueryWithArgs(q.toString(), args);
    }

    /**
     * name and picture_url skip empty strings through coalesceColumns, while other columns use
     * plain COALESCE, which skips only NULL. Example: "serial" gives COALESCE(ad.serial, e.serial,
     * et.serial, v.serial) serial.
     */
    public static String columnExpression(String column) {
        switch (column) {
            case "name":
                return coalesceColumns(
                        "ad.text",
                        "e.name",
                        "et.name",
                        "v.name"
                ) + " name";
            case "picture_url":
                return coalesceColumns(
                        "ad.picture_url",
                        "e.picture_big_url",
                        "e.picture_url",
                        "et.picture_big_url",
                        "et.picture_url",
                        "v.picture_big_url",
                        "v.picture_url"
                ) + " picture_url";
            case "left_image_url":
                return "e.left_image_url left_image_url";
            case "video_link":
                return "COALESCE((" + buildExtensionSelect("videos", "e.serial", "e")
                        + "),(" + buildExtensionSelect("videos", "et.serial", "et")
                        + "),(" + buildExtensionSelect("videos", "v.serial", "v")
                        + ")) AS video_link";
            case "music_link":
                return "COALESCE((" + buildExtensionSelect("music", "e.serial", "e")
                        + "),(" + buildExtensionSelect("music", "et.serial", "et")
                        + "),(" + buildExtensionSelect("music", "v.serial", "v")
                        + ")) AS music_link";
        }
            
        return "COALESCE(ad." + column + ", e." + column + ", et." + column + ", v." + column + ") " + column;
    }

    /**
     * Nests left to right. For (a, b) the result is COALESCE( CASE a WHEN '' THEN null ELSE a END,
     * b ), and each further column wraps the whole expression again, so an empty earlier value
     * falls through. The last column is returned even if empty; zero columns give "". The text
     * roughly doubles with each added column, because the previous expression appears twice.
     */
    private static String coalesceColumns(String... columns) {
        String sql = "";
        if (columns.length == 1) {
            sql = columns[0];
        } else if (columns.length > 1) {
            for (String col : columns) {
                if (sql.equals("")) {
                    sql = col;
                } else {
                    sql = "COALESCE( CASE " + sql + " WHEN '' THEN null ELSE " + sql + " END, "+ col + " )";
                }
            }
        }

        return sql;
    }

    public static String buildExtensionSelect(String key, String serialExpr, String tableExpr) {
        // serialExpr is inserted as SQL so the subquery correlates with the outer row; tableExpr
        // is compared with table_name. value is preferred over link, and only the lowest
        // sort_order row is used.
        return "SELECT IFNULL(de.value,de.link) FROM data_extensions de"
                + " WHERE de.serial_ref = " + serialExpr
                + " AND de.table_name = '" + tableExpr + "'"
                + " AND de.key = '" + key + "'"
                + " ORDER BY de.sort_order LIMIT 1";
    }


    public String getDetailsDisplayType() {
        // Falls back to the short type when the column is missing.
        return getStringOrDefault("details_display_type",getShortType());
    }

    public PlaceholderType getDisplayGroup() {
        PlaceholderType pt;
        // For event_type, the display type is checked for "et_speak" before "et_exhib", so a value
        // containing both becomes SPEAKER. A type of "Lead" maps to ATTENDEE.
        if(TextUtils.equals(getType(), "Lead")) {
            pt = PlaceholderType.ATTENDEE;
        } else if(TextUtils.equals(getType(), "event")) {
            pt = PlaceholderType.EVENT;
        } else if(TextUtils.equals(getType(), "event_type")) {
            String dis = this.getDetailsDisplayType();
            if(dis.contains("et_speak")) {
                pt = PlaceholderType.SPEAKER;
            } else if(dis.contains("et_exhib")) {
                pt = PlaceholderType.EXHIBITOR;
            } else {
                pt = PlaceholderType.INDEX;
            }
        } else if(TextUtils.equals(getType(), "venue")) {
            pt = PlaceholderType.VENUE;
        } else {
            pt = PlaceholderType.GENERIC;
        }

        return pt;
    }
        /**
     * Checks if there are any rows in the specified table.
     *
     * @param table
     * @return true when no database is open or the table has no rows.
     */
    public static boolean isTableEmpty(String table) {
        int count = 0;
        DbHelper db = Database.getOpenDatabase();
        if( db != null ) {
            // The table name goes into the count(*) lookup as is; a missing database leaves count
            // at 0, which reports empty.
            count = db.queryInteger(table, "count(*)", null, null, null, null, null, 0);
        }

        return( count <= 0 );
    }
    public void reload() {
        // Posts a navigation request for this object through the model2 logging Logger rather than
        // the util Logger.
        Nav request = new Nav(this);
        com.selbero.azimov.model2.logging.Logger.post(new NavigationRequest(request));
    }

    /**
     * Runs one query per object and hands the first row to readRow(). The lock serializes load()
     * and close() on the shared cursor field.
     */
    public abstract static class CursorQuery extends ObjectQuery {
        /**
         * The SQL is stored unchanged; getArgs must supply one value per ? placeholder it
         * contains.
         */
        protected CursorQuery(String sql) {
            super(sql);
        }

        /**
         * The default binds only the serial; subclasses whose SQL has more placeholders override
         * this.
         */
        protected String[] getArgs(DataObject object) {
            return new String[]{Long.toString(object.getSerial())};
        }

        /**
         * The cursor is kept in the shared field, so a concurrent close() waits for the lock. Any
         * Throwable is logged with describe()'s text, and readRow is skipped when there is no row.
         * Afterwards the field still refers to the closed cursor, and close() skips it through its
         * isClosed() check.
         */
        public void load(DataObject object) {
            synchronized (lock) {
                String description = describe(object);
                try {
                    SQLiteDatabase database = getDatabase();
                    cursor = database == null ? null : database.rawQuery(sql, getArgs(object));
                    if (cursor != null && cursor.moveToFirst()) {
                        readRow(object, cursor);
                    }
                } catch (Throwable e) {
                    Logger.error(this, description, e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        /**
         * Returns the underlying SQLCipher database, or null when none is open.
         */
        protected SQLiteDatabase getDatabase() {
            DbHelper db = Database.getOpenDatabase();
            if (db != null) {
                return db.getDatabase();
            }
            return null;
        }

        /**
         * Computed before the query runs and used only as the log message on failure.
         */
        protected abstract String describe(DataObject object);

        /**
         * Called only with the cursor positioned on the first row.
         */
        protected abstract void readRow(DataObject object, Cursor cursor) throws SQLException;
    }

    /**
     * Holds the SQL, the cursor field and the lock that load() in CursorQuery and close() share.
     */
    public static class ObjectQuery {
        protected Cursor cursor;
        protected final Object lock = new Object();
        protected final String sql;

        ObjectQuery(String sql) {
            this.sql = sql;
        }

        /**
         * Safe to call repeatedly: it closes only an open cursor, then clears the field.
         */
        public final void close() throws SQLiteException {
            synchronized (lock) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
            }
        }
    }
}
