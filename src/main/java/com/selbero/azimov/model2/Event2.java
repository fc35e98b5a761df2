/*
 * Maps one row of the event table to a lazily loaded object and builds the SQL cursor loaders for
 * event lists, child events, sponsors, ticket offers and linked event types. loadFields fills the
 * fields from one row of a static hydrator query, and the instance getters call ensureLoaded
 * before reading them; some getters run a second query when the loaded value is empty or zero.
 * Static helpers format start/stop ranges across the current and default time zones and pick the
 * "current" row of an event cursor. The list loaders share one cached column projection that stays
 * built until clearProjectionCache is called. Favorites go out as ReminderEvent posts through
 * CoreBridge, and the nested ReminderOptions adapts an event to DatabaseProvider for reminder and
 * calendar screens, delegating to EventFavoriteStore.
 */
package com.selbero.azimov.model2;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.bridge.CoreBridge;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.model.FavoriteState;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.data.favorites.ReminderEvent;
import com.selbero.azimov.interfaces.DatabaseProvider;
import com.selbero.azimov.services.AlarmReceiver;
import com.selbero.azimov.util.AlarmIntents;
import com.selbero.azimov.util.ColumnProjection;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ReminderBinder;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

/**
 * An Event object.
 */
public class Event2 extends QuickPlay implements Serializable {

	/**
	 * The state of an event.
	 */
	public static enum Period {
		PAST, NOW, FUTURE;
	}

	/** The list of columns that are mapped to this type */
	protected static final ColumnProjection BASE_COLUMNS = new ColumnProjection("event.serial _id", "event.name",
			"event.time_start", "event.time_stop", "event.show_whatson", "event.picture_url", "event.subtitle",
			"event.time_display", "event.access_restriction", "event.access_effect", "event.registration_requirement",
			"event.original_serial", "event.display_style", "event.tickets_url", "event.name_index", "venue.serial",
			"venue.address_street", "venue.name", "venue.gps_lat", "venue.gps_long", "venue.picture_url",
			"main_parent.name");

	/**
	 * Built by the first getProjection call from BASE_COLUMNS plus the columns that settings and
	 * schema allow; a later change of those settings is not seen until clearProjectionCache sets
	 * this back to null.
	 */
	private static ColumnProjection projectionCache = null;
	/**
	 * True only when show_whatson (hydrator column 7) is exactly 1.
	 */
	private boolean showWhatsOn;
	private boolean registrationRequired;
	/**
	 * Parsed from access_effect (column 9) with 0 as the fallback, and returned as the priority by
	 * getPriority.
	 */
	private int accessEffect;
	/**
	 * Raw group_event text; when it is non-empty, buildListQuery also returns every event carrying
	 * the same value.
	 */
	private String groupEvent;
	/**
	 * Holds the details_display_type column (hydrator index 14), not a subtitle;
	 * getDetailsDisplayType returns it.
	 */
	private String subtitle = "";
	/**
	 * Package-private, so overlaps reads another instance's dates directly without loading it
	 * first; an event that has not been loaded therefore counts as having no dates.
	 */
	Date startDate;
	Date stopDate;
	/**
	 * Zero means not yet known, and getEventTypeId then falls back to the event_event_type_links
	 * table.
	 */
	int eventTypeId;
	int venueId;
	int displayStyle;
	/**
	 * Filled on the first getCategorySerials call and reused afterwards, even when that first read
	 * failed part way.
	 */
	private List<String> categorySerials;
	/**
	 * Static and shared by every Event2, so the hydrator SQL is built once per process by
	 * prepareHydrator.
	 */
	private static DataObject.CursorQuery hydrator;

	public Event2(long serial) {
		super(serial, "event");
	}

	/**
	 * originalSerial is set by the hydrator (column 13), so the row must be loaded before it is
	 * read.
	 */
	@Override
	public String getOriginalSerial() {
		ensureLoaded();
		return originalSerial;
	}

	/**
	 * Compare the start and stop dates of this Event with another
	 * 
	 * @param other
	 *            The other {@link Event2}
	 * @return true if one of the compared conditions holds
	 */
	public boolean overlaps(Event2 other) {
		// Both dates on both events are required; a missing one gives false rather than an
		// exception.
		if (other.startDate == null || other.stopDate == null) {
			// No Date available for the 'other' Event
			return false;
		}

		if (startDate == null || stopDate == null) {
			// No Date available for this Event
			return false;
		}

		// The first test covers the other event starting inside this one, the second covers this
		// one starting inside the other. Example: this runs 10:00–12:00 and the other 9:00–10:00;
		// the second test holds (9:00 ≤ 10:00 and 10:00 ≤ 10:00), so touching endpoints count as
		// overlap.
		boolean overlaps = false;

		// Other start is not before this start and not after this stop
		overlaps |= isNotBefore(this.startDate, other.startDate) && isNotAfter(other.startDate, this.stopDate);

		// Other start is not after this start and other stop is not before this start
		overlaps |= isNotAfter(other.startDate, this.startDate) && isNotBefore(this.startDate, other.stopDate);

		return overlaps;
	}

	/**
	 * Test whether right is after or equal to left.
	 * 
	 * @param left
	 *            The left Date
	 * @param right
	 *            The right Date
	 * @return true if right >= left
	 */
	private boolean isNotBefore(Date left, Date right) {
		// Date.equals compares millisecond values, so equal instants count as not before.
		return right.after(left) || right.equals(left);
	}

	/**
	 * Test for before or equal to.
	 * 
	 * @param left
	 *            The left Date
	 * @param right
	 *            The right Date
	 * @return true if left <= right
	 */
	private boolean isNotAfter(Date left, Date right) {
		return left.before(right) || left.equals(right);
	}

