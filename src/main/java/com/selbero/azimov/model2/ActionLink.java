/*
 * Maps rows of the action_links table to ActionLink objects and builds the SQL that lists them.
 * Every query adds the filter from buildTypeFilter. That filter keeps only known action types and
 * rows whose platform, tablet and landscape columns match the device or are blank. buildProjection
 * first probes the table, so the access columns are selected only when both exist, and the Cursor
 * constructor reads them under the same condition.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.ApiConfig;
import com.selbero.azimov.util.ColumnProjection;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.EnumSet;

import net.sqlcipher.database.SQLiteException;

/**
 * A class that represents an action link and provides helper methods for querying it.
 */
public class ActionLink {

    private final static String TAG = ActionLink.class.toString();

	/**
	 * The supported action types.
	 */
	public enum ActionType {
		/**
		 * These names, lowercased, are the only action_type strings the queries accept, and the
		 * constructor uppercases the stored value to map it back; adding a constant widens every
		 * query's type filter.
		 */
		RSS, YOUTUBE, WEBSITE, HTML, PDF, ABOUTUS, BANNER, GALLERYPREVIEW, SUBGROUP, SLIDESHOW,
		EMAIL, INSTAGRAM_PHOTO_GALLERY, FLICKR_PHOTO_GALLERY, FLICKR_SET_PHOTO_GALLERY,
		FLICKR_POST_PHOTO, PHOTOCREATION, UAINBOX, AURASMA, GROUPME,
		ROW, COLUMN, BLANK, APP_PREFERENCES, RATE_THIS_APP, TELL_A_FRIEND, SEND_FEEDBACK, DISABLE_GOOGLE_ANALYTICS, HTMLTILE
	}

	/**
	 * Raw data stored on the table.
	 */
	public String serial;
	public String title;
	public String pictureUrl;
	public ActionType actionType;
	public String actionValue;
    public String pictureSize;
	public String accessRestriction;
	public String accessEffect;

	/**
	 * Helper constructor which populates the object from the data on the given
	 * cursor.
	 */
	public ActionLink(Cursor c) {
		serial = c.getString(c.getColumnIndex("_id"));
		title = c.getString(c.getColumnIndex("title"));
		pictureUrl = c.getString(c.getColumnIndex("picture_url_android"));
		// A stored type with no matching constant makes valueOf throw IllegalArgumentException,
		// which is why every query here restricts action_type to allActionTypeNames.
		actionType = ActionType.valueOf(c.getString(c.getColumnIndex("action_type")).toUpperCase());
		actionValue = c.getString(c.getColumnIndex("action_value"));
        pictureSize =c.getString(c.getColumnIndex("picture_size"));
		// The access fields stay null unless the cursor has both columns, matching
		// buildProjection, which selects them only when the table has both.
		if(c.getColumnIndex("access_restriction") != -1 && c.getColumnIndex("access_effect") != -1) {
			accessRestriction = c.getString(c.getColumnIndex("access_restriction"));
			accessEffect = c.getString(c.getColumnIndex("access_effect"));
		}
    }

	/**
	 * Query the list of action link section IDs.
	 */
	public static Cursor queryActionSections(Context context, String parentPageId, String navigationPageId, boolean tablet, boolean landscape) {
		SqlStatement query = new SqlStatement();
		query.append("SELECT DISTINCT action_sections_ref, name");
		query.append(" FROM action_links a");
		query.append(" LEFT JOIN action_sections s ON s.serial = a.action_sections_ref");
		query.append(" WHERE parent_ref = ? ");
		query.addArg(parentPageId);
		// A navigation id of "-1" drops the navigation condition, so sections from every
		// navigation page of the parent are returned.
		if (!TextUtils.equals(navigationPageId, "-1")) {
			query.append(" AND navigation_page_ref = ?");
			query.addArg(navigationPageId);
		}
		// Links without a section are excluded, and DISTINCT collapses the links of one section
		// into a single row.
		query.append(" AND action_sections_ref IS NOT NULL");
		query.append(buildTypeFilter(allActionTypeNames(), tablet, landscape));
		query.append(" ORDER BY s.sort_order, s.serial");

		return Database.getOpenDatabase().runQuery(query);
	}

	/**
	 * Query the list of action links for a parent page ID.
	 */
    public static Cursor queryActionLinks(Context context, String parentPageId, boolean tablet, boolean landscape) {
        // Only parent_ref is matched here, with no section or navigation condition; the single
        // argument fills the single placeholder.
        String validTypes = allActionTypeNames();
        String query =
                "SELECT " + buildProjection(context).toSql() +
                " FROM action_links" +
                " WHERE parent_ref = ?" +
                buildTypeFilter(validTypes, tablet, landscape) +
                " ORDER BY sort_order, serial";

        String[] args = {
            parentPageId,
        };

        return Database.getOpenDatabase().rawQueryWithArgs(query, args);
	}

