package com.selbero.azimov.model2;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.data.favorites.FavoritesIndex;
import com.selbero.azimov.util.ArrayUtils;
import com.selbero.azimov.util.ColumnProjection;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import net.sqlcipher.SQLException;

/**
 * Model for a row of the event_type table. Name, picture URL, top filter ref and favoritable flag
 * are lazy-loaded by one static hydrator shared by all instances.
 */
public class EventType extends QuickPlay {

   // The top-level filter ref or zero if none.
   private int topFilterRef;

   // Standard constructor.
   public EventType(long serial) {
      // The table name passed to the base is the same string getTableName and getType return.
      super(serial, "event_type");
   }

   /**
    * Query used to hydrate the object's fields
    */
   private static DataObject.CursorQuery hydrator = null;

   /**
    * Hydration routine for lazy load
    */
   private void initHydrator() {
      // The hydrator is static, so it is built on first use and reused by every instance after
      // that.
      if( hydrator != null ) return;

      // Create new hydrator
      hydrator = new DataObject.CursorQuery(
         "SELECT et.name, " +
            "et.picture_url, " +
            "et.top_filter_ref, " +
             DbHelper.aliasColumn("event_type", "favoritable", "1", "et.favoritable") + " " +
             "FROM event_type AS et WHERE et.serial = ?1" )
      {
         @Override
         protected String describe(DataObject obj)
         {
             // This returns a label built from the serial, such as "hydrate( 42 )". The SQL itself
             // is given to the constructor and binds the serial as ?1.
             return "hydrate( " + obj.getSerial() + " )";
         }

         @Override
         protected void readRow(DataObject obj, Cursor cursor) throws SQLException
         {
             // Cursor indexes follow the SELECT order: 0 name, 1 picture_url, 2 top_filter_ref, 3
             // favoritable.
             final EventType self = (EventType) obj;
             self.name = cursor.getString(0);
             self.pictureUrl = DbHelper.getStringOrDefault(cursor, 1, null);
             // Zero means no top-level filter, as getTopFilterRef reports.
             self.topFilterRef = cursor.getInt(2);
             // Only an exact 1 enables the item. Any other value disables it.
             self.enabled = cursor.getInt(3) == 1;
         }
      };
   }

   /**
    * Find the original serial
    */
   public static String getOriginalSerial(long serial) {
      // Yields null when no event_type row has this serial.
      return getSettingValue("SELECT original_serial FROM event_type WHERE serial = '" + serial + "'", null);
   }

   /**
    * Parse event matches
    */
   @Override
   protected String parseEventMatch(String patternFull, Map<String, String> tokens, String match, String pattern, String identifier, String name, boolean escape) {
      // Only the "event" identifier is resolved here, against the first event of this type. Other
      // identifiers, and types with no event, fall through to the superclass.
      if (identifier.equals("event")) {
         long evt = getFirstEventSerial();
         // Both 0 and the -1 returned for "no event" fail this check.
         if (evt > 0) {
            final Event2 event = new Event2(evt);
            String t = event.getText(name);
            if (tokens != null) {
               // replaceAll treats the stored token as a regular expression. Every match of it is
               // stripped from the event text.
               String pre = tokens.get(pattern);
               if (!TextUtils.isEmpty(pre)) {
                  t = t.replaceAll(pre, "");
               }
            }

            if (escape) {
               try {
                  // With UTF-8, "a b" becomes "a+b". If encoding throws, the unencoded text is
                  // used.
                  t = URLEncoder.encode(t, "UTF-8");
               }
               catch (UnsupportedEncodingException e) {
                  Logger.error("Index", "parseMatch", e);
               }
            }
            // String.replace swaps every literal occurrence of match, not a pattern.
            return patternFull.replace(match, t);
         }
      }

      return super.parseEventMatch(patternFull, tokens, match, pattern, identifier, name, escape);
   }

