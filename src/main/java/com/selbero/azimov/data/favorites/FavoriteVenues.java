/*
 * Keeps per-venue favorite rows in the VenueFavorites table, each keyed by venue serial together
 * with the pid from StorageUtils, so every read and write is limited to the current pid. A row's
 * active column holds the favorite state, with 0 meaning cleared. The synchronised and
 * synchronisedext flags mark whether the latest state has been sent to each of two sync targets.
 * saveFavorite inserts or updates depending on whether findActive sees a row, while clearFavorite
 * and updateFavoriteState only update. The two unsynchronised queries return rows whose flag is 0,
 * and markSynchronised sets the first flag back to 1.
 */
package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.model2.schema.VenueSchema;
import com.selbero.azimov.services.TagManager;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.Collection;
import java.util.Date;

public class FavoriteVenues extends DbModel {

    private static final String TAG = "r";

    /**
     * Returns true when any row for this serial and pid has active of 1 or more; only the presence
     * of a row is checked.
     */
    public static boolean isFavorite(Context context, long serial) {
        boolean result = false;
        Cursor cursor = getDatabase().query("VenueFavorites",
                new String[] {"serial"},
                "serial = ? AND pid = ? AND active >= 1",
                new String[] {String.valueOf(serial), StorageUtils.getPid()},
                null, null,
                null);
        if (cursor.moveToFirst()) {
            result = true;
        }
        cursor.close();
        return result;
    }

    /**
     * Rows with active 0 are excluded by the query, so a cleared favorite and a missing row both
     * yield 0; otherwise the first matching row's state is returned.
     */
    public static int getActive(long serial) {

        int result = 0;

        Cursor cursor = getDatabase().query("VenueFavorites",
                new String[]{"active"},
                "serial = ? AND pid = ? AND active <> 0",
                new String[]{String.valueOf(serial), StorageUtils.getPid()},
                null, null, null);

        if (cursor.moveToFirst()) {
            result = cursor.getInt(0);
        }

        cursor.close();

        return result;
    }

    /**
     * Unlike getActive, this matches rows in any state, so null means no row exists while 0 means
     * a cleared row. saveFavorite relies on this to choose insert or update, and when several rows
     * match, the loop keeps the last one's value.
     */
    public static Integer findActive(Context context, long serial) {
        
        Integer result = null;
        
        Cursor cursor = getDatabase().query("VenueFavorites",
                new String[] {"active"},
                "serial = ? AND pid = ?",
                new String[] {String.valueOf(serial), StorageUtils.getPid()},
                null, null, null);
        
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        }
        
