package com.selbero.azimov.data.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.pritelor.config.AppConfig;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.TagManager;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * DB model containing the various favorites
 * 
 */
public class FavoritesIndex extends DbModel {

	// TAG
	private static final String TAG = "h";

	/**
	 * Is a particular event type favorited?
	 * @param c
	 * @param serial
	 * @return
	 */
	public static boolean isFavorite(final Context c, long serial) {
		final SQLiteDatabase readableDatabase = getDatabaseForContext(c);

		final Cursor cursor = readableDatabase.query("IndexFavorites", new String[] { "serial" },
				"serial = ? AND pid = ? AND active >= 1", new String[] { Long.toString(serial),
						StorageUtils.getPid() }, null, null, null);
		// Any active value of 1 or more counts as a favorite, whatever its tier.
		final boolean isFavorite = cursor.moveToFirst();
		cursor.close();
		return isFavorite;
	}

	/**
	 * Return active state for particular serial
	 * @param serial
	 * @return
	 */
	public static int getActiveState(long serial) {
		final SQLiteDatabase readableDatabase = getDatabase();

		final Cursor cursor = readableDatabase.query("IndexFavorites", new String[] { "active" },
				"serial = ? AND pid = ? AND active <> 0", new String[] { Long.toString(serial),
						StorageUtils.getPid() }, null, null, null);

		// Returns 0 both when there is no row and when the row is cleared.
		int active = 0;
		if(cursor.moveToFirst()) {
			active = cursor.getInt(0);
		}
		cursor.close();
		return active;
	}

	/**
	 * Return the active value for favorite
	 * @param c
	 * @param serial
	 * @return
	 */
	public static Integer findActive(final Context c, long serial) {
		final SQLiteDatabase db = getDatabaseForContext(c);

		final Cursor cursor = db.query("IndexFavorites", new String[] { "active" },
				"serial = ? AND pid = ?", new String[] { Long.toString(serial),
						StorageUtils.getPid() }, null, null, null);
		// Returns null only when no row exists for this serial and pid. If several rows exist, the
		// last one read wins.
		Integer active = null;
		if(cursor != null) {
			while(cursor.moveToNext()) {
				active = cursor.getInt(0);
			}
			cursor.close();
		}

		return active;
	}

	/**
	 *  Mark an eventType as a favorite
	 * @param eventType
	 */
	public static void setFavorite(EventType eventType) {
		saveFavorite(eventType, 0, 1, null);
	}

	/**
	 * Save an event type as a favorite
	 * @param eventType
	 * @param serial
	 * @param active
	 * @param timestamp
	 */
	public static void saveFavorite(EventType eventType, int serial, int active, String timestamp) {
		upsertFavorite(eventType, serial, active, timestamp, "synchronised");
	}

	/**
	 * Save an event type as a favorite
	 * @param eventType
	 * @param syncValue
	 * @param active
	 * @param timestamp
	 */
	public static void saveFavoriteByMode(EventType eventType, int syncValue, int active, String timestamp, int mode) {

		switch(mode) {
			case 1:
				upsertFavorite(eventType, syncValue, active, timestamp, "synchronised");
			break;
			case 2:
				upsertFavorite(eventType, syncValue, active, timestamp, "synchronised_ext");
				// This must run after upsertFavorite, because upsertFavorite always puts 0 into
				// synchronised_ext last, which overwrites the value it wrote when syncColumn is
				// "synchronised_ext".
				setExtSynchronised(eventType, syncValue);
			break;
			case 0:
				// Mode 0 ignores the given sync value and always writes 0 to synchronised.
				saveFavorite(eventType, 0, active, timestamp);
			break;
			default:
			break;
		}
	}

	/**
	 * Set synchronized to external switch
	 * @param eventType
	 */
	private static void setExtSynchronised(EventType eventType, int synchronised) {
		final long serial = eventType.getSerial();
		final SQLiteDatabase dbRw = getDatabase();

		ContentValues cv = new ContentValues();
		// The synchronised argument is the value written. The row is found by the event type's own
		// serial.
		cv.put("synchronised_ext", synchronised);

		// update
		dbRw.update("IndexFavorites", cv, "serial = ? AND pid = ?",
				new String[] { String.valueOf(serial), StorageUtils.getPid() });
	}