   // Load the hydrated fields.
   @Override
   protected void loadFields() {
      // Builds the shared hydrator if needed, then fills this object's fields from it.
      initHydrator();
      hydrator.load(this);
   }

   /**
    * Count the number of events for the index
    * 
    * @return The number of events registered for the given index object.
    */
   public int getEventCount() {
      // Counts rows in event_event_type_links only. Events tied through the event.event_type
      // column are not included.
      String query = "SELECT COUNT(*) FROM event_event_type_links WHERE " +
                     "event_type" + "=" + getSerial();

      // The count comes back as a Double and is narrowed to int. It is 0 when the query gives no
      // result.
      return queryDouble(query, 0D).intValue();
   }

   /**
    * Find the first event based on the event type
    * 
    * @return Serial of the first event for the event type, or -1 if no event
    */
   public long getFirstEventSerial() {
      // First tries events whose own event_type column points here. There is no ORDER BY, so the
      // database decides which row comes first.
      String query = "SELECT serial" +
                     " FROM event" +
                     " WHERE event_type" +
                     "=" + getSerial();

      // Get native first
      long nativeEvent = queryDouble(query, -1D).intValue();

      // Cannot be zero
      if (nativeEvent == 0 || nativeEvent == -1) {
         // A native result of 0 or -1 falls back to the link table, taking the event with the
         // earliest time_start.
         query = "SELECT DISTINCT event.serial FROM event JOIN event_event_type_links AS link " +
                 "ON link.event = event.serial WHERE link.event_type = " + getSerial() + " " +
                 "ORDER BY event.time_start ASC LIMIT 1";

         // Both lookups pass through intValue, so serials are assumed to fit in an int. The result
         // is -1 when no linked event exists.
         return queryDouble(query, -1D).intValue();
      }
      else {
         return nativeEvent;
      }
   }


   /**
    * Whether an event is reloaded as itself: true when the given event type has no row, so there
    * is no event type to reload in its place.
    */
   public static boolean isSameType(long eventSerial, long eventTypeSerial) {
      return eventTypeSerial <= 0 || !new EventType(eventTypeSerial).hasSerial();
   }

   public int getCategoryRef() {
      return queryInteger("event_type_category_ref", 0);
   }

   /**
    * Return a cursor containing the event type categories associated with this event type.
    *
    * @return The cursor, or null if none.
    */

    @Deprecated
   public Cursor queryCategories() {
      // Binds this serial as ?1. The caller owns the returned cursor and must close it.
      final String q = "SELECT DISTINCT event_type_category" +
              " as _id FROM event_type_event_type_category_links where event_type" +
              " = ?1";

      try {
          final String[] args = new String[1];
          args[0] = String.valueOf(getSerial());
          return Database.getOpenDatabase().rawQueryWithArgs(q, args);
      } catch(Throwable tr) {
          // Any failure is logged and null is returned.
          Logger.error("Index.categories()", tr.toString());
      }

      return null;
   }

   /**
    * Return the top-level filter ref for this
    * object, or zero if none set.
    */
   public int getTopFilterRef() {
      // topFilterRef is only set by hydration, so the object must be loaded before the field is
      // read.
      ensureLoaded();
      return topFilterRef;
   }

   /**
    * @return The top level venue item, or -1 if not set.
    */
   public int getVenueRef() {
      return queryInteger("venue_ref", -1);
   }

   /**
    * @return The venue ref, or the single venue shared by all events of this event type if none is set.
    */
   public int resolveVenueRef() {
      // With no explicit venue_ref, the venue is inferred from this type's events.
      int venueRef = queryInteger("venue_ref", -1);
      if (venueRef == -1) {
         final int count = Database.getOpenDatabase().queryInteger(
                 "event",
                 "count(distinct venue)",
                 "event_type= ?1",
                 new String[] {String.valueOf(serial)},
                 "event_type",
                 null,
                 null,
                 0);
         // Only exactly one distinct venue is used. Zero venues, or more than one, leave -1.
         if (count == 1) {
            // All matching events share the single venue, so any row gives the same value.
            venueRef = Database.getOpenDatabase().queryInteger(
                    "event",
                    "venue",
                    "event_type = ?",
                    new String[] {String.valueOf(serial)},
                    null,
                    null,
                    null,
                    -1);
         }
      }

      return venueRef;
   }