	/**
	 * The column order of this SELECT must match the indexes readRow reads; adding or moving a
	 * column means renumbering every getter there.
	 */
	private void prepareHydrator() {
		if (hydrator != null) {
			return;
		}

		// Index map: 0 name, 1 time_start, 2 time_stop, 3 event_type, 4 venue, 5 picture_url, 6
		// display_style, 7 show_whatson, 8 favoritable, 9 access_effect, 10
		// registration_requirement, 11 group_event, 12 picture_big_url, 13 original_serial, 14
		// details_display_type. The event_type join adds no selected columns here.
		String query = "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, e.picture_url, e.display_style, "
				+ "e.show_whatson," + DbHelper.aliasColumn("event", "favoritable", "1", "e.favoritable") + ", "
				+ DbHelper.aliasColumn("event", "access_effect", "0", "e.access_effect") + ", e.registration_requirement, "
				+ "e.group_event, e.picture_big_url, e.original_serial, e.details_display_type"
				+ " FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial " + "WHERE e.serial = ?1";

		hydrator = new DataObject.CursorQuery(query) {
			@Override
			protected String describe(DataObject o) {
				return "hydrate( " + o.getSerial() + " )";
			}

			@Override
			protected void readRow(DataObject object, Cursor c) throws SQLException {
				// Writes directly into the instance passed to load; the cast holds because only
				// loadFields on an Event2 uses this hydrator.
				Event2 e = (Event2) object;
				e.name = DbHelper.getStringOrDefault(c, 0, null);
				e.startDate = DbHelper.getDate(c, 1);
				e.stopDate = DbHelper.getDate(c, 2);
				e.eventTypeId = c.getInt(3);
				e.venueId = c.getInt(4);
				e.pictureUrl = DbHelper.getStringOrDefault(c, 5, null);
				e.displayStyle = c.getInt(6);
				e.showWhatsOn = c.getInt(7) == 1;

				// The event is disabled only when column 8 is the exact text "0"; null or any
				// other value leaves it enabled.
				e.enabled = !TextUtils.equals(c.getString(8), "0");

				e.accessEffect = Hashing.parseInt(c.getString(9), 0);

				e.registrationRequired = c.getInt(10) == 1;
				e.groupEvent = c.getString(11);
				e.pictureBigUrl = c.getString(12);
				e.originalSerial = c.getString(13);
				// details_display_type lands in subtitle, read with "" as the default argument.
				e.subtitle = DbHelper.getStringOrDefault(c, 14, "");

				close();
			}
		};
	}

	@Override
	public void reload() {
		// With the hierarchy setting off, the event type serial is looked up first; when
		// EventType.isSameType reports that it differs from this serial, that EventType is
		// reloaded instead and this event is not reloaded at all.
		if (!AppSettings.isHierarchyEnabled()) {
			// getEventTypeIdFor builds a fresh Event2, so this step runs the hydrator for the same
			// serial once more.
			long eventTypeSerial = getEventTypeIdFor(this.serial);
			if (!EventType.isSameType(this.serial, eventTypeSerial)) {
				EventType type = new EventType(eventTypeSerial);
				type.reload();
				return;
			}
		}
		super.reload();
	}

	@Override
	protected void loadFields() {
		// Building the hydrator lazily here lets every instance reuse one query object.
		prepareHydrator();
		hydrator.load(this);
	}

	/**
	 * Get the type of display to use
	 * 
	 * @return The display style
	 */
	public int getDisplayStyle() {
		ensureLoaded();
		return displayStyle;
	}

	/**
	 * Returns the child events of this event through event_event_links, with the same joins the
	 * shared projection refers to (venue, main_parent and, when enabled, the main category
	 * aliases). Rows that Allowed marks invisible are left out; rows with no Allowed entry are
	 * kept.
	 */
	public SqlCursorLoader getChildEventsLoader(Context context) {

		SqlStatement datasetQuery = new SqlStatement();
		// The Allowed table is checked on every call, so both the extra selected column and the
		// filter follow the current schema.
		final boolean allowedField = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");
		final String allowedSelect = (allowedField ? ", allowed" : "");

		datasetQuery.append("SELECT DISTINCT " + getProjection().toSql() + allowedSelect + " FROM event");
		datasetQuery.append(" JOIN event_event_links ON event_event_links.event_child = event.serial");
		// These joins must exist whenever getProjection added the GROUP_CONCAT over
		// main_event_category, because that column names these aliases. With LEFT, events without
		// a coloured category are kept; with an inner join they drop out.
		if (AppSettings.isMainCategoryEnabled()) {
			if (AppSettings.isLeftJoinMain()) {
				datasetQuery.append(" LEFT");
			}
			datasetQuery
					.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (AppSettings.isLeftJoinMain()) {
				datasetQuery.append(" LEFT");
			}
			datasetQuery
					.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
		}
		datasetQuery.append(" LEFT JOIN venue ON event.venue = venue.serial");
		datasetQuery.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
		if (allowedField) {
			datasetQuery.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}
		datasetQuery.append(" WHERE event_event_links.event_parent = ?");
		datasetQuery.addArg(Long.toString(getSerial()));
		if (allowedField) {
			// The joined text reads " AND (allowed != <invisible value> OR allowed IS NULL)".
			datasetQuery.append(TextUtils.join(" ", new String[] { " AND",
					"(allowed != " + AvailabilityFlag.invisible.getColumnValue(), "OR allowed IS NULL" }) + ")");
		}
		// GROUP BY collapses the duplicate rows that the category join produces per event and
		// gives the GROUP_CONCAT its groups.
		datasetQuery.append(" GROUP BY event.serial");
		datasetQuery.append(" ORDER BY event.time_start" + " , event.sort_order");

		return new SqlCursorLoader(context, datasetQuery);
	}

	public SqlCursorLoader getSponsorsLoader(Context context) {
		// ?1 is bound to this event's serial; DISTINCT keeps one row per sponsor even when it is
		// linked more than once.
		return new SqlCursorLoader(context, Database.getOpenDatabase().getDatabase(),
				"SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url  "
						+ "FROM sponsor_event_links as link " + "JOIN sponsor ON link.sponsor = sponsor.serial "
						+ " WHERE link.event = ?1",
				new String[] { String.valueOf(getSerial()) });
	}

	@Override
	public String getName() {
		ensureLoaded();
		// A null name from the row falls back to the event type's name, which is then stored in
		// name, so later calls skip the lookup.
		if (name == null) {
			EventType eventType = new EventType(getEventTypeId());
			name = eventType.getName();
			return name;
		} else {
			return name;
		}
	}

	public String getHashtag() {
		return getStringOrDefault("hashtag", "");
	}

	public String getTimeDisplay() {
		// The column check runs on each call, so schemas without time_display give "" instead of
		// failing.
		if (!DbHelper.fieldExists(Database.getOpenDatabase(), "event", "time_display")) {
			return "";
		}
		return getStringOrDefault("time_display", "");
	}

	@Override
	public int getPriority() {
		ensureLoaded();
		return accessEffect;
	}

	public Date getStartDate() {
		ensureLoaded();
		return startDate;
	}

	public String getDateTimeText() {
		// Passing null as raw text forces the start/stop formatting path.
		return formatDateRange(getStartDate(), getStopDate(), null);
	}