        return result;
    }
    
    public static void addFavorite(Venue venue) {
    	// Both sync flags are passed as 0, so a new row gets venue tags in saveFavorite, and the
    	// row is queued for both syncs with state 1.
    	saveFavorite(venue, 0, 0, 1, null);
    }
    
    /**
     * Saves the favorite state, choosing the sync column by action:
     * 0 = default, both sync flags reset
     * 1 = calendar, state stored as synchronised
     * 2 = reminders, state stored as synchronisedext
     */
    public static void setFavoriteState(Venue venue, int syncValue, int active, String timestamp, int action)
    {
    	// An action other than 0, 1 or 2 falls to default and writes nothing.
    	switch (action)
    	{
    	case 0:
    		saveFavorite(venue, 0, 0, active, timestamp);
    		break;
    	case 1:
    		// A null flag is left out of the ContentValues, so on update the other target's flag
    		// keeps its stored value.
    		saveFavorite(venue, syncValue, null, active, timestamp);
    		break;
    	case 2:
    		saveFavorite(venue, null, syncValue, active, timestamp);
    		break;
    	default:
    		break;
    	}
    	
    }

    public static void saveFavorite(Venue venue, Integer sync, Integer syncExt, int active, String atTime) {

        String serial = String.valueOf(venue.getSerial());

        ContentValues values = new ContentValues();

        if (sync != null) {
            values.put("synchronised", sync);
        }

        if (syncExt != null) {
            values.put("synchronisedext", syncExt);
        }

        values.put("active", active);


        // A cleared row still returns 0 here rather than null, so re-adding a favorite updates its
        // old row instead of inserting a second one.
        Integer current = findActive(Controller.getAppContext(), venue.getSerial());

        if (current == null) {


            // Tags are set only for a new row saved with both flags at 0, as addFavorite and
            // action 0 do; actions 1 and 2 pass one null flag and skip this.
            if (sync != null
                    && sync == 0
                    && syncExt != null
                    && syncExt == 0) {

                Product.getInstance()
                        .getComponent(TagManager.class)
                        .setVenueTags(venue);
            }

            // add
            values.put("serial", serial);
            values.put("pid", StorageUtils.getPid());
            values.put("name", venue.getName());

            getDatabase().insert("VenueFavorites", null, values);
        } else {
            // update
            values.put("timestamp", (atTime == null ? DateUtil.formatDatetime(new Date()) : atTime));
            getDatabase().update("VenueFavorites", values, "serial = ? AND pid = ?", new String[]{serial, StorageUtils.getPid()});
        }
    }
    
    public static void removeFavorite(long serial)
    {
    	Venue venue = new Venue(serial);
    	clearFavorite(venue);
    }
    
    /**
     * Keeps the row with active 0 instead of deleting it, and zeroes both flags so the clear
     * appears in both unsynchronised queries; a venue with no row is left untouched because only
     * an update runs.
     */
    public static void clearFavorite(Venue venue) {
        ContentValues values = new ContentValues();
        values.put("active", "0");
        values.put("synchronised", "0");
        values.put("synchronisedext", "0");
        values.put("timestamp", DateUtil.formatDatetime(new Date()));
        getDatabase().update("VenueFavorites",  values, "serial = ? AND pid = ?", new String[] { String.valueOf(venue.getSerial()), StorageUtils.getPid() } );
    }



    public static int cycleFavoriteState(Context context, Venue venue, int favoriteState) {

    	// The configured count must be above 0. With a count of 3, state 2 becomes 0 and clears
    	// the favorite, while state 0 becomes 1 and adds it.
    	favoriteState = (favoriteState + 1) % AppConfig.getFavoriteStateCount();

        if (favoriteState == 0) {
            clearFavorite(venue);
        } else if (favoriteState == 1) {
            addFavorite(venue);
    	} else {

            // States 2 and above change only active and timestamp, leaving both sync flags as they
            // were.
            updateFavoriteState(context, venue, favoriteState);

    	}
    	
    	return favoriteState;
    }

    /**
     * Updates the active state of the favorites record.
     */
    public static void updateFavoriteState(Context context, Venue venue, int active) {

        ContentValues values = new ContentValues();
        values.put("active", active);
        values.put("timestamp", DateUtil.formatDatetime(new Date()));
        getDatabase().update("VenueFavorites",  values, "serial = ? AND pid = ?", new String[] { String.valueOf(venue.getSerial()), StorageUtils.getPid() } );
    }
    
    public static String getActiveSerials()
    {
    	return UserDatabase.queryJoinedValues("VenueFavorites", "serial", "pid", "active");
    }

    public static SqlCursorLoader searchVenues(Context context, String favorites, String [] type)
    {
    	
    	SqlStatement statement = new SqlStatement();

        statement.append("SELECT DISTINCT serial AS _id FROM venue");
        // The favorites string goes into the IN list as is, so it must already be a
        // comma-separated list of serials.
        statement.append(" WHERE serial IN (" + favorites + ") " );
        
        // An empty type array adds no category condition; for {"a", "b"} the clause becomes IN
        // ('a','b').
        if (type.length > 0)
        {
        	statement.append(" AND " + VenueSchema.Columns.KEY_CATEGORY + " IN" + " ('" + TextUtils.join("','", type) + "')");
        }
        
        statement.append(" ORDER BY sort_order, name");
        
        return new SqlCursorLoader(context, statement);
    }

    public static Cursor getUnsynchronised() {

        // The returned cursor is open and must be closed by the caller.
        Cursor cursor = getDatabase().query("VenueFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronised=0",
                new String[] {StorageUtils.getPid()},
                null, null,
                null);

        return cursor;
    }

    public static Cursor getUnsynchronisedExt() {

        Cursor cursor = getDatabase().query("VenueFavorites",
                new String[]{"_id", "serial", "timestamp", "active"},
                "pid = ? AND synchronisedext=0",
                new String[] {StorageUtils.getPid()},
                null, null,
                null);

        return cursor;
    }

    public static void markSynchronised(Collection<Integer> ids) {

        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        // Only the synchronised flag is set here; for ids 3 and 7 the clause becomes _id IN (3,7)
        // AND pid = ?.
        getDatabase().update("VenueFavorites", values, "_id IN (" + TextUtils.join(",", ids) + ")" + " AND pid = ?",
                new String[] {StorageUtils.getPid()});

    }
}
