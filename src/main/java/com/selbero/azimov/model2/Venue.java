/*
 * Represents one venue row of the local database. Name, street, coordinates and picture URLs load
 * lazily through VenueHydrator, and other columns are read on demand with inherited text and
 * number lookups. Static builders assemble SQL for map, list, set and sub-venue cursor loaders,
 * combining map region, day, zoom, bounds, the selected category filter and favorites. Instance
 * queries count events, find the running event, check map region flags and resolve a linked event
 * type, each using the database from Database.getOpenDatabase. Favorite state is handed to
 * FavoriteVenues.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.VenueFilterFragment;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.data.favorites.FavoriteVenues;
import com.selbero.azimov.data.favorites.FavoritesIndex;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.Date;
import java.util.Set;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * A venue consists of a name and street name.Optionally it may have Latitude
 * and Longitude (note: must have longitude and latitude or neither)
 */

public class Venue extends DataObject {

	/**
	 * Filled by VenueHydrator.readRow; the getters call ensureLoaded before reading them, so
	 * direct field access before loading can see null.
	 */
	String street;
	Double latitude;
	Double longitude;

    /**
     * The first %s goes after the column list and the second after the table name; loadFields
     * fills both with empty strings, so columns stay at the positions readRow reads: name 0,
     * street 1, latitude 2, longitude 3, picture 4, big picture 5. The ?1 placeholder takes the
     * venue serial.
     */
    private String hydrateQuery = "SELECT name, address_street, gps_lat, gps_long, picture_url, picture_big_url %s "
            + " FROM venue %s WHERE serial = ?1";

    @Override
    public void reload(){
        if(AppSettings.isVenueEventTypeRedirectEnabled()){
            // Venue may have a reference to an eventType
            long relatedSerial = getRelatedIndexSerial();
            EventType eventTypeObj = new EventType(relatedSerial);
            // if we're trying to reload the matching eventType, do that instead
            // of reloading ourselves
            if(relatedSerial > 0 && getName().equals(eventTypeObj.getName())){
                eventTypeObj.reload();
                return;
            }
        }
        super.reload();
    }

	public Venue(long serial) {
		super(serial);
	}

	@Override
	protected final void loadFields() {

		// Both format slots are left empty, so the query only selects the six base columns.
		String query = String.format(hydrateQuery, "", "");
		VenueHydrator hydrator = new VenueHydrator(query);
		hydrator.load(this);

    }
    /**
     * Get the venue category ref
    */
    public int getVenueCategoryRef() {
        String query = "SELECT venue_category_ref FROM venue WHERE serial = "
                + getSerial();
        // The column is read as a double with default -1 and truncated to int, so a missing value
        // gives -1.
        return queryDouble(query, -1d).intValue();
    }

	public String getStreet() {
		ensureLoaded();
        // A null street becomes "" so getFormattedAddress can build on it and compare with "".
        return this.street == null ? "" : this.street;
	}

    public boolean hasFloorplan(Context context) {
        DbHelper db = Database.getOpenDatabase();
        // Databases without an is_floorplan column report false rather than querying it; a
        // positive value means the venue is a floorplan.
        if(DbHelper.fieldExists(db, "venue", "is_floorplan")){
            return queryInteger("is_floorplan", 0) > 0;
        }
        return false;
    }

	public Double getLatitude() {
		ensureLoaded();
		return this.latitude;
	}

	public Double getLongitude() {
		ensureLoaded();
		return this.longitude;
	}

	public LatLng getLatLng() {
		ensureLoaded();
		return toLatLng(latitude, longitude);
	}

    /**
     * Either coordinate null or exactly 0 counts as no location, e.g. (0, 12.5) gives null, while
     * (45.7, 4.8) gives a LatLng.
     */
    public static LatLng toLatLng(Double latitude, Double longitude){
        if (latitude==null || longitude==null || latitude==0||longitude==0){
            return null;
        }
        return  new LatLng(latitude, longitude);
    }

    public boolean hasMapLocation() {
        // A venue also needs a non-empty formatted address, so coordinates alone with no street,
        // city, province, country or zip give false.
        return hasLocation(getLatitude(), getLongitude(), getFormattedAddress());
    }

    public static boolean hasLocation(Double latitude, Double longitude, String address) {
        return toLatLng(latitude, longitude) != null && !TextUtils.isEmpty(address);
    }

