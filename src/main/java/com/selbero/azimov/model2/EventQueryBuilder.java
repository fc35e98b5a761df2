/*
 * Builds an SQLite SELECT over the event table from filters set through chained setters, then
 * build() wraps it in an SqlCursorLoader. buildQuery first checks the open database for the
 * Allowed, event_category_closure and event_top_filter_links tables and the event.is_tba column,
 * and picks joins and conditions to match. It appends all joins first, then WHERE 1 with one AND
 * clause per active filter, then GROUP BY event.serial and ORDER BY. Dates, the category parent
 * and the time window are bound as arguments. Ids, references and bounding-box numbers are written
 * into the SQL text.
 */
package com.selbero.azimov.model2;

import android.app.AlarmManager;
import android.content.Context;
import android.graphics.RectF;
import android.location.Location;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.GeoUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

public class EventQueryBuilder {

    /**
     * Only a non-null location turns on the bounding-box joins and conditions. No setter for it is
     * shown.
     */
    Location location;
    /**
     * This is passed to GeoUtils.getBoundingBox together with location. It is read only when
     * location is set.
     */
    double radius = -1;
    boolean showWhatsOn = false;
    Date startDate;
    Date endDate;
    boolean parentOnly = false;
    /**
     * The value -1 adds no price condition. The value 0 keeps free events and 1 keeps priced
     * events. Any other value also adds nothing.
     */
    int priceFilter = -1;
    Event2.Period timeFilter;
    /**
     * Comma-separated id text that is written verbatim into IN (...). A comma in it can switch
     * filtering to the closure subquery.
     */
    String categoryIds;
    String topFilterIds;
    /**
     * The value -1 means no top filter. The value is written straight into the SQL text, not bound
     * as an argument.
     */
    long topFilterRef = -1;
    /**
     * Appended verbatim between the joins and WHERE, so it must hold join text that starts with a
     * space.
     */
    String extraWhere;
    Long[] eventIds;
    String orderBy;
    /**
     * A negative value turns the time-window filter off. Otherwise it is the look-back span in
     * seconds.
     */
    private long withinSeconds = -1;
    /**
     * Only values above -1 add the closure join and the closure.parent_ref condition, so both
     * appear together.
     */
    private long categoryParentRef = -1;
    private String sortColumn;
    private boolean reverseOrder = false;
    private boolean placementBottom = false;

    Context context;
    boolean skipChildLinks = false;

    /**
     * The application context is taken here because build() needs it for the loader.
     */
    public EventQueryBuilder() {
        context = Controller.getAppContext();
    }

    public EventQueryBuilder setTimeFilter(Event2.Period timeFilter) {
        this.timeFilter = timeFilter;
        return this;
    }

    public EventQueryBuilder setStartDate(Date startDate) {
        this.startDate = startDate;
        return this;
    }

    public EventQueryBuilder setEndDate(Date endDate) {
        this.endDate = endDate;
        return this;
    }

    /**
     * For example, 3600 keeps events that have started and that stop later than one hour ago.
     */
    public EventQueryBuilder setWithinSeconds(long withinSeconds) {
        this.withinSeconds = withinSeconds;
        return this;
    }

    public EventQueryBuilder setTopFilterRef(long topFilterRef) {
        this.topFilterRef = topFilterRef;
        return this;
    }

    public EventQueryBuilder setCategoryIds(String categoryIds) {
        this.categoryIds = categoryIds;
        return this;
    }

    public EventQueryBuilder setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public EventQueryBuilder setOrderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public EventQueryBuilder setShowWhatsOn(boolean showWhatsOn) {
        this.showWhatsOn = showWhatsOn;
        return this;
    }

    public EventQueryBuilder setEventIds(Long[] eventIds) {
        this.eventIds = eventIds;
        return this;
    }

    public EventQueryBuilder setEventIds(Collection<Long> eventIds) {
        // The collection is copied into an array at call time, so later changes to the collection
        // do not affect the query.
        this.eventIds = eventIds.toArray(new Long[eventIds.size()]);
        return this;
    }

    public EventQueryBuilder setParentOnly(boolean parentOnly) {
        this.parentOnly = parentOnly;
        return this;
    }

    /**
     * Only 0 (free) and 1 (priced) change the query; see buildQuery.
     */
    public EventQueryBuilder setPriceFilter(int priceFilter) {
        this.priceFilter = priceFilter;
        return this;
    }