   @Override
   public boolean isFeatured() {
      // Featured means the serial is marked as a favorite in FavoritesIndex.
      return FavoritesIndex.isFavorite(Controller.getAppContext(), serial);
   }

   @Override
   public void addToFavorites(Context context) {
      FavoritesIndex.setFavorite(this);
   }

   @Override
   public void removeFromFavorites(Context context) {
      FavoritesIndex.clearFavorite(this);
   }

   @Override
   public int advanceFavorite(Context context, int current) {
      return FavoritesIndex.advanceFavoriteState(context, this, current);
   }

   /**
    * @return The big picture URL of the index, or null if not applicable.
    */
   @Override
   public String getPictureBigUrl() {
      return getText("picture_big_url");
   }

   /**
    * @return A cursor loader containing the main set of events for the index object.
    */
   public final SqlCursorLoader buildEventsQuery(Context context) {
      final SqlStatement stmt = new SqlStatement();
      // The Allowed table is optional. Its column, its join and its filter are each added only
      // when the table exists, and all three must stay in step.
      boolean hasAllowedTable = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");
      String allowed = hasAllowedTable ? ", allowed" : "";
      stmt.append("SELECT DISTINCT " + Event2.getProjection().toSql() + allowed + " FROM event");
      stmt.append(" JOIN event_event_type_links ON event_event_type_links.event = event.serial");
      stmt.append(" LEFT JOIN venue ON event.venue = venue.serial");
      stmt.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

      // Without useLeftJoins these are inner joins. Events lacking a category with a non-empty
      // background_color are then dropped.
      if(AppSettings.isEventCategoryEnabled() && DbHelper.fieldExists(Database.getOpenDatabase(), "event_category", "background_color")) {
          if (AppSettings.useLeftJoins()) {
              stmt.append(" LEFT");
          }
          stmt.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
          if (AppSettings.useLeftJoins()) {
              stmt.append(" LEFT");
          }
          stmt.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
      }

      if (hasAllowedTable) {
         // Events with no Allowed row get a NULL allowed value.
         stmt.append(
                 " LEFT JOIN Allowed ON id = event.serial AND type = 'event'");
      }

      // This is the only placeholder, bound below to this serial.
      stmt.append(" WHERE event_event_type_links.event_type = ?");

      if (hasAllowedTable) {
         // NULL counts as visible. Only rows flagged invisible are hidden.
         stmt.append(
                 " AND (allowed" +
                         " != " + AvailabilityFlag.invisible.getColumnValue() +
                         " OR allowed" +
                         " IS NULL)");
      }

      // Grouping collapses the duplicate rows produced by multiple link or category matches.
      stmt.append(" GROUP BY event.serial");
      stmt.append(" ORDER BY event.time_start");

      // Set arguments
      stmt.addArg(Long.toString(getSerial()));

      // Return cursor loader
      return new SqlCursorLoader(context, stmt);
   }

