package com.selbero.azimov.schedule;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.adapters.CategoryAdapter;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.model2.EventCategory;
import com.selbero.azimov.model2.TimeFilterPrefs;
import com.selbero.azimov.ui.ScheduleViewPager;
import com.selbero.azimov.schedule2.ScheduleFilter;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.SqlCursorLoader;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Top level category screen
 *
 */
public class DayScheduleFragment extends ScheduleDayPager {

    // default filter
    private long defaultFilterId = -1;
    // stacks
    private Map<Integer, Stack<Long>> dayStacks = new HashMap<Integer, Stack<Long>>();

    /**
     * Constructor
     *
     * @param host {@link com.selbero.azimov.ui.ScheduleViewPager}
     * @param nav  {@link com.selbero.azimov.t.Nav}
     */
    public DayScheduleFragment(ScheduleViewPager host, Nav nav) {
        super(host, nav);
        try {
            // A category that is null or not numeric keeps the default filter id at -1.
            defaultFilterId = Long.parseLong(nav.getCategory());
        } catch (Exception e) {

        }
    }

    @com.squareup.otto.Subscribe
    @Override
    public void onNewScheduleFilters(ScheduleFilter filters) {
        super.onNewScheduleFilters(filters);
    }

    @Override
    protected androidx.loader.content.Loader<Cursor> createDayLoader(final int day) {
        if (hasCategories(day)) {
            return buildQuery(context, filters.getTopFilterId(),
                    topCategoryId(day), !AppSettings.isCategoryExpandDisabled(), day);
        } else {
            ScheduleFilter filt = filters.copy();
            // determine day
            Stack<Long> recentDay = dayStacks.get(day);
            long filterId = defaultFilterId;
            if (recentDay != null && !recentDay.isEmpty()) {
                // The stack is scanned from the top down, and -1 entries are skipped. The most
                // recently pushed real id wins, and the default is used if there is none.
                for (int i = recentDay.size() - 1; i >= 0; i--) {
                    if (recentDay.get(i) != -1) {
                        filterId = recentDay.get(i);
                        break;
                    }
                }
            }

            if (filterId == -1) {
                filterId = defaultFilterId;
            }

            // set filter id
            filt.setCategoryParentRef(filterId);

            return filt.buildQuery(dayTimes.get(day))
                    .setSkipChildLinks(session.showsChildEvents())
                    .build();
        }
    }