	public static String formatDateRange(Date startDate, Date endDate, String rawText) {
		// The start gets the full date-time format and the end only the time format, both in the
		// current zone.
		return formatDateRangeWith(startDate, endDate, DateUtil.datetimeFormatFor(DateUtil.currentZone()),
				DateUtil.timeFormat(DateUtil.currentZone()), rawText);
	}

	public static String formatRawDate(String esStartDate, String esStopDate, String rawText) {
		// A null string stays a null Date, which later yields the no_time text when it is the
		// start.
		Date startDate = esStartDate != null ? DateUtil.parseDatetime(esStartDate) : null;
		Date stopDate = esStopDate != null ? DateUtil.parseDatetime(esStopDate) : null;
		return formatDateRange(startDate, stopDate, rawText);
	}

	public static String formatTimeRange(Date startDate, Date endDate, String rawText) {
		// The same time-only format is used for both ends, so no day appears in the result.
		SimpleDateFormat timeFormat = DateUtil.timeFormat(DateUtil.currentZone());
		return formatDateRangeWith(startDate, endDate, timeFormat, timeFormat, rawText);
	}

	public static String formatDateRangeWith(Date startDate, Date endDate, SimpleDateFormat startFormat,
			SimpleDateFormat endFormat, String rawText) {
		// Non-empty raw text is returned as is and every date argument is ignored.
		if (!TextUtils.isEmpty(rawText)) {
			// Return the raw text...
			return rawText;
		}

		String text = "";
		if (startDate != null) {
			// When end dates are turned off in settings, the end is dropped before anything is
			// formatted.
			endDate = AppSettings.isEndDateEnabled() ? endDate : null;
			text = startFormat.format(startDate);
			if (endDate != null) {
				text += ("" + endFormat.format(endDate));
			}
			TimeZone currentZone = DateUtil.currentZone();
			// The start is formatted in the current and in the default zone; only when the two
			// strings differ is zone information appended.
			String eventDayInZone = DateUtil.datetimeFormatFor(currentZone).format(startDate);
			TimeZone defaultZone = DateUtil.defaultZone();
			String eventDayInDefaultZone = DateUtil.datetimeFormatFor(defaultZone).format(startDate);

			if (!eventDayInDefaultZone.equals(eventDayInZone)) {
				// With local zone display on, the text gains a parenthesised part: the zone
				// difference, the start (and end, if kept) in the default zone, and the current
				// zone abbreviation. Otherwise only the local abbreviation is added unless hiding
				// it is set.
				if (AppSettings.isShowLocalTimeZone()) {
					String rawStartTimeDefaultZone = DateUtil.timeFormat(defaultZone).format(startDate);
					text += " (" + DateUtil.formatTimeZoneDiff(startDate, currentZone, defaultZone);
					text += rawStartTimeDefaultZone;
					if (endDate != null) {
						String rawEndTimeDefaultZone = DateUtil.timeFormat(defaultZone).format(endDate);
						text += ("" + rawEndTimeDefaultZone);
					}

					text += " " + DateUtil.zoneAbbrevNow() + ")";
				} else if (!AppSettings.isHideZoneAbbrev()) {
					text += " " + DateUtil.localZoneAbbrevNow();
				}
			}

			if (AppSettings.isHideZeroMinutes()) {
				// Every ":00" is removed, wherever it appears; for example "10:00" becomes "10".
				text = text.replaceAll(":00", "");
			}
		} else {
			// A missing start always yields the no_time resource text, whatever the end is.
			text = Controller.getContext().getString(R.string.no_time);
		}

		return text;
	}

	public Date getStopDate() {
		ensureLoaded();
		return stopDate;
	}

	public long getDurationMillis() {
		// Example: 10:00 to 11:30 gives 5,400,000. The result is -1 when either date is missing.
		Date stop = this.getStopDate();
		Date start = this.getStartDate();
		if (stop != null && start != null) {
			return stop.getTime() - start.getTime();
		} else {
			return -1;
		}
	}

	public int getEventTypeId() {
		ensureLoaded();
		// Zero from the hydrator triggers a lookup in event_event_type_links; when that also finds
		// nothing, 0 is kept and the lookup repeats on the next call.
		if (eventTypeId == 0) {
			eventTypeId = queryIntValue(
					"SELECT event_type FROM event_event_type_links WHERE event=" + Long.toString(getSerial()), 0);
		}
		return eventTypeId;
	}

	public static long getEventTypeIdFor(long serial) {
		// A temporary Event2 is built only to read this value, which loads the full row.
		Event2 ev = new Event2(serial);
		return ev.getEventTypeId();
	}

	public long getVenueId() {
		ensureLoaded();
		return venueId;
	}

	/**
	 * The name of the event's venue, or null when the venue has no row.
	 */
	public String getVenueName() {
		return new Venue(getVenueId()).getName();
	}

