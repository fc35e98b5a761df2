/*
 * Loads intro screens from the "intro" table into Intro objects and decides which ones to show.
 * bindCursor reads columns by position, so columns() and the static loader's SQL must keep the
 * same column order. getIntros picks the rows for one trigger, keeps only those for this platform,
 * time window and enum, and drops any already shown. The first intro kept must also pass
 * IntroType.isEnabled. Whether an intro has been shown is a preference keyed by its serial:
 * markShown sets it, hasBeenShown reads it and resetLoginShown clears it.
 */
package com.selbero.azimov.model2;

import android.database.Cursor;
import android.database.SQLException;
import android.os.Build;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconService;
import com.pritelor.config.Strings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionManager;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class Intro extends DataObject implements Serializable {


    public enum IntroTrigger {
        STARTUP
    }
    public enum IntroType {
        PLAIN,
        // only show if not logged in
        LOGIN,
        // only show if logged in, attendee list is allowed and the attendee is a guest
        ATTENDEES_OPTIN,
        IMPORT_LINKEDIN,
        IMPORT_FACEBOOK,
        // only show if the beacon component is enabled
        IBEACON,
        ACTIVATE_BADGE,
        // runtime location permission
        LOCATION;

        /**
         * Decides from login, restriction and device state whether an intro of this type applies
         * now. LOCATION needs Android 6.0 (API 23, M) or later, where location permission is asked
         * at runtime. PLAIN has no case of its own and falls through to true.
         */
        public boolean isEnabled() {
            switch (this) {
                case LOGIN:
                    return !AttendeeApi.getInstance().isLoggedIn();
                case ATTENDEES_OPTIN:
                    return isLoggedIn()
                            && RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_list)
                            && AttendeeApi.getInstance().isGuest();
                case IMPORT_LINKEDIN:
                    return isLoggedIn()
                            && AttendeeApi.getInstance().canSync();
                case IMPORT_FACEBOOK:
                    return isLoggedIn()
                            && AttendeeApi.getInstance().canSync();
                case IBEACON:
                    return Product.getInstance().getComponent(BeaconService.class).getConfig().isEnabled();
                case LOCATION:
                    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
                case ACTIVATE_BADGE:
                    return isLoggedIn()
                            && AttendeeApi.getInstance().isDetachOnLogin();
                default:
                    return true;
            }
        }

        private boolean isLoggedIn() {
            return AttendeeApi.getInstance().isLoggedIn();
        }

    }
    private String actionText;
    private String actionUrl;
    private String backgroundUrl;
    private String description;
    private IntroType type;
    private String actionSkip;

    private IntroTrigger page;
    private boolean mandatory;

    private int sortOrder;

    /**
     * Reads columns by index 0 to 11 in the order of columns(): type, title, desc, action_text,
     * action_url, picture_url, bg_url, page, serial, mandatory, action_skip, sort_order. An
     * unknown type or page string is logged and leaves that field unset, and the remaining columns
     * are still read.
     */
    private static void bindCursor(Intro note, Cursor cursor) {
        try {
            // Stored values are lower case, such as "login". Upper-casing with Locale.US maps them
            // to the enum names whatever the device locale is.
            note.type = IntroType.valueOf(cursor.getString(0).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            Logger.error("com.selbero.azimov.model.Intro", "bindCursor", e);
        }
        note.name = cursor.getString(1);
        note.description = cursor.getString(2);
        note.actionText = cursor.getString(3);
        note.actionUrl = cursor.getString(4);
        note.pictureUrl = cursor.getString(5);
        note.backgroundUrl = cursor.getString(6);
        try {
            note.page = IntroTrigger.valueOf(cursor.getString(7).toUpperCase(Locale.US));
        } catch (IllegalArgumentException e) {
            Logger.error("com.selbero.azimov.model.Intro", "bindCursor", e);
        }
        note.serial = cursor.getInt(8);
        // Only the integer 1 marks an intro as mandatory; any other value reads as false.
        note.mandatory = cursor.getInt(9) == 1;
        note.actionSkip = cursor.getString(10);
        note.sortOrder = cursor.getInt(11);
        // Runs after every field is read, so empty action texts from the row are replaced rather
        // than left blank.
        applyDefaults(note);
        note.loaded = true;

    }

    /**
     * Null or empty button labels fall back to the strings from Strings, so the screen always has
     * text for its buttons.
     */
    private static void applyDefaults(Intro note) {
        if (TextUtils.isEmpty(note.actionText)) {
            note.actionText = Strings.buttonIntroNext();
        }
        if (TextUtils.isEmpty(note.actionSkip)) {
            note.actionSkip = Strings.introButtonNext();
        }
    }

    /**
     * Loads one intro by serial, bound to ?1, through the same bindCursor used by the list
     * queries.
     */
    protected static CursorQuery loader;
    static {
        String sql = "SELECT type, title, desc, action_text, action_url, picture_url, bg_url, page, serial, "
                +  DbHelper.aliasColumn("intro", "mandatory", "0","mandatory")
                + ", " + DbHelper.aliasColumn("intro", "action_skip", "''","action_skip")
                + ", " + DbHelper.aliasColumn("intro", "sort_order", "1","sort_order")
                + " FROM intro WHERE serial = ?1";
        loader = new CursorQuery(sql) {

            @Override
            protected String describe(DataObject dataObject) {
                return "hydrate( " + dataObject.getSerial() + " )";
            }

            @Override
            protected void readRow(DataObject dataObject, Cursor cursor) throws SQLException {
                bindCursor((Intro) dataObject, cursor);
            }
        };
    }

    @Override
    protected void loadFields() {
        loader.load(this);
    }

	@Override
	public String getTableName() {
		return "intro";
	}

    /**
     * Get the intros for a trigger from the database
     *
     * @return intros not shown yet, ordered by sort_order
     */
    public static List<Intro> getIntros(IntroTrigger trigger) {
        // Returns an empty list instead of querying when the intro table does not exist yet.
        DbHelper database = Database.getOpenDatabase();
        // table may not be created yet
        if (!DbHelper.tableExists(database, "intro")) {
            return Collections.emptyList();
        }
        // The trigger name is lower-cased to match the stored page value, so STARTUP matches
        // "startup". The extra filters come from visibilityClause, and rows are sorted by
        // sort_order.
        Cursor cursor = database.query("intro", columns(), "page=?" + visibilityClause(), new String[] {trigger.name().toLowerCase(Locale.US)}, null, null, "sort_order");
        List<Intro> introList = new ArrayList<Intro>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Intro intro = new Intro();
                bindCursor(intro, cursor);
                if (intro.hasBeenShown()) {
                    continue;
                }
                // the first intro added must be enabled, the following ones are always added
                if (!introList.isEmpty() || intro.getIntroType().isEnabled()) {
                    introList.add(intro);
                }
            }
            cursor.close();
        }
        return introList;
    }

    /**
     * Builds a suffix that starts with " AND", added after "page=?". The platform and time filters
     * are added only when those columns exist. A NULL or empty bound counts as open, and bounds
     * are compared with SQLite's datetime('now').
     */
    private static String visibilityClause() {
        String clause = "";
        boolean hasPlatform = DbHelper.fieldExists("intro", "platform");
        if (hasPlatform) {
            clause += " AND (platform IS NULL OR platform = '' OR platform = 'android')";
        } else {
            Logger.logIfDatePassed("com.selbero.azimov.model.Intro", "2015-01-01", "intro.platform should be mandatory now");
        }
        boolean hasTimes = DbHelper.fieldExists("intro", "time_start")
                && DbHelper.fieldExists("intro", "time_stop");
        if (hasTimes) {
            clause +=
                    " AND (time_start IS NULL OR time_start = '' OR time_start <= datetime('now')) " +
                            "AND (time_stop IS NULL OR time_stop = '' OR time_stop >= datetime('now'))";
        } else {
            Logger.logIfDatePassed("com.selbero.azimov.model.Intro", "2015-06-01", "intro.time_start and intro.time_stop should be mandatory now");
        }
        // only types known to this build
        clause += " AND type IN (" + typeFilterList() + ")";
        return clause;
    }

    /**
     * Quotes each enum name in lower case, in declaration order, giving
     * "'plain','login',…,'location'" with eight entries for the IN clause.
     */
    private static String typeFilterList() {
        String filter = "";
        for (IntroType type : EnumSet.allOf(IntroType.class)) {
            if (!filter.equals("")) {
                filter += ",";
            }
            filter += "'" + type.name().toLowerCase(Locale.US) + "'";
        }
        return filter;
    }

    /**
     * Applies only the platform filter, not the trigger, time window, type list or shown state.
     * Returns the first matching row, or null if there is none. With no ORDER BY, the row returned
     * is not fixed when several rows match.
     */
    public static Intro findByType(IntroType introType) {
        Intro intro = null;
        String[] columns = columns();
        boolean hasPlatform = DbHelper.fieldExists("intro", "platform");
        String clause = hasPlatform ? " AND (platform IS NULL OR platform = '' OR platform = 'android')" : "";
        DbHelper database = Database.getOpenDatabase();
        Cursor cursor = database.query("intro", columns, "type=?" + clause, new String[]{introType.name().toLowerCase(Locale.US)}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                intro = new Intro();
                bindCursor(intro, cursor);
            }
            cursor.close();
        }
        return intro;
    }

    /**
     * Each call builds a new array. The last three columns go through DbHelper.aliasColumn with
     * defaults "0", "''" and "1", and they must stay in the positions bindCursor reads.
     */
    public static String[] columns() {
        return new String[] {"type", "title", "desc", "action_text", "action_url", "picture_url", "bg_url", "page", "serial",
                DbHelper.aliasColumn("intro", "mandatory", "0","mandatory"),
                DbHelper.aliasColumn("intro", "action_skip", "''","action_skip"),
                DbHelper.aliasColumn("intro", "sort_order", "1","sort_order")};
    }

    /**
     * The key is built from the serial; for example, serial 42 gives "PREF_KEY_HAS_BEEN_SHOWN_42".
     * getIntros skips any intro whose key is true.
     */
    public boolean hasBeenShown() {
        Preferences prefs = Preferences.getInstance();
        String key = "PREF_KEY_HAS_BEEN_SHOWN_" + getSerial();
        return prefs.getBoolean(key, false);
    }

    public void markShown() {
        Preferences prefs = Preferences.getInstance();
        String key = "PREF_KEY_HAS_BEEN_SHOWN_" + getSerial();
        prefs.putBoolean(key, true);
    }

    public IntroType getIntroType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getActionText() {
        return actionText;
    }

    public String getActionSkip() {
        return actionSkip;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    /**
     * Returns false when there is no login intro for this platform.
     */
    public static boolean isLoginMandatory() {
        Intro intro = findByType(Intro.IntroType.LOGIN);
        return intro != null && intro.isMandatory();
    }

    /**
     * Removes the shown flag only from a mandatory login intro, so the next getIntros call can
     * return it again.
     */
    public static void resetLoginShown() {
        Intro intro = findByType(Intro.IntroType.LOGIN);
        if (intro != null && intro.isMandatory()) {
            String prefKey = "PREF_KEY_HAS_BEEN_SHOWN_" + intro.getSerial();
            Preferences.getInstance().remove(prefKey);
        }
    }

    public int getSortOrder() {
        return sortOrder;
    }
}
