/*
 * Represents one venue category row, loading name, picture URL and top filter ref through
 * VenueCategoryHydrator. Static helpers count categories, look up names and build the category
 * list query with leaf and selected-leaf counts. Selected category ids persist in Preferences as a
 * comma-separated string keyed by the selected map region, written by saveSelectedIds and read
 * back by getSelectedIds, which Venue.buildCategoryFilter uses.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.R;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.util.HashSet;
import java.util.Set;

import net.sqlcipher.SQLException;

/**
 * 
 * Categories for venues
 * 
 * 
 */
public class VenueCategory extends Category {

    /**
     * Read from column 2 of the loadFields query.
     */
    private int topFilterRef;

    public VenueCategory(long serial) {
        super("venue_category", serial);
    }

    @Override
    protected final void loadFields() {
        String query = "SELECT name, picture_url, top_filter_ref FROM" +
                " venue_category WHERE serial = ?1";
        VenueCategoryHydrator hydrator = new VenueCategoryHydrator(query);
        hydrator.load(this);
        
    }

	public static boolean isEmpty(Context context) {
		// True when the venue_category table has no rows.
		return countCategories(context) == 0;
	}
	
	public static int countCategories(Context context) {
        DbHelper db = Database.getOpenDatabase();
        return db.queryInteger("venue_category", "COUNT(*)",
                null, null, null, null, null, 0);
    }

    public static String getName(Context context, long serial) {

        DbHelper db = Database.getOpenDatabase();
        String name = db.queryString("venue_category", "name",
                        "serial=" + serial,
                        (String[]) null, (String) null, (String)null, (String)null, (String)null);

        return name;
    }

    public static long findSerial(long originalSerialOrRef) {
        return getParentRef("venue_category", originalSerialOrRef);
    }



	@Override
    public String getPictureUrl() {
		return getText("picture_url");
	}

	public String getPinPictureUrl() {
		return getText("pin_picture_url");
	}

    public static SqlCursorLoader createLoader(Context context, long categoryRef,
        String categoryIds, boolean all) {
        return createLoader(context, categoryRef, categoryIds, all, null);
    }

	public static SqlCursorLoader createLoader(Context context, long categoryRef,
	        String categoryIds, boolean all, Long mapId) {

        SqlStatement query = buildQuery(context, categoryRef, categoryIds, all, mapId);

		return new SqlCursorLoader(context, query);
	}

    public static SqlStatement buildQuery(Context context, long categoryRef, String categoryIds,
            boolean all, Long mapId) {
        
        SqlStatement query = new SqlStatement();
        
        // Adds a first row with id -1 counting all venues, labelled with R.string.all; its eight
        // columns match the main select for the UNION.
        if (all) {
            String allRow = "SELECT -1 AS _id, (SELECT COUNT(serial) FROM venue), "
                    + "'" + context.getString(R.string.all) +"', '', -1, 0, 0, '' UNION ";

            query.append(allRow);
        }
        
        query.append("SELECT cat.serial AS _id, -1, cat.name, cat.picture_url, "
                + "IFNULL(cat.sort_order, 0),");
        
        // Counts the leaves under cat: children that parent nothing, plus grandchildren under
        // children that are parents. Example: A has B, a leaf, and C with children D and E, giving
        // 3. The outer parenthesis stays open so each use can close it.
        String sCount = "(select count(1) from " + " venue_category c1 "
                + "where ((c1.parent_ref = cat.serial and c1.serial "
                + "not in (select parent_ref from venue_category)) or (c1.parent_ref in "
                + "(select serial from  venue_category c1 where c1.parent_ref = cat.serial "
                + "and c1.serial in (select parent_ref from venue_category))))";
        
        // Closes the count subquery unchanged, giving the total leaf count.
        query.append(sCount + ") AS LEAF_COUNT,");

        // Reuses the subquery with an extra condition limiting leaves to the selected ids; a null
        // categoryIds leaves the IN list empty.
        query.appendFormat(sCount + " AND c1.serial IN (%s)) AS SELECTED_LEAF_COUNT",
                new Object[] { categoryIds == null ? "" : categoryIds });
        
        query.append(DbHelper.fieldExists("venue_category", "left_image_url")? " , cat.left_image_url" : ", ''");
        query.append(" FROM venue_category cat");

        // With a map id, only categories with a venue in that region, directly or through a
        // sub-category, survive the inner joins; GROUP BY 1 folds the repeated matches.
        if (mapId != null) {
            query.append(" LEFT JOIN venue_category sub_cat ON sub_cat.parent_ref = cat.serial");
            query.append(" JOIN venue v ON v.venue_category_ref=cat.serial OR "
                    + "v.venue_category_ref=sub_cat.serial");
            query.append(" JOIN venue_map_region_links vmrl ON vmrl.venue=v.serial AND"
                   +" vmrl.map_region="+mapId);
        }
        
        query.append(" WHERE 1 ");        
        
        // A categoryRef of -1 lists top-level categories; otherwise children of categoryRef.
        if (categoryRef == -1) {
            query.append(" AND (cat.parent_ref IS NULL OR cat.parent_ref=0)");
        } else {
            query.append(" AND cat.parent_ref=" + categoryRef);
        }
        
        // Orders by name without case, then by column 2, by position.
        query.append(" GROUP BY 1" + " ORDER BY 3 COLLATE NOCASE,2 ASC");

        return query;
    }
    

	public static Set<Long> getSelectedIds(Context context) {

		Set<Long> filters = new HashSet<Long>();

        Preferences prefs = Preferences.getInstance();
        
		// The key is a fixed prefix plus the selected map region serial, so each region keeps its
		// own selection.
		String filterString = prefs.getString(
                "com.selbero.azimov.model.VenueCategory.SELECTED"
                        + MapRegion.getSelectedSerial(), "");
        
		if (filterString.length() > 0) {
			String[] ids = filterString.split(",");
			for (String id : ids) {
				// An empty string gives an empty set; a non-numeric entry makes Long.valueOf throw
				// NumberFormatException.
				filters.add(Long.valueOf(id));
			}
		}

		return filters;

	}

	public static void saveSelectedIds(Context context, Set<Long> filters) {

		Preferences prefs = Preferences.getInstance();
		// Stores the ids comma-joined in set iteration order, e.g. {3, 7} as "3,7"; an empty set
		// stores "", which getSelectedIds reads as no selection.
		String filterString = TextUtils.join(",", filters);
        prefs.putString("com.selbero.azimov.model.VenueCategory.SELECTED" + MapRegion.getSelectedSerial(), filterString);

	}

    @Override
    public String getShortType() {
        return "vc";
    }

    /**
     * Reads columns 0 to 2 in the loadFields query order.
     */
    private static class VenueCategoryHydrator extends DataObject.CursorQuery {
        protected VenueCategoryHydrator(String query) {
            super(query);
        }

        @Override
        protected String describe(DataObject dataObject) {
            return "hydrate( " + dataObject.getSerial() + " )";
        }

        @Override
        protected void readRow(DataObject dataObject, Cursor c)
                throws SQLException {
            VenueCategory venueCategory = (VenueCategory) dataObject;
            venueCategory.name = c.getString(0);
            venueCategory.pictureUrl = DbHelper.getStringOrDefault(c, 1, null);
            venueCategory.topFilterRef = c.getInt(2);

        }

    }


}
