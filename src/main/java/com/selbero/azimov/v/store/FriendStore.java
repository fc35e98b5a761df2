/*
 * Singleton over a separate SQLCipher database holding a friends list, the event serials each
 * friend has favourited, and links between attendee ids and social network ids. getInstance opens
 * the helper against the app context on first use, and every query then goes through getDatabase.
 * Friend rows are replaced wholesale by replaceFriends and flagged shared or not by markShared, a
 * flag the two cursor loaders split on. Favourite queries join Favorites to Friends or to
 * friend_attendee_links and, for event lists, turn the matching serials into an EventQueryBuilder
 * query.
 */
package com.selbero.azimov.v.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.navigation3.Attendee;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.ShareableFriend;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class FriendStore {

    private static FriendStore instance; 
	
	/**
	 * Synchronized so only one instance and helper are created; open has to run before any
	 * getDatabase call because dbHelper starts out null.
	 */
	public synchronized static FriendStore getInstance() {
		if (null == instance) {
			instance = new FriendStore();
			instance.open(Controller.getContext());
		}
		return instance;
	}

    /**
     * Find an attendee by social network ID
     *
     * @param socialNetworkId the id to look for
     * @return return the found attendee or null
     */
    public Attendee2 findAttendeeBySocialNetwork(String socialNetworkId) {
        SQLiteDatabase db = getDatabase();
        // Only the first matching link is used; null is returned when there is none.
        Cursor cur = db.query("friend_attendee_links", new String[] { "attendee_id" }, "social_network_id = ?",
                new String[]{ socialNetworkId }, null, null, null);
        Attendee2 a = null;
        if (cur.moveToFirst()) {
            a = new Attendee2(cur.getLong(0));
        }
        cur.close();
        return a;
    }

    /**
     * Check if an attendee is linked
     *
     * @param a the attendee to check for
     * @return true if the attendee is linked
     */
    public boolean isAttendeeLinked(Attendee2 a) {
        SQLiteDatabase db = getDatabase();
        // The id is passed as a string because the column is TEXT; any number of matching rows
        // counts as linked.
        Cursor cur = db.query("friend_attendee_links", new String[] { "attendee_id" }, "attendee_id = ?",
                new String[]{ "" + a.getId() }, null, null, null);
        boolean linked = cur.getCount() > 0;
        cur.close();
        return linked;
    }

    /**
     * Get all linked attendee ids
     *
     * @return retrieve a list of all linked attendee ids
     */
    public List<String> getLinkedAttendeeIds() {
        List<String> attendeeIds = new ArrayList<String>();
        SQLiteDatabase db = getDatabase();
        // An attendee linked to several social network ids appears once per link, since the
        // primary key is the pair of ids.
        Cursor cur = db.query("friend_attendee_links", new String[] { "attendee_id" }, null, null, null, null, null);
        while (cur.moveToNext()) {
            attendeeIds.add(cur.getString(0));
        }
        cur.close();
        return attendeeIds;
    }

    /**
     * Get linked attendees by id
     *
     * @param attendeeIds the ids to check
     * @return the linked attendees
     */
    public List<Attendee2> getAttendeesIn(List<String> attendeeIds) {
        List<String> quotedIds = new ArrayList<String>();
        for (String attendeeId : attendeeIds) {
            // Each id is escaped and quoted, so ids 42 and 57 end up as '42','57' inside the IN
            // list.
            quotedIds.add(DatabaseUtils.sqlEscapeString(String.valueOf(attendeeId)));
        }
        String csv = TextUtils.join(",", quotedIds);
        List<Attendee2> attendees = new ArrayList<Attendee2>();
        SQLiteDatabase db = getDatabase();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT attendee_id FROM friend_attendee_links WHERE attendee_id in (");
        sql.append(csv);
        sql.append(")");
        // One Attendee2 is added per link row, so an attendee with two links is returned twice.
        Cursor cur = db.rawQuery(sql.toString(), null);
        while (cur.moveToNext()) {
            attendees.add(new Attendee2(cur.getLong(0)));
        }
        cur.close();
        return attendees;
    }


    /**
	 * Creates data store
	 * 
	 * @param db
	 */
	private static void createTables(SQLiteDatabase db) {
		// Friends is keyed by social network id and carries a share flag defaulting to 0;
		// Favorites uses a composite key so the same serial, table and friend cannot be stored
		// twice.
		db.execSQL("CREATE TABLE Friends ("
				+ " _id TEXT PRIMARY KEY,"
				+ " name TEXT,"
				+ " thumb_url TEXT,"
				+ " pic_url TEXT,"
				+ " share INT DEFAULT(0));");

		db.execSQL("CREATE TABLE Favorites ("
				+ " serial TEXT,"
				+ " table_name TEXT,"
				+ " friend_sn_id TEXT,"
				+ " PRIMARY KEY (serial,table_name,friend_sn_id));");
         
        // v2:
        db.execSQL("CREATE TABLE friend_attendee_links (" +
                "attendee_id TEXT NOT NULL , " + "social_network_id TEXT NOT NULL , " +
                "PRIMARY KEY (attendee_id, social_network_id))");
	}
	
	public void resetTables() {
		recreateTables(getDatabase());
	}
	
	/**
	 * Drops all three tables and creates them again, discarding every stored friend, favourite and
	 * link.
	 */
	private static void recreateTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS Friends");
		db.execSQL("DROP TABLE IF EXISTS Favorites");
        db.execSQL("DROP TABLE IF EXISTS friend_attendee_links");
		createTables(db);
	}
	
	private static class FriendDbHelper extends SQLiteOpenHelper {
		
		/**
		 * Version 2 matches the schema in createTables; a database at version 1 goes through
		 * onUpgrade instead.
		 */
		private static final int DATABASE_VERSION = 2;

		FriendDbHelper(Context ctx) {
			super(ctx, "sharemysched.db", null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			createTables(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {		
			// Upgrading from version 1 only adds the link table; Friends and Favorites keep their
			// rows.
			if (oldVersion == 1) {
                db.execSQL("CREATE TABLE friend_attendee_links (" +
                        "attendee_id TEXT NOT NULL , " + "social_network_id TEXT NOT NULL , " +
                        "PRIMARY KEY (attendee_id, social_network_id))");
            }
		}
	}
	
	private FriendDbHelper dbHelper;
	
	private void open(Context ctx) {
		// Any earlier helper is closed before being replaced so its connection is released.
		closeHelper();
		dbHelper = new FriendDbHelper(ctx);
	}
	
	private void closeHelper() {
		if (null != dbHelper)
			dbHelper.close();
	}
	
	public SQLiteDatabase getDatabase() {
		return dbHelper.getReadableDatabase("");
	}

	public void markShared(Collection<ShareableFriend> friends) {
		SQLiteDatabase db = getDatabase();
		// One transaction wraps the friend saves and both flag updates so the sharing state
		// changes as a whole.
		db.beginTransaction();
		
		List<String> ids = new ArrayList<String>();
		
		for (ShareableFriend friend: friends) {
			ids.add(DatabaseUtils.sqlEscapeString(String.valueOf(friend.getFriendId())));
			// Each friend writes its own data through the same database handle, inside the open
			// transaction.
			friend.save(db);
		}
		
		ContentValues vals = new ContentValues();
		vals.put("share", 1);
		
		String id = TextUtils.join(",", ids);
		// Friends in the collection get share 1 and, in the next update, every other friend gets
		// share 0, so the shared set ends up equal to the collection.
		db.update(
			"Friends", 
			vals, 
			"_id IN (" + id + ")", 
			null);
		
		// The same ContentValues is reused with share overwritten to 0.
		vals.put("share", 0);
		db.update(
			"Friends", 
			vals, 
			"_id NOT IN (" + id + ")", 
			null);
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	public void replaceFriends(Collection<Attendee> friends) {
		SQLiteDatabase db = getDatabase();
		db.beginTransaction();
		// All rows are deleted first so the table mirrors the given collection; new rows take the
		// default share of 0, so earlier sharing choices are cleared.
		db.delete("Friends", null, null);
		
		for (Attendee f: friends) {
			ContentValues vals = new ContentValues();
			vals.put("_id", f.id);
			vals.put("name", f.name);
			vals.put("thumb_url", f.thumbUrl);
			vals.put("pic_url", f.photoUrl);
			db.insert("Friends", null, vals);
		}
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Both loaders select the same columns ordered by name and differ only in the share flag they
	 * filter on.
	 */
	public SqlCursorLoader getSharedFriendsLoader(Context ctx) {
		return new SqlCursorLoader(
				ctx,
				getDatabase(),
                "Friends",
				new String[] { "_id AS _id", "name", "thumb_url", "pic_url" },
				"share = 1",
				null,
				"name");
	}
	
	public SqlCursorLoader getUnsharedFriendsLoader(Context ctx) {
		return new SqlCursorLoader(
				ctx,
				getDatabase(),
                "Friends",
				new String[] { "_id AS _id", "name", "thumb_url", "pic_url" },
				"share = 0",
				null,
				"name");
	}

	public Long[] getFavoriteSerials(String friendId) {
		SQLiteDatabase db = getDatabase();
		
		Cursor c = db.query(
                "Favorites",
				new String[] {"serial"},
				"friend_sn_id = ? AND table_name = ?",
				new String[] {friendId, "event"}, 
				null, 
				null, 
				null);
		
		// The array is sized from the row count and filled in cursor order, so it is fully
		// populated when the loop ends.
		Long[] result = new Long[c.getCount()];
		int n = 0;
		while (c.moveToNext()) {
			result[n++] = c.getLong(0);
		}
		c.close();
		return result;
	}
	
	public Long[] getAllFavoriteSerials() {
		SQLiteDatabase db = getDatabase();
		Cursor c = db.query(
                "Favorites",
				new String[] {"DISTINCT serial"}, 
				null, 
				null, 
				null, 
				null, 
				null);
		
		Long[] result = new Long[c.getCount()];
		int n = 0;
		while (c.moveToNext()) {
			result[n++] = c.getLong(0);
		}
		c.close();
		return result;
	}

	/**
	 * Counts friends whose favourites include the serial; the join makes _id refer to Friends._id,
	 * and the single placeholder is bound to the serial.
	 */
	public int countFavorites(long serial) {
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT COUNT(_id)");
		sql.append(fromFavoriteClause());
		SQLiteDatabase db = getDatabase();
		Cursor c = db.rawQuery(sql.toString(),
				new String[] { String.valueOf( serial ) });
		c.moveToFirst();
		final int value = c.getInt(0);
		c.close();
		return value;
	}
	
	public Attendee getFriend(String sn_id) {
		SQLiteDatabase db = getDatabase();
		Cursor c = db.query(
                "Friends",
				new String[] {"_id", "name", "thumb_url", "pic_url"},
				"_id = ?",
				new String[] { sn_id }, 
				null, 
				null, 
				null);
		
		// Returns null when no friend row has that id.
		if (c.getCount() <= 0) {
			c.close();
			return null;
		}
		
		c.moveToFirst();
		final String id = c.getString(0);
		final String name = c.getString(1);
		final String thumbUrl = c.getString(2);
		final String picUrl = c.getString(3);
		c.close();
		return new Attendee(id, name, thumbUrl, picUrl);
	}
	
	/**
	 * Loads the friends who favourited the given event, reusing the shared FROM clause with the
	 * serial bound to its placeholder.
	 */
	public SqlCursorLoader getFavoriteEventsLoader(Context ctx, long eventSerial) {
		final StringBuilder sql = new StringBuilder();
		sql.append("SELECT _id,name,thumb_url,pic_url");
		sql.append(fromFavoriteClause());
		return new SqlCursorLoader(
				ctx,
				getDatabase(),
				sql.toString(),
				new String[] { String.valueOf( eventSerial ) });
	}

    public SqlStatement getFavoriteEventsQuery(Attendee2 attendee) {
        // Builds an event query over the serials favourited by friends linked to this attendee.
        // Those serials must also be in the EventFavoriteStore.getActiveSerials() fragment, and the
        // query is limited to the configured time window.
        final long timeWindow = AppSettings.getTimeWindowSeconds();
        String columns = EventFavoriteStore.getActiveSerials();
        String sql = "SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE " +
                "serial in (" + columns + ") AND attendee_id = " + attendee.getId(); 
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery(sql, null);
        
        List<Long> favoriteEventIds = new ArrayList<Long>();
        while (c.moveToNext()) {
            favoriteEventIds.add(c.getLong(0));
        }

        // With no matching favourites, -1 becomes the only id so the builder still receives a
        // non-empty list.
        if (favoriteEventIds.isEmpty()) favoriteEventIds.add(-1l);

        final SqlStatement sqlQuery = new EventQueryBuilder().setEventIds(favoriteEventIds)
                .setWithinSeconds(timeWindow).buildQuery();
        c.close();
        return sqlQuery;
    }

    /**
     * Same join as above but over the caller's serial list; returns true only when at least one
     * favourited serial also yields an event within the configured time window.
     */
    public boolean hasFavoriteEventsIn(Attendee2 attendee, String otherColumns) {
        final long timeWindow = AppSettings.getTimeWindowSeconds();
        String sql = "SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE " +
                "serial in (" + otherColumns + ") AND attendee_id = " + attendee.getId(); 
        SQLiteDatabase db = getDatabase();
        Cursor c = db.rawQuery(sql, null);

        List<Long> favoriteEventIds = new ArrayList<Long>();
        while (c.moveToNext()) {
            favoriteEventIds.add(c.getLong(0));
        }
        c.close();
        
        if (favoriteEventIds.isEmpty()) {
            favoriteEventIds.add(-1l);
            return false;
        }

        final SqlStatement sqlQuery = new EventQueryBuilder().setEventIds(favoriteEventIds)
                .setWithinSeconds(timeWindow).buildQuery();
        // This query runs against the event database from Database, not this store's own database.
        Cursor cur = Database.getOpenDatabase().runQuery(sqlQuery);
        boolean has = cur.getCount() > 0;
        cur.close();
        return has;
    }

    /**
     * Covers every serial favourited by friends linked to the attendee, with no active-serial or
     * time window restriction, and orders events by start time then name.
     */
    public SqlCursorLoader getAttendeeFavoritesLoader(Attendee2 a) {
        SQLiteDatabase db = getDatabase();
        String sql = "SELECT serial FROM Favorites JOIN friend_attendee_links on friend_sn_id=social_network_id WHERE " +
                "attendee_id = " + a.getId();
        Cursor cur = db.rawQuery(sql, null);
        List<Long> serIds = new ArrayList<Long>();
        while (cur.moveToNext()) {
            serIds.add(cur.getLong(0));
        }
        cur.close();

        if (serIds.isEmpty()) serIds.add(-1l);

        return new EventQueryBuilder().setEventIds(serIds)
                .setOrderBy("event.time_start, event.name").build();
    }

    /**
     * Produces " FROM Friends JOIN Favorites ON friend_sn_id = _id WHERE serial = ?", whose single
     * placeholder callers bind to an event serial.
     */
    private String fromFavoriteClause() {
		StringBuilder fb = new StringBuilder();
		fb.append(" FROM ");
		fb.append("Friends JOIN Favorites");
		fb.append(" ON ");
		fb.append("friend_sn_id");
		fb.append(" = ");
		fb.append("_id");
		fb.append(" WHERE serial = ?");
		return fb.toString();
	}
}