    /**
     * Together with parentOnly, this decides which event_event_links join is used and which NULL
     * test is applied.
     */
    public EventQueryBuilder setSkipChildLinks(boolean skipChildLinks) {
        this.skipChildLinks = skipChildLinks;
        return this;
    }

    public EventQueryBuilder setCategoryParentRef(long categoryParentRef) {
        this.categoryParentRef = categoryParentRef;
        return this;
    }

    /**
     * Limits the events to one category; -1 means no category filter.
     */
    public EventQueryBuilder setCategory(long categoryId) {
        this.categoryIds = categoryId == -1 ? null : Long.toString(categoryId);
        return this;
    }

    /**
     * The column to order by when no order by text is set. A name without a table, such as
     * "time_start", is read as a column of the event table.
     */
    public EventQueryBuilder setSortColumn(String sortColumn) {
        this.sortColumn = sortColumn;
        return this;
    }

    /**
     * Orders the sort column descending.
     */
    public EventQueryBuilder setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
        return this;
    }

    /**
     * Places the events still to be announced (is_tba) after all others, where the column exists.
     */
    public EventQueryBuilder setPlacementBottom(boolean placementBottom) {
        this.placementBottom = placementBottom;
        return this;
    }

    /**
     * buildQuery runs here at once, so the database must already be open when build() is called.
     */
    public SqlCursorLoader build() {
        return new SqlCursorLoader(context, buildQuery());
    }

    /**
     * Each call checks the schema again and starts a fresh statement. When startDate is set
     * without endDate, the computed end is stored in endDate and reused by later calls.
     */
    public SqlStatement buildQuery() {
        SqlStatement sql = new SqlStatement();
        RectF bounds = null;
        if (location != null) {
            // create a bounding box
            bounds = GeoUtils.getBoundingBox(location, radius);
        }

        // check if the allowed table exists
        boolean hasAllowed = DbHelper.tableExists(Database.getOpenDatabase(), "Allowed");

        // load the event table
        String eventFields = Event2.getProjection()
                .toSql();
        if (!hasAllowed) {
            // When the Allowed table is missing, the projection is left unchanged and no allowed
            // column is selected.
            eventFields += "";
        } else {
            eventFields += ", allowed";
        }
        sql.append("SELECT DISTINCT " + eventFields + " FROM event");
        // join with allowed if it exists
        if (hasAllowed) {
            // This is an inner join, so an event with no Allowed row of type 'event' is dropped,
            // not just one marked invisible.
            sql.append(" JOIN Allowed ON id = event.serial AND type = 'event'");
        }

        // check here if we need to ignore multitible sub cats
        boolean ignoreChildCategoryFilter = !TextUtils.isEmpty(categoryIds) && categoryIds.contains(",");
        // check if closure's exist
        boolean closureExist = ignoreChildCategoryFilter && AppSettings.useCategoryClosure() && DbHelper.tableExists(Database.getOpenDatabase(), "event_category_closure");

        // apply category filter
        if (!closureExist || categoryParentRef > -1) {
            // check if we need to get child categories
            if (categoryParentRef > -1) {
                // The alias closure is required by the closure.parent_ref condition added further
                // down; the two must stay in step.
                sql.append(" JOIN event_event_category_links as eeclsub "
                        + "ON event.serial = eeclsub.event "
                        + " JOIN event_category_closure AS closure "
                        + "ON eeclsub.event_category = closure.child_ref ");
            }

            // add the category filter
            if (!closureExist && !TextUtils.isEmpty(categoryIds)) {
                // With a single category id, or with the closure path unavailable, a plain IN
                // match on the link table is enough.
                sql.append(" JOIN event_event_category_links ON event.serial = event_event_category_links.event"
                        + " AND event_event_category_links.event_category IN (" + categoryIds + ")");
                sql.append(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
            }
        }

        // An event linked to several categories yields one row per link here. The GROUP BY
        // event.serial at the end folds them back to one row per event.
        boolean applyMainCategoryFilter = AppSettings.isMainCategoryFilterEnabled();
        if (applyMainCategoryFilter) {
            boolean main1To1 = AppSettings.isMainCategoryLeftJoin();
            // The LEFT setting keeps events with no category link at the join stage. The
            // background_color IS NOT NULL condition later still tests the joined category.
            sql.append((main1To1 ? " LEFT" : ""));
            sql.append(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            sql.append((main1To1 ? " LEFT" : ""));
            sql.append(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category");
        }
        // join the venue
        sql.append(" LEFT JOIN venue ON event.venue = venue.serial");

        // join the main parent of the event's venue
        sql.append(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // The NULL condition further down refers to the join chosen here, so parentOnly and
        // skipChildLinks drive both. With skipChildLinks set and parentOnly not set, neither is
        // added.
        if (parentOnly) {
            // add the parent filter
            sql.append(" LEFT JOIN event_event_links ON event_event_links.event_parent = event.serial");
        } else if (!skipChildLinks) {
            // add the child filter
            sql.append(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
        }

        // If the link table exists, the top filter becomes a join on it. Otherwise it becomes the
        // event.top_filter_ref condition added further down, so only one of the two applies.
        boolean isMultiTopFilter = DbHelper.tableExists(Database.getOpenDatabase(), "event_top_filter_links");
        if (topFilterRef != -1 && isMultiTopFilter) {
            // replace topFilterRef with join table
            sql.append(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial AND event_top_filter_links.top_filter = " + topFilterRef);
        }

        // check if we have an extra join
        if (!TextUtils.isEmpty(extraWhere)) {
            // The text is placed before " WHERE 1", so it can add joins. A bare condition here
            // would produce invalid SQL.
            sql.append(extraWhere);
        }

        // build the where
        sql.append(" WHERE 1");
        // The WHERE 1 above lets every later condition start with " AND", whichever filters are
        // active.
        if (showWhatsOn) {
            sql.append(" AND event.show_whatson=1");
        }

        // apply the date filter if choosen
        if (timeFilter != null) {
            // Only NOW and FUTURE add a condition; any other period adds none. SQLite's
            // datetime('now') is UTC text, compared with the stored values as strings.
            switch (timeFilter) {
                case NOW:
                    sql.append(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
                    break;
                case FUTURE:
                    sql.append(" AND event.time_start > datetime('now')");
                    break;
            }
        }
        // apply the time filter
        if (startDate != null) {
            // The explicit ?1 and ?2 assume these are the first two arguments added. An addArg
            // placed before this point would shift the bindings.
            sql.append(" AND event.time_start >= ?1 AND event.time_start < ?2");
            sql.addArg(DateUtil.formatDatetime(startDate));
            // With no end date the window is one day (INTERVAL_DAY, 86,400,000 ms). For example, a
            // start of 10:00 gives an end of 10:00 the next day, excluded by the < test.
            if (endDate == null) {
                // select 1 day
                endDate = new Date(startDate.getTime() + AlarmManager.INTERVAL_DAY);
            }
            sql.addArg(DateUtil.formatDatetime(endDate));
        }

        // add in the topfilter filter
        if (topFilterRef != -1 && !isMultiTopFilter) {
            // This is reached only when event_top_filter_links is missing. The join above covers
            // the other case.
            sql.append(" AND event.top_filter_ref=" + topFilterRef);
        }

        // add in the top filter list
        if (!TextUtils.isEmpty(topFilterIds)) {
            sql.append(" AND event.top_filter_ref IN (" + topFilterIds + ")");
        }

        // apply the category parent filter
        if (categoryParentRef > -1) {
            // This bare ? takes the next number after ?2, so with a date filter the parent ref
            // binds as the third argument.
            sql.append(" AND closure.parent_ref = ?");
            sql.addArg(categoryParentRef + "");
        }

        if (closureExist) {
            // Each top-level category (parent_ref 0 or NULL) scores 0 if no filter id descends
            // from it, 1 if this event is linked to one that does, and -5,000,000 otherwise. The
            // sum must be positive. For example, with filter ids 5 (under top A) and 9 (under top
            // B), an event linked only to 5 scores 1 - 5,000,000 and is dropped. An event linked
            // to both scores 2 and is kept.
            sql.append(" AND (SELECT Sum(CASE"
                            + "                      WHEN (SELECT Count()"
                            + "                            FROM   event_category_closure AS closure"
                            + "                            WHERE  ec.serial = closure.parent_ref"
                            + "                                   AND closure.child_ref IN ("+categoryIds+")) ==  0"
                            + "                      THEN  0"
                            + "                      WHEN (SELECT Count()"
                            + "                            FROM   event_category_closure AS closure"
                            + "                                   JOIN event_event_category_links AS eecl_filter"
                            + "                                     ON closure.child_ref ="
                            + "                                        eecl_filter.event_category"
                            + "                                        AND eecl_filter.event = event.serial"
                            + "                            WHERE  ec.serial = closure.parent_ref"
                            + "                                   AND closure.child_ref IN ("+categoryIds+")) > 0"
                            + "                      THEN 1"
                            + "                      ELSE -5000000"
                            + "                    end)"
                            + "         FROM   event_category AS ec"
                            + "        WHERE  ( ec.parent_ref = 0"
                            + "                  OR ec.parent_ref IS NULL )) > 0"
            );
        }

        if (applyMainCategoryFilter) {
            sql.append(" AND main_event_category.background_color IS NOT NULL");
        }

        // add in the location filter using a basic bbox filter
        if (location != null) {
            // The smaller of each pair is taken as the lower bound, whichever way the RectF edges
            // are oriented. For example, top 51.6 and bottom 51.4 give 51.4 <= gps_lat <= 51.6. A
            // venue with NULL coordinates, or an event with no venue, fails these tests.
            sql.append(" AND "
                    + "venue" + ".gps_long >= " + (bounds.left < bounds.right ? bounds.left : bounds.right)
                    + " AND "
                    + "venue" + ".gps_long <= " + (bounds.left < bounds.right ? bounds.right : bounds.left)
                    + " AND "
                    + "venue" + ".gps_lat >= " + (bounds.top < bounds.bottom ? bounds.top : bounds.bottom)
                    + " AND "
                    + "venue" + ".gps_lat <= " + (bounds.top < bounds.bottom ? bounds.bottom : bounds.top));
        }

        // apply the price filter
        if (priceFilter != -1) {
            // Free means the price is the empty string, 'Free', '0' or NULL. Priced is the exact
            // negation, so each event falls into exactly one of the two.
            if (priceFilter == 0) {
                // only return free
                sql.append(" AND (price=''");
                sql.append(" OR price='Free'");
                sql.append(" OR price='0'");
                sql.append(" OR price IS NULL)");

            } else if (priceFilter == 1) {
                // only return results with a price
                sql.append(" AND (price<>''");
                sql.append(" AND price<>'Free'");
                sql.append(" AND price<>'0'");
                sql.append(" AND price IS NOT NULL)");
            }
        }
        if (eventIds != null) {
            // For example, ids {3, 7} become "event.serial IN (3,7)".
            sql.append(" AND event.serial IN (" + TextUtils.join(",", eventIds) + ")");
        }
        // check if we only have parents
        if (parentOnly) {
            // only return events that are parents
            sql.append(" AND event_event_links.event_parent IS NOT NULL");

        } else if (!skipChildLinks) {
            // only return events that are singles / parents
            sql.append(" AND event_event_links.event_child IS NULL");
        }

        // apply the allowed filter
        if (hasAllowed) {
            // Events that have an Allowed row marked with the invisible flag value are removed.
            // This is on top of the inner join above.
            sql.append(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + AvailabilityFlag.invisible.getColumnValue() + " AND type = 'event')");
        }

        // This keeps events with time_start before now and time_stop after now minus
        // withinSeconds. The current time binds first because its ? comes first.
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" text for the comparison.
        if (withinSeconds > -1) {
            // set the date parameters
            Timestamp date = new Timestamp(System.currentTimeMillis() - (withinSeconds * 1000));
            Timestamp currentDate = new Timestamp(System.currentTimeMillis());

            sql.append(" AND event.time_start < ?");
            sql.append(" AND event.time_stop > ?");

            // store the select args
            sql.addArg(currentDate.toString());
            sql.addArg(date.toString());
        }

        sql.append(" GROUP BY event.serial");
        // Order-by text, when set, replaces the sort column entirely.
        if (!TextUtils.isEmpty(orderBy)) {
            sql.append(" ORDER BY " + orderBy);
        }
        // Without order by text, the sort column orders the rows.
        if (TextUtils.isEmpty(orderBy) && !TextUtils.isEmpty(sortColumn)) {
            // For example, sortColumn "time_start" with reverseOrder and placementBottom set
            // yields "ORDER BY event.is_tba, event.time_start DESC". The ascending is_tba puts
            // rows with the lower is_tba value first.
            String order = (sortColumn.contains(".") ? sortColumn : "event." + sortColumn)
                    + (reverseOrder ? " DESC" : "");
            if (placementBottom && DbHelper.fieldExists("event", "event.is_tba")) {
                order = "event.is_tba, " + order;
            }
            sql.append(" ORDER BY " + order);
        }

        return sql;
    }
}