    @Override
    public RowAdapter createDayFragment(final int day) {
        if (hasCategories(day)) {
            return new CategoryAdapter(
                    activity,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked view's tag must hold a numeric category id; otherwise
                            // parseLong throws NumberFormatException.
                            pushCategory(Long.parseLong(v.getTag().toString()), day);
                        }
                    }, "event");
        }
        return super.createDayFragment(day);
    }

    /**
     * Push a new value on the stack of the given day
     *
     * @param value
     * @param day
     */
    private void pushCategory(long value, int day) {
        // create stack for day
        Stack<Long> recentDay = dayStacks.get(day);
        // check day
        if (recentDay == null || recentDay.isEmpty()) {
            // An empty stack is replaced by a new one, as well as a missing one.
            recentDay = new Stack<Long>();
            // push day
            dayStacks.put(day, recentDay);
        }
        // A failure while pushing or refreshing is ignored, and any value already pushed stays on
        // the stack.
        try {
            // push value
            recentDay.push(value);
            // reload the pager
            refreshPager();
        } catch (Exception ex) {
        }
    }

    /**
     * Return true if the day's category query has content
     *
     * @param day day index
     * @return true if the category query for the day returns at least one row
     */
    private boolean hasCategories(final int day) {
        Long categoryId = topCategoryId(day);

        if (categoryId == null) {
            return true;
        }

        SqlCursorLoader loader = buildQuery(context, filters.getTopFilterId(),
                categoryId, false, day);

        Cursor c = loader.loadInBackground();

        // The row count and the first row are read before the cursor is closed. The cursor is
        // closed on every path that reaches here.
        int size = c.getCount();
        long id = -1;
        if (c.moveToFirst()) {
            id = c.getLong(0);
        }

        c.close();

        // When no category is selected (-1), the day shows sessions rather than the category list,
        // whatever the query returned.
        if (categoryId == -1) {
            return false;
        }

        return size >= 1;
    }

    /**
     * Find the top category id for the given day index
     *
     * @param day day index
     * @return
     */
    private long topCategoryId(int day) {
        Stack<Long> recentDay = dayStacks.get(day);
        if (recentDay == null || recentDay.isEmpty()) {
            // show the default day
            return defaultFilterId;
        } else {
            // The top of the stack is the category most recently pushed for this day.
            return recentDay.peek();
        }
    }

    /**
     * Build the query for the given day
     *
     * @param context
     * @param topFilterId
     * @param catId
     * @param expandLevel
     * @param day         day index
     * @return
     */
    public SqlCursorLoader buildQuery(Context context,
                                      long topFilterId,
                                      long catId,
                                      boolean expandLevel, int day) {

        String sessionIds = TextUtils.join(",", filters.getCategoryIds());
        String catIds = TextUtils.join(",", EventCategory.loadSelected(context));
        // A day time of -1 adds no event join, so categories are not limited to any date range.
        boolean isToday = dayTimes.get(day) == -1;

        String eventSelect = "";

        if (!isToday) {
            Pair<String, String> dateRange = dayRange(context, day);

            // The range is half-open: the start is inclusive and the end is exclusive. The values
            // are compared as formatted strings, so the format from DateUtil.formatDatetime must
            // sort in time order.
            eventSelect =
                    // join against event
                    " JOIN event e ON (e.serial = links.event) "
                            + "   AND e.time_start  >= '" + dateRange.first
                            + "' AND e.time_start < '" + dateRange.second + "'";
        }

        return EventCategory.queryCategories(context,
                topFilterId,
                catId,
                sessionIds, expandLevel, eventSelect);
    }


    /**
     * Gets the day range for the given day
     *
     * @param context
     * @param day
     * @return
     */
    private Pair<String, String> dayRange(Context context, int day) {

        long dayValue = dayTimes.get(day);

        // time zone
        final TimeZone zone = DateUtil.currentZone();

        // setup start date
        Calendar dateFloat = Calendar.getInstance(zone);
        dateFloat.setTimeInMillis(dayValue);

        // setup end date
        Calendar dateFloat2 = Calendar.getInstance(zone);
        dateFloat2.setTimeInMillis(dayValue);

        final int sTime = TimeFilterPrefs.getStartTime(context);
        final int eTime = TimeFilterPrefs.getEndTime(context);

        // Only the hour is changed, so the start keeps the minutes of dayValue. For a midnight day
        // with start 8 and end 17, the range is 08:00 to 17:59.
        dateFloat.set(Calendar.HOUR_OF_DAY, sTime);
        dateFloat2.set(Calendar.HOUR_OF_DAY, eTime);
        dateFloat2.set(Calendar.MINUTE, 59);

        // adjust start value
        if (sTime < DateUtil.getCalendarSetting()) {
            // start time is in the next day
            dateFloat.add(Calendar.DATE, 1);
            dateFloat2.add(Calendar.DATE, 1);
        } else {
            // check end - end date is in the next day
            if (eTime < sTime) {
                dateFloat2.add(Calendar.DATE, 1);
            }
        }

        String start = DateUtil.formatDatetime(dateFloat.getTime());
        String end = DateUtil.formatDatetime(dateFloat2.getTime());

        return new Pair<String, String>(start, end);
    }

    @Override
    protected void restoreSelectedDay() {

    }

    @Override
    protected void selectDay(int pos) {
        super.selectDay(pos);
    }

    @Override
    public boolean onBackPressed() {
        // pop the top category of the current day
        if (popCategory()) {
            return true;
        }

        return super.onBackPressed();
    }

    /**
     * Helper method that pops the current day's stack and reloads the pager
     *
     * @return false if there was nothing to pop
     */
    private boolean popCategory() {
        // Without a pager, back is not handled here.
        ViewPager pager = host.getViewPager();
        if (pager != null) {
            // get top category id
            Stack<Long> recentDay = dayStacks.get(pager.getCurrentItem());
            if (recentDay == null || recentDay.isEmpty()) {
                return false;
            } else {
                // re set stack to parent
                recentDay.pop();
            }
            // The pager is refreshed after the pop so that its loaders rebuild with the parent
            // category on top.
            refreshPager();

            return true;
        }
        return false;
    }

}