	private static ColumnProjection buildProjection(Context context) {
		ColumnProjection proj = new ColumnProjection(
                "serial as _id",
				"title",
				"picture_url_android",
				"action_type",
				"action_value",
                "picture_size");
		Cursor c = null;
		try {
			final DbHelper db = Database.getOpenDatabase();

			if (db != null) {
				// Selecting every column is only a probe of which columns the table has; no rows
				// are read from it.
				c = db.rawQuery("SELECT * FROM action_links");
				if (c != null) {
					if (c.getColumnIndex("access_restriction") != -1 && c.getColumnIndex("access_effect") != -1) {
						proj = new ColumnProjection(
								"serial as _id",
								"title",
								"picture_url_android",
								"action_type",
								"action_value",
								"picture_size",
								"access_restriction",
								"access_effect");
					}
				}
			}
		} catch (SQLiteException e) {
			// A failed probe is only logged, and the six-column projection is returned; the cursor
			// is closed on every path in the finally block.
			Logger.debug(TAG, "getProjection" + e.getMessage());
		} finally {
			CursorUtils.close(c);
		}
    	return proj;
    }

	/**
	 * Get a loader for the list of action links for a given action section and created on a given navigation page.
     */
    public static SqlCursorLoader newActionLinkLoader(Context context, String actionSectionId, String parentPageId, String navigationPageId, boolean tablet, boolean landscape) {
        return new SqlCursorLoader(context, buildActionLinkQuery(context, actionSectionId, parentPageId, navigationPageId, tablet, landscape));
    }

	private static SqlStatement buildActionLinkQuery(Context context, String actionSectionId, String parentPageId, String navigationPageId, boolean tablet, boolean landscape) {
		SqlStatement query = new SqlStatement();
		query.append("SELECT ");
		query.append(buildProjection(context).toSql());
		// NULL acts as a wildcard in each reference column, as does 0 for navigation_page_ref, so
		// unassigned links appear under every section, parent or navigation page; each argument is
		// added right after its placeholder to keep the order.
		query.append(" FROM action_links WHERE (action_sections_ref IS NULL OR action_sections_ref = ?)");
		query.addArg(actionSectionId);
		query.append(" AND (parent_ref IS NULL OR parent_ref = ?)");
		query.addArg(parentPageId);
		query.append(" AND (navigation_page_ref IS NULL OR navigation_page_ref = 0 OR navigation_page_ref = ?)");
		query.addArg(navigationPageId);
		query.append(buildTypeFilter(allActionTypeNames(), tablet, landscape));
		query.append(" ORDER BY sort_order, serial");

		return query;
	}

	private static String buildTypeFilter(String validTypes, boolean tablet, boolean landscape) {
		StringBuilder sb = new StringBuilder();
		// validTypes is inserted as is, so it must already be a quoted, comma-separated list like
		// the one allActionTypeNames builds.
		sb.append(" AND action_type IN (").append(validTypes).append(")");
		sb.append(" AND (platform = 'android' OR platform = 'all' OR platform IS NULL OR platform = '')");
		// With tablet true and landscape false, a row needs tablet '1' and landscape '0', or a
		// blank or null value, which matches either mode.
		sb.append(" AND (tablet = '").append(tablet?"1":"0").append("' OR tablet IS NULL OR tablet = '')");
		sb.append(" AND (landscape = '").append(landscape?"1":"0").append("' OR landscape IS NULL OR landscape = '')");
		return sb.toString();
	}

	private static String allActionTypeNames() {
		String validTypes = "";
		// EnumSet.allOf yields declaration order, giving 'rss','youtube',… through 'htmltile',
		// with a comma before each name but the first.
		for (ActionType t : EnumSet.allOf(ActionType.class)) {
			if (!validTypes.equals("")) {
				validTypes += ",";
			}
			validTypes += "'" + t.name().toLowerCase() + "'";
		}
		return validTypes;
	}

	public static enum InstagramGalleryType {
		INSTAGRAM_PHOTO_GALLERY
	}

	public static InstagramGalleryType getInstagramGalleryType() {
		// Null is returned when no Instagram hashtag is configured, so callers must handle it.
		if (!TextUtils.isEmpty(ApiConfig.getInstagramHashtag())) {
			return ActionLink.InstagramGalleryType.INSTAGRAM_PHOTO_GALLERY;
		}
		return null;
	}
}