   /**
    * Initialize column projection
    */
   private static void initColumns() {
      // The projection reads group_name from the category link table, so any query using it must
      // join event_type_event_type_category_links.
      columns = new ColumnProjection(
      "event_type.serial _id",
      "event_type.name",
      "event_type.name_index",
      "event_type.sort_order",
      "event_type.subtitle",
      "event_type.picture_url",
      "event_type.display_style",
      "event_type.details_display_type",
          "event_type_event_type_category_links.group_name AS event_type_event_type_category_links__group_name");
      if(AppSettings.useCategoryLinks()) {
          // Comma-joined names of every category linked to the row's event type.
          columns.add(
              "(SELECT GROUP_CONCAT(event_type_category.name, ', ')" +
                  " FROM event_type et" +
                  " JOIN event_type_event_type_category_links ON et.serial = event_type_event_type_category_links.event_type" +
                  " LEFT JOIN event_type_category ON event_type_category.serial = event_type_event_type_category_links.event_type_category" +
                  " WHERE et.serial = event_type.serial) event_type_category__name"
          );
      }

      // The event count column is added only when both settings are on.
      if (AppSettings.showEventCount() && AppSettings.showEventCountDetail()) {
          columns.add(
              "(SELECT COUNT(*) FROM event_event_type_links WHERE event_type=event_type.serial) AS 'event_type.event_count'"
          );
      }
   }

   // Columns
   public static ColumnProjection columns;

   // The default set of columns to return for this table.
   public static ColumnProjection getColumns() {

      // Initialize once
      if (columns == null) {
         // Built once, so settings read here are fixed after the first call.
         initColumns();
      }

      // Return defaults
      ColumnProjection cols = columns;

      // cols is the same object as columns, so this add changes the shared projection.
      if (DbHelper.fieldExists("event_type", "event_type.top_right_image_url")) {
         cols.add("event_type.top_right_image_url");
      }

      // Return columns
      return cols;
   }