	public Float getMaxZoom() {
        String maxZoom = getText("max_zoom");
        // Empty or unparsable max_zoom gives null, e.g. "15" gives 15.0f and "abc" gives null.
        if (!TextUtils.isEmpty(maxZoom)) {
            try {
                return Float.parseFloat(maxZoom);
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        return null;
	}

    public String getAddressCity() {
        // The address getters default to "" so getFormattedAddress can test each part with
        // equals("").
        return getStringOrDefault("address_city", "");
    }

    public String getAddressProvince() {
        return getStringOrDefault("address_province", "");
    }

    public String getAddressCountry() {
        return getStringOrDefault("address_country", "");
    }

    public String getAddressZip() {
        return getStringOrDefault("address_zip", "");
    }

    /**
     * Builds up to three lines: street, then city and province, then country and zip; a pair is
     * joined with ", " when both parts are set, otherwise whichever is set is used. Example:
     * street "", city "Lyon", province "", country "France", zip "69001" gives "Lyon\nFrance,
     * 69001".
     */
    public final String getFormattedAddress(){
        String street = getStreet();
        String city = getAddressCity();
        String province = getAddressProvince();
        String country = getAddressCountry();
        String zip = getAddressZip();

        StringBuilder textAddress = new StringBuilder(street);
        if (!city.equals("") || !province.equals("")) {
            if (!street.equals("")) {
                textAddress.append("\n");
            }
            if (!city.equals("") && !province.equals("")) {
                textAddress.append(city).append(", ").append(province);
            } else {
                textAddress.append(city).append(province);
            }
        }
        if (!country.equals("") || !zip.equals("")) {
            // Checks the whole text so far rather than the street, so the newline also follows a
            // city line when the street is empty.
            if (!textAddress.toString().equals("")) {
                textAddress.append("\n");
            }
            if (!country.equals("") && !zip.equals("")) {
                textAddress.append(country).append(", ").append(zip);
            } else {
                textAddress.append(country).append(zip);
            }
        }
        return textAddress.toString();
    }

    public String getPinPictureUrl() {
        return getText("pin_picture_url");
    }

    @Override
    public String getSubtitle() {
        return getStringOrDefault("subtitle", "");
    }



    @Override
	public boolean isFeatured() {
		// Uses the application context from Controller rather than a passed-in one.
		return FavoriteVenues.isFavorite(Controller.getAppContext(), serial);
	}

	@Override
	public void addToFavorites(Context context) {
		FavoriteVenues.addFavorite(this);
	}

	@Override
	public void removeFromFavorites(Context context) {
		FavoriteVenues.removeFavorite(serial);
	}

	@Override
    public int advanceFavorite(Context context, int current) {
		// The returned int is the new favorite state that FavoriteVenues computes from the current
		// one.
		return FavoriteVenues.cycleFavoriteState(context, this, current);
	}

	public static String getOriginalSerial(long serial) {
		// The serial is compared as a quoted text literal; null is passed as the default when
		// nothing is found.
		String query = "SELECT original_serial FROM venue WHERE serial = "
				+ "'" + serial + "'";
		return getSettingValue(query, null);
	}

	public static long findSerial(String serial) {
		// Maps an original serial string back to the local venue serial.
		return lookupSerialByOriginal("venue", serial);
	}

    /**
     * Count the number of events held at this venue. If the venue is a floorplan,
     * then count the number of events at each child venue (which will actually hold
     * the events)
     *
     * @param isFloorplan the floorplan flag for this venue
     * @return int
     */
    public final int countEvents(boolean isFloorplan) {
        // With isFloorplan the same id is bound twice, once for the venue and once for the
        // children's parent_ref, e.g. serial 42 binds {"42", "42"}. The result stays 0 when no
        // database is open or the query fails; COUNT returns one row, so the loop reads it once.
        String query, id;
        query = "SELECT COUNT(e.serial) FROM event e JOIN venue v "
                + "ON e.venue=v.serial WHERE v.serial=?";

        if (isFloorplan) {
            query += " OR v.serial IN ( SELECT v_child.serial FROM venue v_child "
                    + "WHERE v_child.parent_ref=?)";
        }
        id = String.valueOf(getSerial());

        int nb_events = 0;
        Cursor cursor = null;
        String[] ids = isFloorplan ? new String[]{id, id} : new String[]{id};

        DbHelper db = Database.getOpenDatabase();
        if(db != null) {
            try {
                cursor = db.rawQueryWithArgs(query, ids);
                while (cursor.moveToNext()) {
                    nb_events = cursor.getInt(0);
                }
            } catch (SQLiteException | IllegalStateException e) {
                Logger.debug("Venue", "nb_events: " + e.toString());
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }
        return nb_events;
    }

	public static SqlCursorLoader createNearbyLoader(Context context,
			Date forDay, long mapRegion, float zoom, LatLngBounds bounds) {

		SqlStatement query = buildVenueQuery(context, forDay, mapRegion, zoom,
				bounds);
		// The float zoom is boxed, so buildVenueQuery always gets a non-null zoom from this path.
		return new SqlCursorLoader(context, query);
	}

	/**
	 * Builds the query selecting the venues to show on a map, optionally
	 * limited by day, map region, zoom level and bounds.
	 */
	public static SqlStatement buildVenueQuery(Context context, Date forDay,
			long mapRegion, Float zoom, LatLngBounds bounds) {
		SqlStatement query = new SqlStatement();

		query.append("SELECT DISTINCT(v.serial) AS venue FROM venue v");

		// The event join is needed for the day window below; rows it adds are later narrowed by
		// the time_start condition.
		if (forDay != null)
			query.append(" LEFT JOIN event e ON e.venue=v.serial");

		// A mapRegion of -1 means no region filter, so the link table is joined only when a region
		// is given.
		if (mapRegion != -1)
			query.append(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial");

		boolean filterOn = VenueFilterFragment.isFavoritesFilterOn();
		// The favorites filter needs the event and event_type aliases; the event join is added
		// only if the day filter did not already add alias e.
		if (filterOn) {
			if (forDay == null)
				query.append(" LEFT JOIN event e ON e.venue=v.serial");
			query.append(" LEFT JOIN event_type et ON et.venue_ref=v.serial");
		}

		// "WHERE 1" lets every later condition start with AND, whichever of them are present.
		query.append(" WHERE 1");

		// limit by the map region id
		if (mapRegion != -1)
			query.append(" AND vmrl.map_region=" + mapRegion);

        // Outside ocean maps only top-level venues are listed: parent_ref null, 0 or empty; this
        // check runs even when mapRegion is -1.
        if (!MapRegion.isOceanMap(mapRegion)) {
            query.append(" AND (IFNULL(v.parent_ref,0) == 0 OR v.parent_ref == '')");
        }

		// Adds nothing when no categories are selected for the current map region.
		query.append(buildCategoryFilter(context));

		if (filterOn) {

			String favoriteSerials = FavoriteVenues.getActiveSerials();

			String venueColumn = " v.serial";
			String eventColumn = "e.serial";
			String typeColumn = "et.serial";

			// A venue passes if it is a favorite itself, hosts a favorite event, or has a favorite
			// event type; the serial lists are inlined as comma-separated text.
			query.append(" AND (" + venueColumn + " IN (" + favoriteSerials + ") "
					+ " OR " + eventColumn + " IN ("
					+ EventFavoriteStore.getActiveSerials() + ") " + " OR "
					+ typeColumn + " IN (" + FavoritesIndex.buildSerialSubquery()
					+ ") )");

		}

		if (forDay != null) {
			// The window runs from forDay's exact timestamp to 24 hours later, bound as ?1 and ?2;
			// it starts at midnight only if the caller passes midnight.
			query.append(" AND e.time_start >= ?1 AND e.time_start < ?2");
			query.addArg(DbHelper.formatDate(forDay));
			query.addArg(DbHelper.formatDate(new Date(forDay.getTime()
					+ DateUtils.DAY_IN_MILLIS)));
		}

		// limit the map zoom by checking the min zoom and max zoom set for the
		// venue
		if (zoom != null)
			query.append(" AND IFNULL(CASE v.min_zoom WHEN '' THEN null ELSE v.min_zoom END, 0) <="
					+ zoom
					+ " AND IFNULL(CASE v.max_zoom WHEN '' THEN null ELSE v.max_zoom END, 23) >="
					+ zoom);

		// limit by the map bound (if passed)
		if (bounds != null) {

			// Longitude and latitude are each compared as a plain range from the southwest corner
			// to the northeast corner.
			query.append(" AND v.gps_long >= " + bounds.southwest.longitude
					+ " AND v.gps_long <= " + bounds.northeast.longitude + " AND v.gps_lat >= "
					+ bounds.southwest.latitude + " AND v.gps_lat <= " + bounds.northeast.latitude);

		}

        // The show_whatson condition applies only where that column exists.
        if(DbHelper.fieldExists("venue", "show_whatson")){
            query.append(" AND v.show_whatson = 1");
        }

		return query;
	}

	/**
	 * Joins one equality per selected id with OR and wraps them in AND ( ... ), e.g. ids {3, 7}
	 * give roughly " AND ( v.venue_category_ref=3 OR v.venue_category_ref=7 ) " in set iteration
	 * order; an empty selection gives "". The v alias must exist in the query it is added to.
	 */
	public static String buildCategoryFilter(Context context) {

		// here we add to query
		// venue_category_ref
		String filters = "";
		Set<Long> ids = VenueCategory.getSelectedIds(context);
		for (Long id : ids) {
			if (!filters.equals(""))
				filters += " OR ";
			filters += " v.venue_category_ref=" + id + " ";
		}
		if (!filters.equals(""))
			filters = " AND ( " + filters + " ) ";

		Logger.info("Venue", "Filters=" + filters);

		return filters;
	}

	/** Load the venues by group */
	public static SqlCursorLoader createVenueListLoader(Context context,
			long groupRef) {

		SqlStatement query = new SqlStatement();

        query.append("SELECT serial as _id FROM venue");

		if (groupRef != -1) {
            DbHelper db = Database.getOpenDatabase();
            if (DbHelper.tableExists(db, "venue_venue_category_links")
                    && db.countRows("venue_venue_category_links") > 0) {
                query.append(" JOIN venue_venue_category_links ON "
                        + "venue_venue_category_links.venue=venue.serial");

                query.append(" WHERE venue_venue_category_links.venue_category=?");
                query.addArg(String.valueOf(groupRef));
            } else {
                query.append(" WHERE venue_category_ref=?");
                query.addArg(String.valueOf(groupRef));
            }

		}else{
            query.append(" WHERE (parent_ref=0 OR parent_ref IS NULL) ");
		}

        if(DbHelper.fieldExists("venue", "show_whatson")){
            query.append(" AND show_whatson = 1");
        }
        query.append(" ORDER BY name");

		return new SqlCursorLoader(context, query);

	}

    /**
     * Set of venue loader
     *
     * @param context activity context
     * @param venueSet set of venues
     * @return sql cursor loader
     */
    public static SqlCursorLoader createVenueSetLoader(Context context,
            Set<Long> venueSet) {

        SqlStatement query = new SqlStatement();

        String filter = "";
        if (venueSet != null) {
            filter = TextUtils.join(",", venueSet);
        }

        query.append("SELECT serial as _id FROM venue WHERE serial IN ("
                + filter + ")");
        query.append(" ORDER BY name");

        return new SqlCursorLoader(context, query);

    }

    public final SqlCursorLoader createSubVenuesLoader(Context context) {
        try {
            // Binds this venue's serial to ?1 of getSubVenuesQuery; any failure is logged and null
            // is returned, so callers must handle null.
            return new SqlCursorLoader(context, Database.getOpenDatabase()
                .getDatabase(), getSubVenuesQuery(),
                new String[]{String.valueOf(this.getSerial())});
        } catch (Throwable t) {
            Logger.error("Venue.subvenuesCursorLoader()", t.toString());
        }
        return null;
    }

    public boolean isRegionInDeepMap() {
        boolean isDeepMap = false;
        Cursor c = null;
        try {
            String query = "SELECT "
                    + "map_region.is_deep_map "
                    + "FROM map_region "
                    + "JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial "
                    + "JOIN venue ON venue.serial = vmrl.venue " + "WHERE venue.serial = ?";

            c = getDatabase().rawQueryWithArgs(query,
                    new String[]{getSerial() + ""});

            // Only the first linked region row is examined; the venue counts as deep map when its
            // is_deep_map equals 1, and SQL errors give false.
            if (c.moveToNext() && c.getInt(0) == 1) {
                isDeepMap = true;
            }

        } catch (net.sqlcipher.SQLException e) {
            Logger.error("Venue", "isRegionInDeepMap", e);
        } finally {
            if (c != null)
                c.close();
        }

        return isDeepMap;
    }

    public boolean isRegionInMeridianMap() {

        boolean isInMeridianMap = false;
        Cursor c = null;
        try {
            // The column expression comes from DbHelper.aliasColumn under the alias
            // map_region.meridian_map_id, which getColumnIndex then looks up by that name.
            String query = "SELECT "
                    + DbHelper.aliasColumn("map_region",
                            "map_region.meridian_map_id", "",
                            "map_region.meridian_map_id")
                    + " FROM map_region "
                    + "JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial "
                    + "JOIN venue ON venue.serial = vmrl.venue " + "WHERE venue.serial = ?";

            c = getDatabase().rawQueryWithArgs(query,
                    new String[]{getSerial() + ""});
            // Stops at the first linked region whose id is longer than one character, so a
            // one-character id such as "0" counts as no map.
            while (c.moveToNext() && !isInMeridianMap) {
                String meridianMapId = c.getString(c
                        .getColumnIndex("map_region.meridian_map_id"));
                isInMeridianMap = meridianMapId != null
                        && meridianMapId.length() > 1;
            }
            return isInMeridianMap;
        } catch (net.sqlcipher.SQLException e) {
            Logger.error("Venue", "isRegionInMeridianMap", e);
            return isInMeridianMap;
        } finally {
            if (c != null)
                c.close();
        }
    }

    public boolean isSubVenueRegionInMeridianMap() {
        boolean isInMeridianMap = false;
        Cursor c = null;

        try {
            // Same test as isRegionInMeridianMap but over the regions of child venues (parent_ref
            // equals this serial), grouped so each region is checked once.
            String query = "SELECT "
                    + DbHelper.aliasColumn("map_region",
                            "map_region.meridian_map_id", "",
                            "map_region.meridian_map_id")
                    + " FROM map_region "
                    + "JOIN venue_map_region_links vmrl ON vmrl.map_region = map_region.serial "
                    + "JOIN venue ON venue.serial = vmrl.venue "
                    + "WHERE venue.parent_ref = ? " + "GROUP BY map_region.serial";

            c = getDatabase().rawQueryWithArgs(query,
                    new String[]{getSerial() + ""});

            while (c.moveToNext() && !isInMeridianMap) {
                String meridianMapId = c.getString(c
                        .getColumnIndex("map_region.meridian_map_id"));
                isInMeridianMap = meridianMapId != null
                        && meridianMapId.length() > 1;
            }
        } catch (net.sqlcipher.SQLException e) {
            Logger.error("Venue", "isSubVenueRegionInMeridianMap", e);
        } finally {
            if (c != null)
                c.close();
        }

        return isInMeridianMap;
    }

    private DbHelper getDatabase() {
        return Database.getOpenDatabase();
    }

	/**
	 * Lists events of this venue, or of its child venues when it is a floorplan, ordered by start
	 * time and capped by AppSettings.getVenueEventsLimit. Both WHERE branches use one placeholder,
	 * so the single argument added later binds either way.
	 */
	public final SqlCursorLoader createEventsLoader(Context context) {
		SqlStatement query = new SqlStatement();

        boolean hasAllowedTable = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");
        String allowedColumn = hasAllowedTable ? ", allowed" : "";

        query.append("SELECT DISTINCT " + Event2.getProjection().toSql() + allowedColumn + " FROM event");
        query.append(" LEFT JOIN venue ON event.venue = venue.serial");
        query.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");
        // With a required main category the inner joins drop events lacking a linked category with
        // a non-empty background color; the optional setting turns both joins into LEFT joins so
        // such events stay.
        if (AppSettings.isMainEventCategoryEnabled()){
            if (AppSettings.isMainEventCategoryOptional()){
                query.append(" LEFT");
            }
            query.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppSettings.isMainEventCategoryOptional()){
                query.append(" LEFT");
            }
            query.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        if (hasAllowedTable) {
            // The allowed column is selected and filtered only when the Allowed table exists, so
            // the select list and conditions stay in step.
            query.append(" LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
        }


        if (this.hasFloorplan(context)) {
            query.append(" WHERE venue.parent_ref = ?");
        } else {
            query.append(" WHERE venue.serial = ?");
        }

        if (AppSettings.isVenueEventsWhatsOnOnly()) {
            query.append(" AND event.show_whatson = 1 ");
        }

        if (hasAllowedTable) {
            // Events with no Allowed row have allowed NULL and stay visible; only the invisible
            // flag value hides an event.
            query.append(" AND (allowed != " + AvailabilityFlag.invisible.getColumnValue() + " OR allowed IS NULL)");
        }


        // Collapses duplicate rows from several category links into one row per event.
        query.append(" GROUP BY event.serial");

		query.append(" ORDER BY event.time_start");
		// Added after the ORDER BY text; the position does not matter because the statement has
		// only one placeholder.
		query.addArg(Long.toString(getSerial()));

        query.append(" LIMIT " + AppSettings.getVenueEventsLimit());

		return new SqlCursorLoader(context, query);
	}

    /**
     * Related index data serial
    */
    public long getRelatedIndexSerial() {
        // Gives the event type serial only when exactly one event type references this venue; none
        // or several give 0, and any error is logged and gives 0.
        long result = 0L;
        try {
            DbHelper db = Database.getOpenDatabase();
            String query = "SELECT et.serial FROM event_type et JOIN venue v ON et.venue_ref=v.serial"
                    + " WHERE v.serial=" + this.getSerial();
            Cursor cursor = db.rawQuery(query);
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                result = cursor.getLong(0);
            }
            cursor.close();
        } catch (Throwable t) {
            Logger.error("Venue.relatedIndexSerial()", t.toString());
        }
        return result;
    }

	public SqlCursorLoader createEventTypesLoader(Context context) {
		SqlStatement query = new SqlStatement();

        // Category tables are left-joined only for ordering: category sort order, group name,
        // category name, type sort order, then name without case. GROUP BY keeps one row per event
        // type linked to several categories.
        query.append("SELECT DISTINCT " + EventType.columns.toSql() +" FROM event_type");
        query.append(" LEFT JOIN event_type_event_type_category_links ON "
                + "event_type.serial=event_type_event_type_category_links.event_type");
        query.append(" LEFT JOIN event_type_category ON "
                + "event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.append(" WHERE event_type.venue_ref = ? ");
        query.append(" GROUP BY event_type.serial");
        query.append(" ORDER BY event_type_category.sort_order, " +
                "event_type_event_type_category_links.group_name, " +
                "event_type_category.name, " +
                "event_type.sort_order, " +
                "event_type.name COLLATE NOCASE");

		query.addArg(Long.toString(getSerial()));

		return new SqlCursorLoader(context, query);
	}

	/**
	 * Returns a data object serial for an event which is on right now
	 */
	public long getCurrentEventSerial() {
		Cursor c = null;
		long serial = -1;
		try {
			DbHelper db = Database.getOpenDatabase();
			// Start and stop are compared with SQLite's datetime('now'), UTC text, so stored times
			// must use the same text format to match. The result is -1 when no event is running or
			// on error; with overlapping events LIMIT 1 returns one of them.
			String query = "SELECT e.serial FROM event e JOIN venue v "
					+ "ON e.venue = v.serial AND e.time_start <= "
					+ "datetime('now') AND datetime('now') <= e.time_stop "
					+ "WHERE v.serial = " + getSerial() + " LIMIT 1";

			c = db.rawQuery(query);
			if (c.moveToFirst())
				serial = c.getLong(0);
			c.close();
		} catch (Exception e) {
			Logger.error("Venue", "getCurrentEventSerial()", e);
		}
		return serial;
	}

    public static String getVenueKey() {
        return Strings.getVenueKey();
    }

    private String getSubVenuesQuery() {
        // Child venues are sorted by name without regard to case.
        String q = "select serial as _id from venue where "
                + "parent_ref = ?1 ORDER BY name "+ "COLLATE NOCASE";
        return q;
    }

    @Override
    public String getTableName() {
        return "venue";
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public String getTag() {
		return "/venue";
	}

	@Override
	public String getType() {
		return "venue";
	}

	@Override
    public String getShortType() {
		// Short code for venues; VenueCategory uses "vc".
		return "v";
	}

    /**
     * readRow reads columns by position in hydrateQuery order; null text stays null and missing
     * coordinates stay null through getDoubleOrNull, which toLatLng treats as no location.
     */
    private static class VenueHydrator extends DataObject.CursorQuery  {
        protected VenueHydrator(String query) {
            super(query);
        }

        @Override
        protected String describe(DataObject dataObject) {
            return "hydrate( " + dataObject.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject dataObject, Cursor c)
                throws SQLException {

            Venue venue = (Venue) dataObject;
            venue.name = DbHelper.getStringOrDefault(c, 0, null);
            venue.street = DbHelper.getStringOrDefault(c, 1, null);
            venue.latitude = DbHelper.getDoubleOrNull(c, 2);
            venue.longitude = DbHelper.getDoubleOrNull(c, 3);
            venue.pictureUrl = DbHelper.getStringOrDefault(c, 4, null);
            venue.pictureBigUrl = DbHelper.getStringOrDefault(c, 5, null);
        }

    }




}