	/**
	 * Insert or update a row into IndexFavorites
	 * @param eventType
	 * @param syncValue
	 * @param active
	 * @param timestamp
	 */
	public static void upsertFavorite(final EventType eventType, int syncValue, int active,
			String timestamp, String syncColumn) {
		final Context c = Controller.getContext();
		final String lookupSerial = String.valueOf(eventType.getSerial());
		final ContentValues cv = new ContentValues();
		// syncValue is written into the sync column ("synchronised" or "synchronised_ext"). A
		// value of 0 leaves the row to be picked up by the matching unsynchronised query.
		cv.put(syncColumn, syncValue);
		cv.put("synchronised_ext", 0); // reset for external sync
		cv.put("active", active);
		// A row counts as existing even when it was cleared to active 0, so re-favoriting updates
		// that row instead of inserting a second one.
		if(findActive(c, eventType.getSerial()) == null) {
			// Index tags are set only for a new row written with sync value 0, as setFavorite and
			// mode 0 do.
			if(syncValue == 0) {
			    Product.getInstance().getComponent(TagManager.class).setIndexTags(eventType);
			}

			cv.put("serial", lookupSerial);
			cv.put("pid", StorageUtils.getPid());
			cv.put("name", eventType.getName());
			getDatabaseForContext(c).insert("IndexFavorites", null, cv);
		} else {
			// Only updates get a timestamp, and it defaults to now when none is given. Inserted
			// rows carry no timestamp from this method.
			final String tstamp = timestamp == null ? DateUtil.formatDatetime(new Date()) : timestamp;
			cv.put("timestamp", tstamp);
			getDatabaseForContext(c).update("IndexFavorites", cv, "serial = ? AND pid = ?",
					new String[] { lookupSerial, StorageUtils.getPid() });
		}
	}

	/**
	 * Mark eventType object as unfavorite
	 * @param eventType
	 */
	public static void clearFavorite(EventType eventType) {
		final ContentValues cv = new ContentValues();
		// Clearing keeps the row with active 0 and resets both sync flags, so both sync passes
		// report the removal.
		cv.put("active", "0");
		cv.put("synchronised", "0"); // reset for sync
		cv.put("synchronised_ext", "0"); // reset for external sync
		cv.put("timestamp", DateUtil.formatDatetime(new Date()));
		getDatabase().update("IndexFavorites", cv, "serial = ? AND pid = ?",
				new String[] { String.valueOf(eventType.getSerial()), StorageUtils.getPid() });
	}

	/**
	 * Update favorite state
	 */
	public static int advanceFavoriteState(final Context context, final EventType eventType,
			int currentState) {
		// States cycle modulo the configured count. With a count of 3, the states go 0 → 1 → 2 →
		// 0. A count of 0 throws ArithmeticException.
		final int newState = (currentState + 1) % AppConfig.getFavoriteStateCount();
		switch(newState) {
			case 0:
				clearFavorite(eventType);
			break;
			case 1:
				setFavorite(eventType);
			break;
			default:
				updateFavoriteState(context, eventType, newState);
			break;
		}

		return newState;
	}

	/**
	 * Set the active state of a favorite
	 * @param c
	 */
	public static void updateFavoriteState(final Context c, final EventType eventType, int active) {
		// get values
		final ContentValues cv = new ContentValues();
		cv.put("active", active);
		// Only synchronised is reset here. synchronised_ext keeps its value.
		cv.put("synchronised", "0"); // reset for sync
		cv.put("timestamp", DateUtil.formatDatetime(new Date()));
		getDatabaseForContext(c).update("IndexFavorites", cv, "serial = ? AND pid = ?",
				new String[] { String.valueOf(eventType.getSerial()), StorageUtils.getPid() });
	}

	/**
	 * Build a serial subquery for a "IN" statement
	 * @return
	 */
	public static String buildSerialSubquery() {
		return UserDatabase.queryJoinedValues("IndexFavorites", "serial", "pid", "active");
	}

	/**
	 * Return the serials of the favorites with the given active state
	 * @param active
	 * @return
	 */
	public static String getSerialsByActive(int active) {
		final Cursor cursor = getDatabase().query("IndexFavorites", new String[] { "serial" },
				"active=? AND pid = ?", new String[] { String.valueOf(active), StorageUtils.getPid() },
				null, null, null);
		final String serials = UserDatabase.joinFirstColumn(cursor);
		cursor.close();
		return serials;
	}