   /**
    * Build the category query.
    * <p/>
    * This builds and returns an event type query for the given category serial,
    * optionally filtered by the top-level filter ref.
    */
   public static SqlCursorLoader buildCategoryQuery(Context context, long categoryRef, long topFilterRef, boolean isRecursive, String...sort) {

      // Create statement
      final SqlStatement stmt = new SqlStatement();

      // Append core columns
      stmt.append("SELECT DISTINCT " + getColumns().toSql() + " FROM event_type");

      if (AppSettings.useCategoryLinks()) {
         // -1 means no category filter. Left joins keep event types that have no category.
         if (categoryRef == -1) {
            stmt.append(" LEFT JOIN event_type_event_type_category_links " +
                    "ON event_type.serial=event_type_event_type_category_links.event_type");

            stmt.append(" LEFT JOIN event_type_category " +
                    "ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
         }
         else {
            // Add initial category
            stmt.append(" LEFT JOIN event_type_category " +
                    "ON event_type_category.serial=?");

            // Zero levels matches only the given category itself.
            int maxIterations = 0;

            // Check for recursion
            if (isRecursive) {
               // Each depth level joins the children of the previous level, so depth 2 reaches
               // grandchildren.
               maxIterations = AppSettings.getCategoryDepth();
            }

            // Add one category join per level of depth
            for (int i = 0; i < maxIterations; i++) {
               stmt.append(" LEFT JOIN event_type_category AS event_type_category_" + i + " " +
                       "ON event_type_category_" + i + ".parent_ref=");

               // Join the base category
               if (i == 0) {
                  stmt.append("event_type_category.serial");
               }
               // Join the previous level's category
               else {
                  stmt.append("event_type_category_" + (i - 1) + ".serial");
               }
            }

            // The inner join keeps only event types linked to the category or to a joined
            // descendant.
            stmt.append(" JOIN event_type_event_type_category_links " +
                    "ON event_type.serial=event_type_event_type_category_links.event_type " +
                    "AND (event_type_event_type_category_links.event_type_category=event_type_category.serial");

            // Build list of parent ref's
            for (int i = 0; i < maxIterations; i++) {
               stmt.append(" OR event_type_event_type_category_links.event_type_category=event_type_category_" + i + ".serial");
            }

            stmt.append(")");
            // This argument is added before the top filter argument, matching placeholder order in
            // the SQL.
            stmt.addArg(String.valueOf(categoryRef));
         }
         // "WHERE 1" lets every later condition start with AND.
         stmt.append(" WHERE 1");
         // -1 disables the top filter.
         if (topFilterRef != -1) {
            stmt.append(" AND event_type.top_filter_ref = ?");
            stmt.addArg(String.valueOf(topFilterRef));
         }
      }
      else {
         // The closure table links each ancestor to all its descendants. Without category links,
         // topFilterRef and isRecursive are ignored.
         final String source = " JOIN event_type_event_type_category_links " +
                 "ON event_type.serial=event_type_event_type_category_links.event_type " +
                 "JOIN event_type_category_closure ON event_type_event_type_category_links.event_type_category=event_type_category_closure.child_ref";

         stmt.append(source);
         stmt.append(" WHERE event_type_category_closure.parent_ref = ?");
         stmt.addArg(String.valueOf(categoryRef));
      }

      stmt.append(" GROUP BY event_type.serial");

      // Plus the sort order and categories
      stmt.append(ArrayUtils.join(" ORDER BY", " event_type.", ",", "", sort));

      // Return cursor loader
      return new SqlCursorLoader(context, stmt);
   }

   /**
    * Find an object by its original serial
    *
    * @param original The original serial to lookup
    * @return The serial of the object
    */
   public static long findSerial(String original) {
      return DataObject.lookupSerialByOriginal("event_type", original);
   }

   /**
    * @return A cursor loader that returns the child index items for the given index model object.
    */
   public SqlCursorLoader getChildrenQuery(Context context) {
      return buildChildrenQuery(context, false);
   }

   /**
    * @return A cursor loader that returns the child index items, sorted by category first.
    */
   public SqlCursorLoader getSortedChildrenQuery(Context context) {
      return buildChildrenQuery(context, true);
   }

   /**
    * Build the model object + child object query for the ListAdapter.
    *
    * @return The cursor loader.
    */
   public SqlCursorLoader buildChildrenQuery(Context context, boolean sorted) {

      // Create statement builder
      SqlStatement stmt = new SqlStatement();

      // Basic select
      stmt.append("SELECT DISTINCT " + getColumns().toSql() + " FROM event_type");

      // Join the child links
      stmt.append(
            " JOIN event_type_event_type_links " +
            "ON event_type.serial" +
            "=event_type_event_type_links.event_type_child");

      // Add category links
      stmt.append(" LEFT JOIN event_type_event_type_category_links " +
              "ON event_type.serial" +
              "=event_type_event_type_category_links.event_type");

      // The columns come from getColumns above. These left joins keep
      // children that have no category.
      stmt.append(" LEFT JOIN event_type_category " +
              "ON event_type_category.serial" +
              "=event_type_event_type_category_links.event_type_category");

      // Append where and close statement
      stmt.append(
            " WHERE event_type_event_type_links.event_type_parent = ? ");
      stmt.append(" GROUP BY event_type.serial");
      stmt.append(" ORDER BY ");
      // When sorted, category order comes before the event type's own order.
      if (sorted) stmt.append("event_type_category.sort_order, event_type_event_type_category_links.group_name, event_type_category.name, ");
      // Name ordering is case-insensitive.
      stmt.append("event_type.sort_order, event_type.name_index COLLATE NOCASE, event_type.name COLLATE NOCASE");

      // Set arguments
      stmt.addArg(Long.toString(getSerial()));

      // Return cursor loader
      return new SqlCursorLoader(context, stmt);
   }

    /**
     * Get the group names of the event type categories linked to any event type.
     */
    public static String[] getGroupNames() {
        // Links with no group_name fall into one group, shown under the default group name.
        final String q = "SELECT IFNULL(etetcl.group_name," +
            "'" + Strings.searchIndexHeaderM() + "'" + ") " +
            "FROM event_type et" +
            " JOIN event_type_event_type_category_links etetcl" +
            " ON etetcl.event_type = et.serial" +
            " JOIN event_type_category etc" +
            " ON etc.serial = etetcl.event_type_category" +
            " GROUP BY etetcl.group_name" +
            " ORDER BY etc.sort_order, etetcl.group_name";
        Cursor cursor = null;
        try {
            cursor = Database.getOpenDatabase().rawQueryWithArgs(q, (String[]) null);
            // No rows yields null, not an empty array.
            if(cursor != null && cursor.getCount() > 0) {
                final String[] groupNames = new String[cursor.getCount()];
                int i = 0;
                while(cursor.moveToNext()) {
                    groupNames[i] = cursor.getString(0);
                    i++;
                }
                return groupNames;
            }
        } catch(Throwable tr) {
            Logger.error("Index.groupNames()", tr.toString());
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
    * Find the name of the first entity linked to this event type
    */
   public String getEntityName() {

      // Init
      String result = null;
      // Only the first row is used, and there is no ORDER BY to pick it.
      String query = "SELECT entity.name " +
                     "FROM event_event_type_links " +
                     "links JOIN entity " +
                     "ON entity.serial" +
                     "=links.entity_ref " +
                     "WHERE links.event_type = " + getSerial();

      // Load the role
      try {
         Cursor cursor = Database.getOpenDatabase().rawQuery(query);
         if (cursor != null) {
            if (cursor.moveToFirst()) {
               result = cursor.getString(0);
            }

            // Close and return
            cursor.close();
         }
      }
      // Error
      catch (Throwable tr) {
         // Errors are logged and null is returned.
         Logger.error("Index", "getRole", tr);
      }

      // Return the name
      return result;
   }

   /**
    * Determine if the event type uses display style 1.
    */
   public boolean usesDisplayStyle() {
      // A missing row yields -1, which counts as false.
      return 1 == queryIntValue(
         "SELECT display_style from event_type" +
         " WHERE serial = " + getSerial(), -1
      );
   }

    /**
     * Return the event type category that has a background color available.
     */

    public EventTypeCategory getCategoryWithColor(Context context) {

        // Empty-string colours still match here, unlike buildEventsQuery, which excludes ''.
        final String query = "SELECT event_type_category.serial" +
            " FROM event_type_category" +
            " JOIN event_type_event_type_category_links ON " +
            "event_type_category = event_type_category.serial" +
            " WHERE event_type = ?1" +
            " AND event_type_category.background_color IS NOT NULL" +
            " LIMIT 1";

        final String[] args = new String[1];
        args[0] = String.valueOf(getSerial());
        try {
            final Cursor c = Database.getOpenDatabase().rawQueryWithArgs(query, args);
            // Only the first matching category is used. The result is null if none matches.
            final EventTypeCategory category = c.moveToFirst() ? new EventTypeCategory(c.getInt(0)) : null;
            c.close();
            return category;
        } catch(Throwable tr) {
            Logger.error("Index.getCategoryWithColor()", tr.toString());
        }
        return null;
    }

   /**
    * get the sponsors query for the given GroupIndex, or null if sponsors are not linked to event types
    */
   public SqlCursorLoader getSponsorsQuery(Context context) {
      // Returns null when the link table is absent, so callers must handle null.
      if (DbHelper.tableExists(Database.getOpenDatabase(), "sponsor_event_type_links")) {
         return new SqlCursorLoader(context, Database.getOpenDatabase().getDatabase(),
                  "SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url  FROM sponsor_event_type_links as link JOIN "
                           + "sponsor ON link.sponsor = sponsor.serial  WHERE link.event_type = ?1",
                  new String[] { String.valueOf(getSerial()) });
      }

      return null;
   }

   @Override
   public String getTableName() {
      return "event_type";
   }

   @Override
   public boolean isSelectable() {
      return true;
   }

   @Override
   public String getTag() {
      return "/index";
   }

   @Override
   public String getType() {
      return "event_type";
   }
   
   @Override
   public String getShortType() {
      return "et";
   }
}