	/**
	 * True when any child event of this event (event_event_links) is an active favorite.
	 */
	public boolean hasFavoritedSubevent() {
		Cursor c = null;
		try {
			// Each child serial is checked in turn and the loop stops at the first favorite; any
			// error is logged and the result is false. The cursor is closed in every case.
			c = Database.getOpenDatabase().rawQueryWithArgs(
					"SELECT event_child FROM event_event_links WHERE event_parent = ?",
					new String[] { Long.toString(getSerial()) });
			while (c != null && c.moveToNext()) {
				if (EventFavoriteStore.isEventFavorite(c.getLong(0))) {
					return true;
				}
			}
		} catch (Throwable t) {
			Logger.error("Event", "hasFavoritedSubevent", t);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	@Override
	public boolean isFeatured() {
		// Reads the favorites store, not the loaded row, so no loading is needed.
		return EventFavoriteStore.isEventFavorite(this.serial);
	}

	@Override
	public void addToFavorites(Context context) {
		// Posts a ReminderEvent stamped with the current time; the third argument is 1 here and 0
		// in removeFromFavorites, and the two methods are otherwise the same.
		ReminderEvent event = new ReminderEvent(new Date(), this, 1);
		CoreBridge bridge = new CoreBridge();
		bridge.post(event, 0, null);
	}

	@Override
	public void removeFromFavorites(Context context) {
		ReminderEvent event = new ReminderEvent(new Date(), this, 0);
		CoreBridge bridge = new CoreBridge();
		bridge.post(event, 0, null);
	}

	@Override
	public int advanceFavorite(Context context, int current) {
		// The store computes the next favorite state from the current one.
		return EventFavoriteStore.advanceFavoriteState(this, current);
	}

	@Override
	public String getPictureBigUrl() {
		// This getter does not call ensureLoaded; when the field is empty, the event type's
		// picture_big_url is fetched and cached in the field.
		if (TextUtils.isEmpty(pictureBigUrl)) {
			pictureBigUrl = getSettingWithDefault("SELECT et.picture_big_url "
					+ " FROM event AS e LEFT JOIN event_type AS et ON e.event_type = et.serial " + "WHERE e.serial = "
					+ Long.toString(getSerial()), null);
		}
		return pictureBigUrl;
	}

	/**
	 * Base columns come first, so their positions stay fixed whatever optional columns follow;
	 * indexOfCurrentEvent relies on that. The GROUP_CONCAT column needs both the main category
	 * joins and GROUP BY event.serial, which every loader using this projection adds under the
	 * same setting. Example: media links on, main category off and none of the three optional
	 * fields present gives BASE_COLUMNS plus video_link and music_link.
	 */
	public static ColumnProjection getProjection() {
		if (projectionCache == null) {
			ColumnProjection projection = new ColumnProjection(BASE_COLUMNS.toColumnList());
			if (AppSettings.isMediaLinksEnabled()) {
				projection.add("(" + buildExtensionSelect("videos", "event.serial", "event") + ") AS video_link");
				projection.add("(" + buildExtensionSelect("music", "event.serial", "event") + ") AS music_link");
			}
			if (AppSettings.isMainCategoryEnabled()) {
				projection.add("GROUP_CONCAT(main_event_category.background_color, ',') "
						+ "main_event_category__background_color");
			}
			// Each optional column is added only when DbHelper.fieldExists reports it, so older
			// schemas still get a valid SELECT.
			if (DbHelper.fieldExists("event", "event.top_right_image_url")) {
				projection.add("event.top_right_image_url");
			}
			if (DbHelper.fieldExists("event", "event.left_image_url")) {
				projection.add("event.left_image_url");
			}
			if (DbHelper.fieldExists("event", "event.is_tba")) {
				projection.add("event.is_tba");
			}
			projectionCache = projection;
		}
		return projectionCache;
	}

	/**
	 * Load the Cursor for the Event ticket offers.
	 *
	 * @param c
	 *            The Context for this
	 * @return The loader for the ticket rows
	 */
	public androidx.loader.content.Loader<Cursor> getTicketsLoader(Context c) {
		SqlStatement query = new SqlStatement();
		// Returns this event and every event sharing its group_event that has a price or a ticket
		// URL. ?1 appears twice and both uses bind to the single argument added below.
		query.append("SELECT event.serial as _id,event.price as price, event.tickets_url as ticket_url,"
				+ "event.time_start as date,venue.name as venue " + " FROM event "
				+ " LEFT JOIN venue ON event.venue = venue.serial WHERE (event.serial = ?1 "
				+ " OR group_event = (SELECT group_event from event WHERE event.serial = ?1)) "
				+ " AND (event.price <> '' OR event.tickets_url <> '')  " + " ORDER BY time_start");
		query.addArg("" + getSerial());
		return new SqlCursorLoader(c, query);
	}

	/** Clear the projection cache */
	public static void clearProjectionCache() {
		// The next getProjection call rebuilds the projection from the current settings and
		// schema.
		projectionCache = null;
	}

	/**
	 * Query the category serials linked to this event
	 */
	public Cursor getCategoriesCursor() {
		// The caller owns the returned cursor and must close it; null comes back when the query
		// throws.
		try {
			String query = "SELECT DISTINCT event_category as _id FROM event_event_category_links " + "where event = ?1";
			return Database.getOpenDatabase().rawQueryWithArgs(query, new String[] { String.valueOf(getSerial()) });
		} catch (Throwable t) {
			Logger.error("Event.categories()", t.toString());
			return null;
		}
	}

	public String getRelatedEvents() {
		return getText("related_events");
	}

	public static ColumnProjection getEventTypeProjection() {
		// Built fresh on each call; the entity_name alias it adds is used by the ORDER BY in
		// buildEventTypeQuery.
		ColumnProjection projection = new ColumnProjection(EventType.getColumns().toColumnList());
		projection.add("entity.name entity_name");
		return projection;
	}

	public SqlCursorLoader getChildrenLoader(Context context) {
		return buildChildrenLoader(context, false);
	}

	private static String joinQuoted(String[] array) {
		// Null and empty entries are skipped, the rest are single-quoted and comma-separated;
		// ["a", "", "b"] gives "'a', 'b'" and a null array gives "".
		StringBuilder sb = new StringBuilder();
		if (array != null) {
			for (String s : array) {
				if (s != null && s.length() > 0) {
					if (sb.length() > 0) {
						sb.append(", ");
					}
					sb.append("'").append(s).append("'");
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Selects the event types linked to this event, with entity and category joins used for
	 * ordering. The details display filter takes precedence, and the entity name filter applies
	 * only when it is empty; neither applies unless applyDisplayFilters is true.
	 */
	public SqlStatement buildEventTypeQuery(boolean applyDisplayFilters) {
		SqlStatement query = new SqlStatement();

		query.append("SELECT DISTINCT " + Event2.getEventTypeProjection().toSql() + " FROM event_type");
		query.append(" JOIN event_event_type_links ON event_type.serial=event_event_type_links.event_type");
		query.append(" LEFT JOIN entity ON event_event_type_links.entity_ref=entity.serial "
				+ "AND event_event_type_links.event_type=event_type.serial");
		query.append(
				" LEFT JOIN event_type_event_type_category_links " + "ON event_type.serial=event_type_event_type_category_links.event_type");
		query.append(" LEFT JOIN event_type_category "
				+ "ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
		query.append(" WHERE event_event_type_links.event = ? ");
		if (applyDisplayFilters) {
			String filter = AppSettings.getDetailsDisplayFilter();
			// A filter of "a,b" yields IN ('a', 'b'). A filter of only "," splits to an empty
			// array, so the entity filter is used instead.
			String[] filterTypes = TextUtils.isEmpty(filter) ? null : filter.split(",");
			if (filterTypes != null && filterTypes.length != 0) {
				query.append(" AND event_type.details_display_type IN (" + joinQuoted(filterTypes) + ") ");
			} else {
				String entityFilter = AppSettings.getEntityNameFilter();
				String[] filterEntities = TextUtils.isEmpty(entityFilter) ? null : entityFilter.split(",");
				if (filterEntities != null && filterEntities.length != 0) {
					query.append(" AND entity.name IN (" + joinQuoted(filterEntities) + ") ");
				}
			}
		}
		query.append(" GROUP BY event_type.serial");
		query.append(" ORDER BY event_type_category.sort_order,"
				+ " event_type_event_type_category_links.group_name, entity.sort_order, entity_name,"
				+ " event_type.sort_order, event_type.name_index COLLATE NOCASE, " + "event_type.name COLLATE NOCASE");

		// The single ? in the WHERE clause is bound here, after all text is appended.
		query.addArg(Long.toString(getSerial()));

		return query;
	}

	public SqlCursorLoader buildChildrenLoader(Context context, boolean applyDisplayFilters) {
		return new SqlCursorLoader(context, buildEventTypeQuery(applyDisplayFilters));
	}

	/**
	 * Find a Serial matching the given original serial
	 * 
	 * @param originalSerial
	 *            The original Serial to find
	 * @return The matching Serial
	 */
	public static long findSerial(String originalSerial) {
		// Returns whatever DataObject.lookupSerialByOriginal gives for the event table.
		return DataObject.lookupSerialByOriginal("event", originalSerial);
	}

	/**
	 * Find an Original Serial matching the given Serial
	 * 
	 * @param serial
	 *            The Serial to find
	 * @return The matching Original Serial
	 */
	public static String findOriginalSerial(long serial) {
		// The serial is placed into the SQL as a quoted literal; null comes back when no row
		// matches.
		String query = "SELECT original_serial FROM event WHERE serial = '" + serial + "'";
		return getSettingValue(query, null);
	}

	@Override
	public String getDetailsDisplayType() {
		ensureLoaded();
		// Returns the details_display_type value that the hydrator stored in subtitle.
		return subtitle;
	}

	public String getGroupEvent() {
		ensureLoaded();
		return groupEvent;
	}

	/** Build the list loader */
	public SqlCursorLoader getListLoader(Context context) {
		return new SqlCursorLoader(context, buildListQuery(context));
	}

	/**
	 * Matches this event plus, when group_event is non-empty, every event in that group. The
	 * parentheses keep the OR from escaping the Allowed filter; arguments bind in order, serial
	 * first and group value second.
	 */
	private SqlStatement buildListQuery(Context context) {
		SqlStatement datasetQuery = new SqlStatement();

		final boolean allowedField = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");
		final String allowedSelect = (allowedField ? ", allowed" : "");

		datasetQuery.append("SELECT DISTINCT " + getProjection().toSql() + allowedSelect + " FROM event");
		if (allowedField) {
			datasetQuery.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}
		datasetQuery.append(" LEFT JOIN venue ON event.venue = venue.serial");
		datasetQuery.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

		if (AppSettings.isMainCategoryEnabled()) {
			if (AppSettings.isLeftJoinMain()) {
				datasetQuery.append(" LEFT");
			}
			datasetQuery
					.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (AppSettings.isLeftJoinMain()) {
				datasetQuery.append(" LEFT");
			}
			datasetQuery
					.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
		}

		datasetQuery.append(" WHERE (event.serial = ?");
		datasetQuery.addArg(Long.toString(getSerial()));
		String groupEvent = getGroupEvent();
		if (!TextUtils.isEmpty(groupEvent)) {
			datasetQuery.append(" OR event.group_event = ?");
			datasetQuery.addArg(groupEvent);
		}
		datasetQuery.append(")");
		if (allowedField) {
			datasetQuery.append(TextUtils.join(" ", new String[] { " AND",
					"(allowed != " + AvailabilityFlag.invisible.getColumnValue(), "OR allowed IS NULL" }) + ")");
		}
		datasetQuery.append(" GROUP BY event.serial");
		datasetQuery.append(" ORDER BY event.time_start");
		return datasetQuery;
	}

	@Override
	protected String parseMatch(Context context, String displayString, Map<String, String> matchingValues, String match,
			String placeholder, boolean matchingCases) {
		// Only this placeholder is handled here; it becomes the relative start label followed by
		// the start time. Every other placeholder goes to the base class.
		if (placeholder.equals("start_time_and_date_display")) {
			return displayString.replace(match, formatRelativeStart());
		} else {
			return super.parseMatch(context, displayString, matchingValues, match, placeholder, matchingCases);
		}
	}

	@Override
	protected String parseEventMatch(String displayString, Map<String, String> matchingValues, String match,
			String placeholder, String table, String field, boolean matchingCases) {
		// venue.* placeholders are read from the event's Venue row; when matchingCases is set the
		// value is UTF-8 URL-encoded, and on an encoding error the unencoded value is used.
		if (table.equals("venue")) {
			// This field belongs to the venue rather than the event
			long venueId = getVenueId();
			Venue venue = new Venue(venueId);
			String venueField = venue.getText(field);
			if (matchingCases) {
				try {
					venueField = URLEncoder.encode(venueField, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					Logger.error("Event", "parseMatch", e);
				}
			}
			displayString = displayString.replace(match, venueField);
		} else {
			return super.parseEventMatch(displayString, matchingValues, match, placeholder, table, field,
					matchingCases);
		}
		return displayString;
	}

	private String formatRelativeStart() {
		// dayEndsHour is the hour that splits one calendar day from the next in the labels below.
		int dayEndsHour = DateUtil.getCalendarSetting();

		Calendar now = Calendar.getInstance(DateUtil.currentZone());
		int currentHour = now.get(Calendar.HOUR_OF_DAY);
		// Day keys are year*1000 + day of year; for year Y, day 45 gives Y*1000+45. Day of year
		// never reaches 1000, so keys are unique and compare in date order.
		int currentDay = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);

		// The calendar is set from the instant and then moved to the current zone, so the hour and
		// day fields are read in that zone. startDate must be non-null and is read without loading
		// the row.
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		start.setTime(this.startDate);
		start.setTimeZone(DateUtil.currentZone());

		int sessionHour = start.get(Calendar.HOUR_OF_DAY);
		int sessionDay = start.get(Calendar.YEAR) * 1000 + start.get(Calendar.DAY_OF_YEAR);

		Calendar tomorrow = Calendar.getInstance(DateUtil.currentZone());
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		int tomorrowDay = tomorrow.get(Calendar.YEAR) * 1000 + tomorrow.get(Calendar.DAY_OF_YEAR);

		Calendar yesterday = Calendar.getInstance(DateUtil.currentZone());
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		int yesterdayDay = yesterday.get(Calendar.YEAR) * 1000 + yesterday.get(Calendar.DAY_OF_YEAR);

		String yourString = "";
		int returnString = -1;

		// Same day: the same hour gives now; a session before dayEndsHour seen after it gives
		// last_night (day ends at 4, session 2:00, now 10:00); hours after 17 give tonight; a now
		// before dayEndsHour gives coming_up_today; otherwise today.
		if (currentDay == sessionDay) {
			if (sessionHour == currentHour) {
				returnString = R.string.now;
			} else if (sessionHour < dayEndsHour && currentHour > dayEndsHour) {
				returnString = R.string.last_night;
			} else if (sessionHour > 17) {
				returnString = R.string.tonight;
			} else if (currentHour < dayEndsHour) {
				returnString = R.string.coming_up_today;
			} else {
				returnString = R.string.today;
			}
		} else if (sessionDay == tomorrowDay) {
			// A session after midnight but before dayEndsHour, seen at or after dayEndsHour today,
			// is still labelled tonight; for example, with the day ending at 4, a session tomorrow
			// at 1:00 seen at 22:00 today.
			if (sessionHour < dayEndsHour && currentHour >= dayEndsHour) {
				returnString = R.string.tonight;
			} else if (sessionHour > 17) {
				returnString = R.string.tomorrow_night;
			} else {
				returnString = R.string.tomorrow;
			}
		} else if (sessionDay == yesterdayDay) {
			// Yesterday's session after dayEndsHour, seen before dayEndsHour today, is
			// earlier_today; otherwise any session at or after dayEndsHour is yesterday, and the
			// rest fall through to formatted text.
			if (sessionHour > dayEndsHour && currentHour < dayEndsHour) {
				returnString = R.string.earlier_today;
			} else if (sessionHour >= dayEndsHour) {
				returnString = R.string.yesterday;
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
				yourString = sdf.format(start.getTime());
			}

		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("", Locale.getDefault());
			yourString = sdf.format(start.getTime());
		}

		if (returnString != -1) {
			// A chosen label replaces any formatted text, and the start time is then appended in
			// both cases.
			yourString = Controller.getAppContext().getString(returnString);
		}

		SimpleDateFormat startFormat = new SimpleDateFormat("", Locale.getDefault());
		startFormat.setTimeZone(DateUtil.currentZone());

		yourString = yourString + " " + startFormat.format(start.getTime());

		return yourString;
	}

	public static boolean hasSpeakers(String speakerQuery, long eventId) {
		boolean hasSpeakers = false;
		try {
			// The query must take one argument, bound to eventId, and return a count in its first
			// column; true only when that count is above zero. Errors are logged and give false.
			Cursor cursor = Database.getOpenDatabase().rawQueryWithArgs(speakerQuery,
					new String[] { Long.toString(eventId) });
			if (cursor != null) {
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					hasSpeakers |= (cursor.getInt(0) > 0);
				}
				cursor.close();
			}
		} catch (Throwable t) {
			Logger.error("Event", "hasSpeakers", t);
		}
		return hasSpeakers;
	}

	public String getDisplayTimeText() {
		String timeDisplay = getTimeDisplay();
		// Stored time_display text wins; otherwise the formatted start/stop range is used.
		if (TextUtils.isEmpty(timeDisplay)) {
			return getDateTimeText();
		} else {
			return timeDisplay;
		}
	}

	/**
	 * Get the first matching category with a background color
	 * 
	 * @return The matching category or null
	 */
	public EventCategory getCategoryWithColor() {
		// Returns null when the background_color column does not exist, when no linked category
		// has a non-null color, or when the query throws.
		if (!DbHelper.fieldExists("event_category", "event_category.background_color")) {
			return null;
		}
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT event_category.serial FROM event_category ");
			query.append("JOIN event_event_category_links ON event_category = event_category.serial ");
			query.append("WHERE event = ?1 AND event_category.background_color IS NOT NULL ");
			query.append("LIMIT 1");
			Cursor categoryCursor = Database.getOpenDatabase().rawQueryWithArgs(query.toString(),
					new String[] { String.valueOf(getSerial()) });
			try {
				if (categoryCursor.getCount() > 0) {
					categoryCursor.moveToFirst();
					return new EventCategory(categoryCursor.getInt(0));
				}
			} finally {
				if (categoryCursor != null) {
					categoryCursor.close();
				}
			}
		} catch (Throwable t) {
			Logger.error("Event.getCategoryWithColor()", t.toString());
		}
		return null;
	}

	/**
	 * Query the events with the event serials matching the given serials
	 * 
	 * @param context
	 *            The context
	 * @param serials
	 *            A list of serials
	 * @return A Cursor loader
	 */
	public static SqlCursorLoader queryEventsBySerials(Context context, List<Long> serials) {
		// The serials are joined into the IN list as literals and passed to queryEvents as an
		// extra AND clause.
		return queryEvents(context, " AND event.serial IN (" + TextUtils.join(",", serials) + ")");
	}

	/**
	 * Query the events with the event serials matching the given serials, and
	 * the details type
	 * 
	 * @param context
	 *            The context
	 * @param eventSerials
	 *            A list of serials
	 * @param detailsTypes
	 *            A list of details types
	 * @return A Cursor loader
	 */
	public static SqlCursorLoader queryEventsBySerialsAndTypes(Context context, List<Long> eventSerials,
			String[] detailsTypes) {
		String where = " AND event.serial IN (" + TextUtils.join(",", eventSerials) + ")";

		// If there aren't any details types spec, don't add the filter
		if (detailsTypes.length > 0) {
			where += " AND event.details_display_type IN ('" + TextUtils.join("','", detailsTypes) + "')";
		}

		return queryEvents(context, where);
	}

	/**
	 * Query the events matching the given criteria and details display types.
	 * If there is no details display type, the types should be an empty array
	 * 
	 * @param context
	 *            The context
	 * @param criteria
	 *            The selection criteria
	 * @param detailsTypes
	 *            The details display type
	 * @return A Cursor loader
	 */
	public static SqlCursorLoader queryEventsWithTypes(Context context, String criteria, String[] detailsTypes) {
		// A ")" is appended after the criteria, so the criteria must open a parenthesis that this
		// closes: " AND (event.venue = 3" becomes " AND (event.venue = 3)".
		String where = "" + criteria + ")";

		// If there aren't any details types specified, don't add the filter
		if (detailsTypes.length > 0) {
			where += (" AND event.details_display_type IN ('" + TextUtils.join("','", detailsTypes) + "')");
		}

		return queryEvents(context, where);
	}

	/**
	 * Query the events matching a selection
	 * 
	 * @param c
	 *            The Context
	 * @param selection
	 *            The selection criteria appended to the WHERE clause
	 * @return A Cursor loader
	 */
	public static SqlCursorLoader queryEvents(Context c, String selection) {
		SqlStatement query = new SqlStatement();

		final boolean allowedField = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");
		final String allowedSelect = (allowedField ? ", allowed" : "");

		query.append("SELECT " + getProjection().toSql() + allowedSelect + " FROM event");
		query.append(" LEFT JOIN venue ON event.venue = venue.serial");
		query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
		if (AppSettings.isMainCategoryEnabled()) {
			boolean leftJoinMain = AppSettings.isLeftJoinMain();
			if (leftJoinMain) {
				query.append(" LEFT");
			}
			query.append(
					" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
			if (leftJoinMain) {
				query.append(" LEFT");
			}
			query.append(
					" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
		}
		if (allowedField) {
			query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
		}
		// WHERE 1 lets every selection start with " AND" whether or not other conditions follow.
		query.append(" WHERE 1 ");
		if (!TextUtils.isEmpty(selection)) {
			// The selection text is inserted verbatim, so it must be valid SQL in this position.
			query.append(selection);
		}
		if (allowedField) {
			query.append(TextUtils.join(" ", new String[] { " AND",
					"(allowed != " + AvailabilityFlag.invisible.getColumnValue(), "OR allowed IS NULL" }) + ")");
		}
		query.append(" GROUP BY event.serial");
		query.append(" ORDER BY event.time_start, event.name");

		return new SqlCursorLoader(c, query);
	}

	/**
	 * Query the events matching a where clause, binding the given arguments
	 */
	public static SqlCursorLoader getEventsLoader(Context context, String whereClause, String[] whereArgs) {
		// Uses only BASE_COLUMNS, with no category joins or grouping; whereArgs bind to the ?
		// marks in whereClause.
		return new SqlCursorLoader(context, Database.getOpenDatabase().getDatabase(),
				"SELECT " + BASE_COLUMNS.toSql() + " FROM event"
						+ " LEFT JOIN venue ON event.venue = venue.serial"
						+ " LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial"
						+ " WHERE " + whereClause + " ORDER BY event.time_start, event.name",
				whereArgs);
	}

	/**
	 * Get the position of the current event
	 * 
	 * @param c
	 *            The cursor containing the data
	 * @return The current event position, or zero
	 */
	public static int indexOfCurrentEvent(Cursor c) {

		// These indexes are valid only for cursors whose columns follow getProjection order;
		// BASE_COLUMNS lead, so loaders using the base or full projection both work.
		int startTimeIndex = Event2.getProjection().indexOf("event.time_start");
		int endTimeIndex = Event2.getProjection().indexOf("event.time_stop");
		if (c == null || c.getCount() <= 0) {
			// Return zero if no cursor
			return 0;
		}

		// Rewinds so the scan always starts from the first row, whatever position the caller left.
		c.moveToPosition(-1);
		long currentTime = System.currentTimeMillis();
		while (c.moveToNext()) {
			Date startDate = DateUtil.parseDatetime(c.getString(startTimeIndex));
			Date endDate = DateUtil.parseDatetime(c.getString(endTimeIndex));
			// Skip rows without both dates
			if (startDate == null || endDate == null) {
				continue;
			}

			long startTime = startDate.getTime();
			long endTime = endDate.getTime();
			// When the first row has not started yet, it is the answer.
			if (c.getPosition() == 0 && currentTime <= startTime) {
				// This is the first event
				return 0;
			}

			boolean finishParse = false;
			// A running event is chosen only when more than half its duration and under 4 hours
			// remain. Example at 10:00: a 9:30–11:30 event leaves 1.5 of 2 hours (0.75), so it is
			// picked; a 9:00–10:30 event leaves only a third, so the scan goes on to the next
			// start.
			if (startTime <= currentTime && endTime >= currentTime) {
				long durationInMillis = endTime - startTime;

				if (durationInMillis < 0) {
					continue;
				} else if (durationInMillis == 0) {
					finishParse = true;
				} else {
					// Get the amount of time remaining for this event
					long remainingTime = endTime - currentTime;
					float timeLeft = (float) remainingTime / (float) durationInMillis;
					if (timeLeft > .5) {
						// Select the event if there is more than 50% time
						// remaining
						float remainingHours = remainingTime / 3.6E06F;
						// Select the event if there is less than 4 hours left
						if (remainingHours < 4.0F) {
							finishParse = true;
						}
					}
				}
			}

			// Stops at a chosen running event or at the first event starting at or after now.
			if (finishParse || startDate.getTime() >= currentTime) {
				// Select the current or next event
				break;
			}
		}

		// When the loop ends without a break, the position is past the last row, so the last index
		// is returned; rows lacking dates are skipped the same way.
		if (c.getPosition() < c.getCount()) {
			return c.getPosition();
		}
		return c.getCount() - 1;
	}

	/**
	 * Get the group names of the event categories
	 * 
	 * @param context
	 *            The context
	 * @return The array of Group Names
	 */
	public static String[] getGroupNames(Context context) {
		String[] groupNames = null;
		try {
			StringBuilder query = new StringBuilder();
			// The fallback header from Strings is bound to the ? so events with no group name
			// appear under it.
			query.append("SELECT IFNULL(eecl.group_name, ?)");
			query.append(" FROM event e");
			query.append(" LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial");
			query.append(" LEFT JOIN event_category ec ON ec.serial = eecl.event_category");
			// All events without a category link share a null group_name and so form one group.
			query.append(" GROUP BY eecl.group_name");
			query.append(" ORDER BY ec.sort_order, eecl.group_name");

			Cursor cursor = Database.getOpenDatabase().rawQueryWithArgs(query.toString(), new String[] { Strings.searchEventHeaderM() });
			if (cursor == null) {
				// Null is returned when the query gives no cursor, yields no rows, or throws.
				return null;
			}
			if (cursor.getCount() > 0) {
				groupNames = new String[cursor.getCount()];
				int index = 0;
				while (cursor.moveToNext()) {
					groupNames[index] = cursor.getString(0);
					index++;
				}
			}
			cursor.close();
		} catch (Throwable t) {
			Logger.error("Event.groupNames()", t.toString());
		}
		return groupNames;
	}

	/**
	 * Check if the event is in the past
	 * 
	 * @return True if the event is in the past
	 */
	public boolean isPast() {
		ensureLoaded();
		// True once the start has passed, so an event in progress already counts as past; a
		// missing start gives false.
		return startDate != null && startDate.before(DateUtil.now());
	}

	@Override
	public DatabaseProvider getLinkedObject() {
		// Each call wraps this event in a new ReminderOptions.
		return new ReminderOptions(this);
	}

	public List<String> getCategorySerials() {
		if (categorySerials == null) {
			Cursor cursor = getCategoriesCursor();
			// The list is stored before reading, so an error (including a null cursor) leaves an
			// empty or partial list cached for later calls.
			categorySerials = new ArrayList<>();
			try {
				while (cursor.moveToNext()) {
					String category = cursor.getString(0);
					if (!TextUtils.isEmpty(category)) {
						categorySerials.add(category);
					}
				}
			} catch (Exception e) {
				Logger.warn("Event", "Exception in getCategoriesSerials()", e);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

		}
		return categorySerials;
	}

	/**
	 * Check if the event requires registration
	 * 
	 * @return True if the event requires registration
	 */
	public boolean isRegistrationRequired() {
		ensureLoaded();
		return registrationRequired;
	}

	@Override
	public String getTableName() {
		return "event";
	}

	@Override
	public boolean isSelectable() {
		return true;
	}

	@Override
	public String getTag() {
		return "/event";
	}

	@Override
	public String getType() {
		return "event";
	}

	@Override
	public String getShortType() {
		return "e";
	}

	/**
	 * Answers reminder and calendar questions for one event, reading dates and names from the
	 * event and reminder and calendar state from EventFavoriteStore.
	 */
	public static class ReminderOptions implements DatabaseProvider {
		Event2 event;

		public ReminderOptions(Event2 event) {
			this.event = event;
		}

		@Override
		public String getReminderTitle() {
			return Controller.getContext().getString(R.string.session_reminder);
		}

		@Override
		public String getReminderMessage() {
			return Controller.getContext().getString(R.string.reminder_apply_to_all_events_message);
		}

		@Override
		public boolean hasReminders() {
			// Any positive value from getReminderCount counts as having reminders.
			return getReminderCount() > 0;
		}

		@Override
		public int getReminderCount() {
			return EventFavoriteStore.getReminderMinutes(event.getSerial());
		}

		@Override
		public boolean isReminderSet(int minutesBefore) {
			// Returns whatever EventFavoriteStore.setReminder returns for this event and lead
			// time.
			return EventFavoriteStore.setReminder(event, minutesBefore);
		}

		@Override
		public void setReminderAll(boolean isSet) {
			EventFavoriteStore.clearReminder(event, isSet);
		}

		@Override
		public void onSelected() {
			updateReminderState();
		}

		@Override
		public void onDeselected() {
			updateReminderState();
		}

		private void updateReminderState() {
			// Selecting and deselecting both run this; only when the stored value is 0 is the
			// favorite advanced from state 0 and a FAVORITED change posted.
			if (event.getStoredValue() == 0) {
				event.advanceFavorite(Controller.getContext().getApplicationContext(), 0);
				com.selbero.azimov.model2.logging.Logger.post(new FavoriteChangeEvent(FavoriteState.FAVORITED, event));
			}
		}

		public void bindReminder(long serial, String createEntityName, String createEntitySerial, long eventserial) {
			ReminderBinder.bind(serial, createEntityName, createEntitySerial, eventserial);
		}

		/**
		 * Sets the reminder alarm; cancelling it takes the same serial, title and text.
		 */
		public void schedule(long serial, String title, String text, long triggerAtMillis) {
			// Uses a wall-clock alarm that wakes the device; the serial is cast to int for the
			// intent, so values beyond int range wrap (2^32 + 5 becomes 5) and can match another
			// event's alarm.
			AlarmManager alarmManager = (AlarmManager) Controller.getContext().getSystemService(Context.ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis,
					AlarmIntents.buildIntent((int) serial, title, text, AlarmReceiver.class));
		}

		@Override
		public String getRemovingAllMessage() {
			return Controller.getContext().getString(R.string.removing_all_sessions_from_calendar);
		}

		@Override
		public String getAddThisMessage() {
			return Controller.getContext().getString(R.string.add_this_session_to_calendar);
		}

		@Override
		public String getAddAllMessage() {
			return Controller.getContext().getString(R.string.add_all_sessions_to_calendar);
		}

		@Override
		public String getRemoveAllMessage() {
			return Controller.getContext().getString(R.string.remove_all_sessions_from_calendar);
		}

		@Override
		public String getAllEventsLabel() {
			return Controller.getContext().getString(R.string.all_events);
		}

		@Override
		public String getOnlyThisEventLabel() {
			return Controller.getContext().getString(R.string.only_this_event);
		}

		@Override
		public boolean isInCalendar() {
			long id = getCalendarEventId();
			// Only a positive calendar event id is checked with ReminderBinder; zero or negative
			// means not in the calendar.
			if (id > 0) {
				return ReminderBinder.isBound(id);
			}
			return false;
		}

		public boolean canAddToCalendar() {
			// Events that have started or that require registration cannot be added.
			return !event.isPast() && !event.isRegistrationRequired();
		}

		@Override
		public long getCalendarEventId() {
			return EventFavoriteStore.getCalendarEventId(event);
		}

		@Override
		public int getActiveState() {
			return EventFavoriteStore.getCalendarId(event);
		}

		@Override
		public boolean hasSerial() {
			return event.hasSerial();
		}

		@Override
		public long getEventSerial() {
			return event.getSerial();
		}

		@Override
		public String getEventName() {
			return event.getName();
		}

		@Override
		public String getDescriptionShowMore() {
			return event.getDescriptionShowMore();
		}

		@Override
		public Date getStartDate() {
			return event.getStartDate();
		}

		@Override
		public Date getStopDate() {
			return event.getStopDate();
		}

		@Override
		public boolean isPast() {
			return event.isPast();
		}

		@Override
		public String getVenueTitle() {
			Venue venue = new Venue(event.getVenueId());
			// Gives "" when the venue has no serial, where getVenueName would return the venue's
			// name lookup result.
			return venue.hasSerial() ? venue.getName() : "";
		}

		@Override
		public void setCalendarLink(int reminderMin, long calendarEventId) {
			EventFavoriteStore.setCalendarLink(event, reminderMin, calendarEventId);
		}

	}

}