	/**
	 * Return a CursorLoader that returns the various favorite states
	 * @param context
	 * @param details_display_type
	 * @return
	 */
	public static SqlCursorLoader queryTieredEventTypes(final Context context,
			final String[] details_display_type, int numberOfTiers) {
		final ArrayList<String> serials = new ArrayList<String>(numberOfTiers);
		// Tier i + 1 holds the serials whose active value is i + 1. With 3 tiers, active values 1,
		// 2 and 3 are queried.
		for(int i=0; i < numberOfTiers; i++) {
			serials.add(getSerialsByActive(i + 1));
		}
		String[] serialStrArr = ArrayUtils.toStringArray(serials);
		return queryEventTypesTiered(context, buildSerialSubquery(), details_display_type,
				serialStrArr);
	}

	/**
	 * Query event types
	 * @param c
	 * @param serialSubquery
	 * @param display_names
	 * @return
	 */
	public static SqlCursorLoader queryEventTypes(Context c, String serialSubquery,
			String[] display_names) {
		final SqlStatement sql = new SqlStatement();

		// select
		sql.append("SELECT DISTINCT " + EventType.columns.toSql() + " FROM event_type");
		sql.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		sql.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

		// where
		sql.append(" WHERE event_type.serial IN (" + serialSubquery + ") ");

		// extra where
		if(display_names.length > 0) {
			// Joining {"a","b"} gives a'','b, which the surrounding quotes turn into IN ('a','b').
			final String formattedDetailsDisplayTypes = TextUtils.join("','", display_names);
			sql.append(" AND event_type.details_display_type IN ('" + formattedDetailsDisplayTypes
					+ "')");
		}

		// group by
		sql.append(" GROUP BY event_type.serial");

		// order
		sql.append(" ORDER BY event_type_event_type_category_links.group_name, event_type_category.sort_order, event_type_category.name, event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");
		return new SqlCursorLoader(c, sql);
	}

	/**
	 * Query the event types using tiers
	 * @param c
	 * @param serialSubquery
	 * @param detailsDisplayTypes
	 * @param tierSerials
	 * @return
	 */
	public static SqlCursorLoader queryEventTypesTiered(final Context c,
			final String serialSubquery, final String[] detailsDisplayTypes,
			final String[] tierSerials) {
		final SqlStatement sql = new SqlStatement();

		sql.append("SELECT DISTINCT " + EventType.columns.toSql());
		// add tiers
		for(int i=0; i < tierSerials.length; i++) {
			// Each tierN column is 1 when the serial is in that tier's list. Sorting it DESC puts
			// that tier's members first.
			sql.append(", event_type.serial IN (" + tierSerials[i] + ") tier" + (i + 1));
		}

		sql.append(" FROM event_type");
		sql.append(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
		sql.append(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");

		// where
		sql.append(" WHERE event_type.serial IN (" + serialSubquery + ") ");

		// extra where
		final String formattedDetailsDisplayTypes = TextUtils.join("','", detailsDisplayTypes);
		sql.append(" AND event_type.details_display_type IN ('" + formattedDetailsDisplayTypes
				+ "')");

		// group by
		sql.append(" GROUP BY event_type.serial");

		// order
		sql.append(" ORDER BY ");

		for(int i=0; i < tierSerials.length; i++) {
			// Every tier term ends with ", " because the fixed sort keys are always appended after
			// it.
			sql.append("tier" + (i + 1) + " DESC, ");
		}

		// use categories
		if(AppSettings.isCategoryGroupingEnabled()) {
			sql.append("event_type_event_type_category_links.group_name, ");
		}
		sql.append("event_type.sort_order, event_type.name_first COLLATE NOCASE, event_type.name_last COLLATE NOCASE");

		return new SqlCursorLoader(c, sql);
	}

	/**
	 * Return all events that are not synchronized
	 * @return
	 */
	public static Cursor getUnsynchronised() {
		// Cleared rows are also returned, with active 0, so removals are synced as well.
		return getDatabase().query("IndexFavorites", new String[] { "_id", "serial", "timestamp", "active" },
				"pid = ? AND synchronised=0", new String[] { StorageUtils.getPid() }, null, null,
				null);
	}

	/**
	 * Mark the following to synchronised
	 * @param ids
	 */
	public static void markSynchronised(final Collection<Integer> ids) {
		final ContentValues cv = new ContentValues();
		cv.put("synchronised", 1);
		getDatabase().update("IndexFavorites", cv,
				"_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
				new String[] { StorageUtils.getPid() });
	}

	/**
	 * Return all events that are not externally synchronized
	 * @return
	 */
	public static Cursor getUnsynchronisedExt() {
		return getDatabase()
				.query("IndexFavorites",
						new String[] { "_id", "serial", "timestamp", "active" },
						"pid = ? AND synchronised_ext=0", new String[] { StorageUtils.getPid() }, null,
						null, null);
	}
}
