/*
 * Keeps one favorite state per attendee serial in the AttendeeFavorites table for the current pid
 * from StorageUtils.getPid(), and serves it to readers, to the favorite cycle and to a sync pass.
 * Writes only update rows that already exist. Clearing sets active to 0 and setting a state stores
 * that value; each write also resets both sync flags and the timestamp, so queryUnsynchronised and
 * queryUnsynchronisedExt return the row again. markSynchronised sets only the synchronised flag.
 * Moving to state 1 writes nothing to the table; it hands the attendee serial to CoreBridge as a
 * notification instead.
 */
package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.bridge.CoreBridge;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.util.DateUtil;

import java.util.Collection;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class AttendeeFavoriteStore extends DbModel {
    private static final String TAG = "a";

    /**
     * True when at least one row for this serial and pid has active of 1 or more; negative values
     * count as not favorite here, unlike in getActive.
     */
    public static boolean isFavorite(Context context, long attendeeSerial) {
        Cursor c = getDatabaseForContext(context).query("AttendeeFavorites",
                new String[]{
                        "serial"
                },
                "serial = ? AND pid = ? AND active >= 1",
                new String[]{
                        Long.toString(attendeeSerial),
                        StorageUtils.getPid()
                },
                null, null, null);

        boolean result = c.moveToFirst();

        c.close();

        return result;
    }

    /**
     * Returns the active value of the first row whose active is nonzero, negatives included, or 0
     * when no such row exists; the finally block closes the cursor even if the query or read
     * throws.
     */
    public static int getActive(long attendeeSerial) {
        Cursor c = null;
        int result = 0;
        try {
            c = getWritableDatabase().query(
                    "AttendeeFavorites",
                    new String[]{
                            "active"
                    },
                    "serial = ? AND pid = ? AND active <> 0",
                    new String[]{
                            Long.toString(attendeeSerial),
                            StorageUtils.getPid()
                    },
                    null,
                    null,
                    null);

            if (c.moveToFirst()) {
                result = c.getInt(0);
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Unlike getActive, this matches rows of any active value, 0 included, and keeps the value of
     * the last row the cursor visits; with no ORDER BY, that is the order the query yields. It
     * returns -1 when no row exists, so a caller can tell a missing row from a cleared favorite
     * stored as 0.
     */
    public static int getLastActive(Context context, long attendeeSerial) {

        int result = -1;
        Cursor c = null;
        c = getDatabaseForContext(context).query("AttendeeFavorites",
                new String[]{
                        "active"
                },
                "serial = ? AND pid = ?",
                new String[]{
                        Long.toString(attendeeSerial),
                        StorageUtils.getPid()
                },
                null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                result = c.getInt(0);
            }


            c.close();
        }

        return result;
    }

    /**
     * Notify that a particular attendee was favorited by this user.
     *
     * @param attendee the attendee
     */
    public static void notifyFavorite(final Attendee2 attendee) {
        // Passes 0 and 1 through unchanged as the sync adapter type and type, with no link;
        // notifyFavoriteWithArgs then always sends a count of 1.
        notifyFavoriteWithArgs(attendee, 0, 1, null);
    }

    private static void sendFavoriteNotification(long targetSerial,
                                                 int targetSyncAdapterType,
                                                 int type,
                                                 String link,
                                                 int count) {
        // A new CoreBridge is built for every notification; nothing is kept between calls.
        CoreBridge coreBridge = new CoreBridge();
        coreBridge.sendFavoriteNotification(targetSerial,
                targetSyncAdapterType,
                type,
                link,
                count);
    }

    @Deprecated
    public static void notifyFavoriteWithArgs(final Attendee2 attendee,
                                              int targetSyncAdapterType,
                                              int type,
                                              String link) {

        sendFavoriteNotification(attendee.getSerial(),
                targetSyncAdapterType,
                type,
                link,
                1);

    }

    /**
     * Clear favoriting of the attendee
     *
     * @param p the attendee
     */
    public static void clearFavorite(Attendee2 p) {
        clearFavoriteBySerial(p.getSerial());
    }

    /**
     * Clear favoriting of the attendee
     */
    public static void clearFavoriteBySerial(long attendeeSerial) {

        // The row is updated, never deleted: active 0 marks it cleared, and zeroing both sync
        // flags puts it back into both unsynchronised queries so the clear is sent. If no row
        // matches the serial and pid, nothing changes and no row is inserted.
        ContentValues cv = new ContentValues();

        cv.put("synchronised", 0);
        cv.put("synchronised_ext", 0);
        cv.put("active", 0);
        cv.put("timestamp", DateUtil.formatDatetime(new Date()));

        getWritableDatabase().
                update("AttendeeFavorites",
                        cv,
                        "serial = ? AND pid = ?",
                        new String[]{
                                String.valueOf(attendeeSerial),
                                StorageUtils.getPid()
                        });

    }

    /**
     * Cycle the favorite of the given attendee.
     *
     * @param context the context
     * @param a       the attendee
     * @param state   the current state
     */
    public static int cycleFavoriteState(Context context, Attendee2 a, int state) {
        // increase the favorite state
        int nextState = (state + 1) % AppConfig.getCycleLength();

        // get next favorite state and act upon it
        if (nextState == 0) {
            // Worked example with a cycle length of 3: state 0 gives 1 (notification only), 1
            // gives 2 (stored as active 2), and 2 gives (2 + 1) % 3 = 0 (cleared). A negative
            // state can leave a negative remainder, for example -2 gives -1, which falls to the
            // last branch.
            clearFavorite(a);
        } else if (nextState == 1) {
            // State 1 is not written to the table here; only the notification is sent.
            notifyFavorite(a);
        } else {
            setFavoriteState(a, nextState);
        }

        return nextState;
    }

    /**
     * Set the favorite state for the given attendee.
     *
     * @param a     the attendee
     * @param state the state to set
     */
    public static void setFavoriteState(Attendee2 a, int state) {

        // Same write as clearFavoriteBySerial but with the given state in active: sync flags
        // reset, timestamp refreshed, and no insert when the row is missing.
        ContentValues cv = new ContentValues();

        cv.put("synchronised", 0);
        cv.put("synchronised_ext", 0);
        cv.put("active", state);
        cv.put("timestamp", DateUtil.formatDatetime(new Date()));

        getWritableDatabase().
                update("AttendeeFavorites",
                        cv,
                        "serial = ? AND pid = ?",
                        new String[]{
                                String.valueOf(a.getSerial()),
                                StorageUtils.getPid()
                        });

    }

    /**
     * Get the comma separated serials of the active attendee favorites.
     *
     * @return the joined serials
     */
    public static String getActiveSerials() {
        return UserDatabase.queryJoinedValues("AttendeeFavorites",
                "serial",
                "pid",
                "active");
    }


    /**
     * Same as {@link #getActiveSerials()} with an excluded value, empty when null.
     */
    public static String getActiveSerialsExcluding(String exclude) {
        return UserDatabase.queryValuesExcluding("AttendeeFavorites",
                "serial",
                "pid",
                "active",
                exclude == null ? "" : exclude);
    }

    /**
     * Counts the serials in getActiveSerials: "12,34" gives 2. Splitting "" yields [""], which is
     * why an empty first entry returns 0.
     */
    public int countActive() {
        String[] raw = getActiveSerials().split(",");

        // empty string still returns an entry
        if (TextUtils.isEmpty(raw[0])) {
            return 0;
        } else {
            return raw.length;
        }
    }

    /**
     * Rows still to send on the synchronised channel, with their _id for markSynchronised; the
     * caller owns the returned cursor and must close it.
     */
    public static Cursor queryUnsynchronised() {
        return getWritableDatabase().query(
                "AttendeeFavorites",
                new String[]{
                        "_id",
                        "serial",
                        "timestamp",
                        "active"
                },
                "pid = ? AND synchronised=0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);
    }

    public static void markSynchronised(Collection<Integer> favorites) {
        ContentValues cv = new ContentValues();

        cv.put("synchronised", 1);

        // The ids are joined straight into the IN list, so the collection must hold _id values
        // returned by queryUnsynchronised; the pid condition leaves rows of other pids untouched.
        getWritableDatabase().update(
                "AttendeeFavorites",
                cv,
                "_id IN (" + TextUtils.join(",", favorites) + ") AND pid = ?",
                new String[]{
                        StorageUtils.getPid()
                });
    }

    /**
     * Same row set as queryUnsynchronised but keyed on synchronised_ext, which markSynchronised
     * leaves unchanged.
     */
    public static Cursor queryUnsynchronisedExt() {
        return getWritableDatabase().query(
                "AttendeeFavorites",
                new String[]{
                        "_id",
                        "serial",
                        "timestamp",
                        "active"
                },
                "pid = ? AND synchronised_ext=0",
                new String[]{
                        StorageUtils.getPid()
                },
                null, null, null);
    }

    public static void migrateAttendeeSerial(SQLiteDatabase db) {
        // Migrates tables that still key favorites by attendee_id by adding serial and copying
        // attendee_id into it. Once serial exists, both statements are skipped, so a second run
        // changes nothing.
        if (UserDatabase.columnExists(db, "AttendeeFavorites", "attendee_id")) {

            if (!UserDatabase.columnExists(db, "AttendeeFavorites", "serial")) {
                UserDatabase.executeSql(db, "ALTER TABLE AttendeeFavorites ADD COLUMN serial");

                UserDatabase.executeSql(db, "UPDATE AttendeeFavorites SET serial = attendee_id");
            }
        }
    }

}
