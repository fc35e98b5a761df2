/*
 * Classifies DataObject instances by runtime type, maps table and class names to SQL aliases and
 * new entity objects, and picks one random serial from the open database for a DataObjectType.
 * Each random lookup orders by RANDOM() with LIMIT 1 and reads column 0 of the first row as text.
 * It returns "-1" when no row comes back and closes its cursor in finally.
 */
package com.selbero.azimov.util;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.model.DataObjectType;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventQueryBuilder;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.services.SyncUserPrefs;

/**
 * Helpful methods for working with DataObjects
 *
 */
public class EntityUtil {

	public static boolean isEvent(DataObject entity) {
		return entity instanceof com.selbero.azimov.model2.Event2;
	}

	public static boolean isEventType(DataObject entity) {
		return entity instanceof com.selbero.azimov.model2.EventType;
	}

	public static boolean isVenue(DataObject entity) {
		return entity instanceof com.selbero.azimov.model2.Venue;
	}

	public static boolean isAttendee(DataObject entity) {
		return entity instanceof com.selbero.azimov.model2.Attendee2;
	}

	/**
	 * A venue is returned as itself, and an event or event type yields a new Venue built from the
	 * id it references. An event type whose reference is 0 or less, any other type, and null all
	 * give null.
	 */
	public static Venue toVenue(DataObject entity) {
		Venue v = null;
		if(isVenue(entity)) {
			v = (Venue)entity;
		} else if(isEvent(entity)) {
			v = new Venue(((com.selbero.azimov.model2.Event2)entity).getVenueId());
		} else if(isEventType(entity)) {
			com.selbero.azimov.model2.EventType et = (com.selbero.azimov.model2.EventType)entity;
			long ref = et.getVenueRef();
			if(ref > 0) {
				v = new Venue(ref);
			}
		}
		return v;
	}

	public static boolean isLead(DataObject entity) {
		return entity instanceof com.selbero.azimov.data.favorites.Lead;
	}

	public static boolean isMeeting(DataObject entity) {
		return entity instanceof com.selbero.azimov.model2.MeetingObject;
	}

	/**
	 * return a sane alias for table name
	 */
	public static String getTableAlias(String table) {
		String alias = table;
		// Matching is case-insensitive, and a null table throws. Unmatched names come back
		// unchanged: "VENUE" gives "v", but "lead" stays "lead".
		switch(table.toLowerCase()) {
			case "event": case "schedule":
				alias = "e";
				break;
			case "index": case "event_type":
				alias = "et";
				break;
			case "venue":
				alias = "v";
				break;
			case "attendee":
				alias = "a";
		}
		return alias;
	}

	public static DataObject createEntity(String className, long serial) {
		DataObject o;
		// Unlike getTableAlias, this switch is case-sensitive: "Lead" is matched capitalized and
		// the other names lowercase, and "schedule" isn't accepted. Unknown names return null.
		switch( className ) {
			case "event":
				o = new Event2(serial);
				break;
			case "index":
			case "event_type":
				o = new com.selbero.azimov.model2.EventType(serial);
				break;
			case "venue":
				o = new Venue(serial);
				break;
			case "attendee":
				o = new Attendee2(serial);
				break;
			case "advertising_banners":
				// The serial is narrowed to int here, so values above Integer.MAX_VALUE wrap.
				o = new com.selbero.azimov.model2.AdBanner((int)serial);
				break;
			case "Lead":
				o = new com.selbero.azimov.data.favorites.Lead(serial);
				break;
			case "meeting":
				o = new com.selbero.azimov.model2.MeetingObject(serial);
				break;
			default:
				o = null;
		}
		return o;
	}

	public static String randomSerialFor(com.selbero.azimov.model.DataObjectType type) {
		String rand;
		switch(type) {
		case EVENT:
			rand = randomEventSerial();
			break;
		case ATTENDEE:
			rand = randomAttendeeSerial();
			break;
		default:
			rand = randomSerialOfType(type);
		}
		return rand;
	}

	/*
	 * serial query methods
	 */

	/**
	 * Random serial of an event
	 */
	private static String randomEventSerial() {
		String serial = "-1";
		// "LIMIT 1" is carried inside the order-by text, so a single random event row matching
		// setShowWhatsOn(true) is selected.
		SqlStatement rand = new EventQueryBuilder().setShowWhatsOn(true).setOrderBy("RANDOM() LIMIT 1").buildQuery();
		Cursor rawCursor = Database.getOpenDatabase().runQuery(rand);
		try {
			if(rawCursor!=null && rawCursor.moveToNext()) {
				serial = rawCursor.getString(0);
			}
		} finally {
			if(rawCursor!=null) {
				rawCursor.close();
			}
		}
		return serial;
	}

	/**
	 * Random serial of an attendee
	 */
	private static String randomAttendeeSerial() {
		String serial = "-1";

		SqlStatement serialSQL = new SqlStatement();
		// DISTINCT is needed because the permission joins can repeat an attendee once per linked
		// permission.
		serialSQL.append("SELECT DISTINCT a.serial AS _id FROM attendees.attendee a ");
		boolean filterByPermission = com.selbero.azimov.model2.Attendee2.isPermissionFilteringEnabled();
		if (filterByPermission) {
			// The LEFT JOINs keep attendees with no permission link; for them p.permission is
			// NULL, which the OR added below admits.
			serialSQL.append(" LEFT JOIN attendees.attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN attendees.permission AS p ON p.serial = apl.permission");
		}

		serialSQL.append(" WHERE a.active = 1");
		serialSQL.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

		// Only attendees with one of the user's permissions, or with no permission
		if (filterByPermission) {
			// The user's permissions are joined into a quoted list: permissions A and B give IN
			// ('A','B'), and an empty list gives IN ('').
			serialSQL.append(" AND (p.permission IN ('" + TextUtils.join("','", SyncUserPrefs.getUserPermissions())
					+ "') OR p.permission IS NULL)");
		}

		serialSQL.append(" ORDER BY RANDOM() LIMIT 1");

		Cursor rawCursor = Database.getOpenDatabase().runQuery(serialSQL);
		try {
			if(rawCursor!=null && rawCursor.moveToNext()) {
				serial = rawCursor.getString(0);
			}
		} finally {
			if(rawCursor!=null) {
				rawCursor.close();
			}
		}
		return serial;
	}

	/**
	 * Random serial of any type
	 */
	private static String randomSerialOfType(DataObjectType type) {
		String serial = "-1";
		StringBuilder preparedStmt = new StringBuilder();
		preparedStmt.append("SELECT serial FROM ");
		// The enum constant's name is used verbatim as the table name, so a constant VENUE queries
		// a table VENUE. The text goes through rawQuery rather than a SqlStatement.
		preparedStmt.append(type.name());
		preparedStmt.append(" ORDER BY RANDOM() LIMIT 1");

		Cursor rawCursor = Database.getOpenDatabase().rawQuery(preparedStmt.toString());
		try {
			if(rawCursor!=null && rawCursor.moveToNext()) {
				serial = rawCursor.getString(0);
			}
		} finally {
			if(rawCursor!=null) {
				rawCursor.close();
			}
		}
		return serial;
	}
}
