package com.selbero.azimov.schedule;


import com.selbero.azimov.model2.logging.Logger;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.config.AppSettings;
import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.RowAdapter;
import com.selbero.azimov.adapters.SchedulePagerAdapter;
import com.selbero.azimov.factory.DateViewFactory;
import com.selbero.azimov.fragments.FragmentUtils;
import com.selbero.azimov.model.AvailabilityFlag;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.TopFilter;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.schedule2.FilterEvent;
import com.selbero.azimov.schedule2.IndexHolder;
import com.selbero.azimov.schedule2.ScheduleFilter;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.ui.ScheduleViewPager;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlStatement;
import com.selbero.azimov.util.TabLayoutHelper;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.FilterTabStrip;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day pager for the schedule
 */
@SuppressLint({"UnknownNullness", "SyntheticAccessor"})
public class ScheduleDayPager implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor>, LifecycleListener {


    protected ScheduleFilter filters = new ScheduleFilter();

    /**
     * Argument to set top filter
     */
    protected static final String TOP_FILTER = "top_filter";
    /**
     * State key for selected date
     */
    private static final String STATE_LAST_SELECTED_DAY = "state_last_selected_day";
    /**
     * Loader ID of the loader for the days (all dates)
     */
    private static final int LOADER_ID_FOR_EVENT_DAYS = 1122;

    /**
     * Menu item ID of the filter toggle
     */
    private static final int FILTER_MENU_ITEM_ID = 234;

    /**
     * Date format used to store and retrieve date components from SQLite (helps group days)
     */
    private final String dateFormat = "yyyy-MM-dd";

    /**
     * State key for the first visible event
     */
    private static final String STATE_LAST_EVENT = "state_last_event";

    /**
     * Reference to host
     */
    protected final ScheduleViewPager host;
    /**
     * Reference to context
     */
    protected final Context context;
    /**
     * Reference to activity
     */
    protected Activity activity;

    /**
     * Adapter for the day pager
     */
    protected SchedulePagerAdapter pagerAdapter;

    /**
     * Contains the time stamps for each of the days
     */
    protected List<Long> dayTimes = new ArrayList<>();

    /**
     * Set of months active in this event set
     */
    private List<MonthEntry> monthEntries = new ArrayList<>();

    /**
     * Contains the selected day
     */
    private int selectedDay = -1;

    /**
     * Contains the application session
     */
    protected final Nav session;

    /**
     * Loader manager
     */
    private androidx.loader.app.LoaderManager loaderManager;

    /**
     * Click listener for an event
     */
    private View.OnClickListener dayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            long id = EventAdapter2.getIdFromTag(v);
            long type = 0;

            com.selbero.azimov.model2.DataObject open = new Event2(id);

            // open the event type instead when event lists are not simple
            if (!AppSettings.isSimpleEventList()) {

                type = Event2.getEventTypeIdFor(id);
                // Only a positive type id replaces the event with its event type.
                if (type > 0) {
                    open = new EventType(type);
                }

            }

            open.reload();
        }
    };

    /**
     * Update title
     */
    private void updateTitle() {
        TextView titleView = host.getMonthText();
        String monthName = monthName(currentMonth);
        titleView.setText(host.isUppercase() ? monthName.toUpperCase() : monthName);
    }

    /**
     * A month and the index of its first day
     */
    private class MonthEntry {
        public final int month;

        public MonthEntry(int month, int firstIndex) {
            this.month = month;
            this.firstIndex = firstIndex;
        }

        public final int firstIndex;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MonthEntry)) return false;

            MonthEntry that = (MonthEntry) o;

            if (month != that.month) return false;
            return firstIndex == that.firstIndex;
        }

        @Override
        public int hashCode() {
            int result = month;
            // Uses the same two fields as equals, so equal entries hash alike.
            result = 31 * result + firstIndex;
            return result;
        }
    }

    /**
     * Return the month for the day index
     *
     * @param dayIndex index of the day
     * @return the month, or 0 when there are no months
     */
    private int monthIndexForDay(int dayIndex) {
        // Entries are in ascending firstIndex order. The result is the month of the last entry
        // whose firstIndex is not past dayIndex. With (0, 0) and (1, 3), days 0 to 2 give 0 and
        // day 5 gives 1. An empty list also returns 0, which is indistinguishable from the first
        // month.
        MonthEntry prev = null;
        for (int ix = 0; ix < monthEntries.size(); ix++) {
            MonthEntry me = monthEntries.get(ix);
            if (prev != null && me.firstIndex > dayIndex) {
                return prev.month;
            }
            prev = me;
        }
        return (prev != null) ? prev.month : 0;
    }

    /**
     * Stores the row adapters by loader ID
     */
    private SparseArray<WeakReference<RowAdapter>> loaderTargets = new SparseArray<>();

    /**
     * Current month contains the active month
     */
    private int currentMonth = -1;

    /**
     * Reset the pager adapter and keep the current item
     */
    protected void refreshPager() {

        ViewPager pager = host.getViewPager();
        // setAdapter resets the position, so the current item is read before and restored after.
        int currentItem = pager.getCurrentItem();
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentItem);
    }


    /**
     * Create the day pager
     *
     * @param host
     * @param session
     */
    public ScheduleDayPager(ScheduleViewPager host, Nav session) {

        this.host = host;
        this.context = Controller.getAppContext();
        this.activity = host.getActivity();
        this.session = session;
        this.loaderManager = host.getLoaderManager();

        restoreState();
    }

    /**
     * Apply new filters and reload
     */
    @com.squareup.otto.Subscribe
    public void onNewScheduleFilters(ScheduleFilter filters) {
        this.filters = filters;
        host.refreshOptionsMenu();
        reloadLoaders();
    }

    /**
     * Recreate/reset all loaders
     */
    private void reloadLoaders() {
        // Only ids still registered in loaderTargets are reloaded after a filter change.
        for (int i = 0; i < loaderTargets.size(); i++) {
            int targetId = loaderTargets.keyAt(i);
            loaderManager.restartLoader(targetId, null, this);
        }
    }


    /**
     * Apply the top filter and selected day of the session
     */
    private void restoreState() {

        if (session != null) {
            // -1 means the session carries no top filter.
            long value = session.getTopFilter();
            if (value != -1) {
                // set the top filter but don't set as default
                this.filters.setTopFilterId(value, false);
            }

            restoreSelectedDay();
        }
    }


    /**
     * Restore the selected state
     */
    protected void restoreSelectedDay() {
        // restore the selected category value of a day
        Long selectedCategory = Hashing.parseOrDefault(session.getCategory(), (Long) null);
        // A missing or unparseable category yields null, and then nothing is added.
        if (selectedCategory != null) {
            filters.addUnsyncedId(selectedCategory);
        }
    }

    /**
     * Select the given day
     *
     * @param day index of the day
     */
    protected void selectDay(int day) {
        Logger.post(new IndexHolder(day));
        host.getViewPager().setCurrentItem(day);
        currentMonth = monthIndexForDay(day);
        selectedDay = day;
        updateTitle();
    }

    /**
     * Refresh the pager
     */
    public void refresh() {
        // get the pager build
        ensurePagerAdapter();

        // set the page count
        pagerAdapter.setCount(dayTimes.size());

        // With no days yet, the days query runs first and its result reaches applyDayData through
        // loadDayTimes. Otherwise the cached days are applied directly.
        if (dayTimes.isEmpty()) {
            loaderManager.restartLoader(LOADER_ID_FOR_EVENT_DAYS, null, this);
        } else {
            applyDayData();
        }
    }

    /**
     * Set up the tab layout
     */
    private void configureTabLayout() {
        final TabLayout tabs = host.getTabLayout();


        // Fixed, filling tabs are used only when all dates fit. Otherwise the existing mode stays.
        if (!TabLayoutHelper.isTabOverflowing(tabs)) {
            tabs.setTabMode(TabLayout.MODE_FIXED);
            tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    /**
     * Initialize the UI
     */
    private void initUi() {
        setupTabs();
        setupFilterTab();
    }

    /**
     * Setup filter tab
     */
    private void setupFilterTab() {

        if (AppSettings.hasTopFilters() || AppSettings.hasFilterBar()) {

            // Held weakly because the pool task can outlive the strip's view.
            final WeakReference<FilterTabStrip> stripRef = new WeakReference<FilterTabStrip>(host.getFilterStrip());

            TaskExecutor.getHalfCpuPool().execute(new Runnable() {
                @Override
                public void run() {

                    if (!TopFilter.hasNoTopFilters()) {
                        long topFilterId = filters.getTopFilterId();

                        long[] serials = TopFilter.getSerials(true);

                        int index = 0;
                        // No break, so the last matching serial wins. With no match the first tab
                        // is selected.
                        for (int ix = 0; ix < serials.length; ix++) {
                            if (serials[ix] == topFilterId) {
                                index = ix;
                            }
                        }

                        // run on UI thread
                        final int fIndex = index;
                        AppUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                FilterTabStrip tabStrip = stripRef.get();
                                if (tabStrip != null) {
                                    tabStrip.setVisibility(View.VISIBLE);
                                    tabStrip.setOnFilterChangeListener(new FilterTabStrip.OnFilterChangeListener() {
                                        @Override
                                        public void onFilterChanged(long serial, int position) {
                                            // post onto bus
                                            filters.setTopFilterId(serial, false);
                                            Logger.post(filters);
                                        }
                                    });

                                    // last step is to select the item
                                    tabStrip.setCurrentItem(fIndex);
                                }
                            }
                        });
                    }
                }
            });
        }
    }


    /**
     * Ensure the pager adapter is created
     *
     * @return the view pager
     */
    private ViewPager ensurePagerAdapter() {

        // create the adapter if needed
        if (pagerAdapter == null) {
            pagerAdapter = new SchedulePagerAdapter(activity, this);
        }

        ViewPager pager = host.getViewPager();
        pager.setAdapter(pagerAdapter);

        return pager;
    }


    /**
     * Setup the tabs
     */
    public void setupTabs() {
        final TabLayout tabs = host.getTabLayout();
        if (tabs != null) {
            // perform binding of tabs
            bindTabs(tabs);

            // sync the tabs when the pager is swiped
            host.getViewPager().addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));


            // set current item with interface
            tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(host.getViewPager()));

            // restore state now
            if (selectedDay > -1) {
                showDay(selectedDay);
            }

            // Deferred until after the tabs added above exist in the layout. The tabs become
            // visible only once their mode has been chosen.
            tabs.post(new Runnable() {
                @Override
                public void run() {
                    configureTabLayout();
                    tabs.setVisibility(View.VISIBLE);
                }
            });
        }

        // bind swiping to the tabs
        host.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDay(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Setup tabs
     *
     * @param tabs
     */
    private void bindTabs(TabLayout tabs) {
        Calendar calendar = Calendar.getInstance(DateUtil.currentZone());
        DateViewFactory dtvf = new DateViewFactory();
        tabs.removeAllTabs();
        for (int ix = 0; ix < dayTimes.size(); ix++) {

            TabLayout.Tab tab = tabs.newTab();

            calendar.setTimeInMillis(dayTimes.get(ix));
            tab.setCustomView(dtvf.createView(calendar));

            tabs.addTab(tab);
        }

    }


    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Every loader id other than the days loader is treated as a day index into dayTimes. Day
        // indices must therefore never equal LOADER_ID_FOR_EVENT_DAYS.
        return (id != LOADER_ID_FOR_EVENT_DAYS) ? createDayLoader(id) : createDaysLoader();
    }

    /**
     * Create a day loader
     *
     * @return the day loader
     */
    protected androidx.loader.content.Loader<Cursor> createDayLoader(int index) {
        // The index must be within dayTimes. With the all-day tab enabled, index 0 yields -1.
        long time = dayTimes.get(index);
        return filters.buildQuery(time)
                .setSkipChildLinks(session.showsChildEvents())
                .build();
    }


    /**
     * Return the time of the day
     *
     * @param index index of the day
     * @return
     */
    public long getDayTime(int index) {
        return dayTimes.get(index);
    }

    /**
     * Create an all day loader
     *
     * @return
     */
    protected androidx.loader.content.Loader<Cursor> createDaysLoader() {

        final TimeZone timezoneToUse = DateUtil.currentZone();

        // hour offset of the current zone, minus the calendar setting
        final int offsetHours = (int) (timezoneToUse.getOffset(DateUtil.now().getTime()) / 3600000L) - DateUtil.getCalendarSetting();

        // build query
        SqlStatement builder = new SqlStatement("SELECT date(time_start, '" + offsetHours + " hour') AS day");
        builder.append(" FROM event");


        // The Allowed subquery is added only when the table exists and the setting is on. Without
        // the table the query would reference a missing table.
        boolean hasAllowed = DbHelper.tableExistsUncached(Database.getOpenDatabase(), "Allowed") && AppSettings.isAllowedFilterEnabled();

        builder.append(" WHERE time_start IS NOT NULL AND show_whatson=1");

        if (hasAllowed) {
            builder.append(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = "
                    + AvailabilityFlag.invisible.getColumnValue() + " AND type = 'event')");
        }

        builder.append(" GROUP BY day");
        // Rows come back in time order, so positions in dayTimes follow the calendar and month
        // entries are built in sequence.
        builder.append(" ORDER BY time_start");

        return new SqlCursorLoader(context, builder);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {

        if (loader.getId() != LOADER_ID_FOR_EVENT_DAYS) {
            deliverCursor(loader.getId(), cursor);
        } else if (host.getActivity() != null) {
            loadDayTimes(cursor);
        }
    }

    /**
     * Delivers the cursor to the adapter
     *
     * @param loaderId
     * @param cursor
     */
    private void deliverCursor(final int loaderId, Cursor cursor) {
        if (cursor == null) {
            return;
        }

        WeakReference<RowAdapter> ref = loaderTargets.get(loaderId);

        if (ref != null) {

            RowAdapter adapter = ref.get();

            if (adapter != null) {

                // update the cursor
                adapter.swapCursor(cursor);

                // Only the selected day restores the saved scroll position, and only if that
                // position is inside the new cursor. Every other case takes its state from the
                // cursor.
                if (loaderId == selectedDay && (lastEvent > -1 && lastEvent < cursor.getCount())) {
                    pagerAdapter.setEventCount(loaderId, lastEvent);
                } else {
                    pagerAdapter.updateFromCursor(loaderId, cursor);
                }

            } else {
                // The adapter has been collected, so its id is dropped and reloadLoaders no longer
                // includes it.
                loaderTargets.remove(loaderId);
            }  // bad ref, remove from targets
        }
    }


    /**
     * Refresh display after loader has loaded data
     */
    private void refreshDisplay() {

        // refresh the pager
        syncPager();

        // for the menu
        setupMonthMenu();
    }


    /**
     * Select the current day
     */
    private void selectCurrentDay() {

        TimeZone tz = DateUtil.currentZone();
        Calendar today = Calendar.getInstance(tz);
        today.setTime(DateUtil.now());

        // Moves "now" back by the same calendar setting as the day query. With a setting of 4,
        // 02:00 still counts as the previous day.
        today.add(Calendar.HOUR, -DateUtil.getCalendarSetting());

        int index = -1;

        // iterate the list of times and pick the first day that is today or later
        for (int ix = 0; ix < dayTimes.size(); ix++) {
            long startTime = dayTimes.get(ix);

            Calendar cal = Calendar.getInstance(tz);
            cal.setTimeInMillis(startTime);

            // Skips the all-day marker inserted by applyDayData.
            if (startTime != -1) {

                int yearDiff = cal.get(Calendar.YEAR) - today.get(Calendar.YEAR);

                boolean sameYear = yearDiff == 0;
                boolean sameDay = cal.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

                // True when this day falls after today. Same year: the day-of-year is greater.
                // Later year: a full year of days is added first, e.g. today 360 and the day is
                // the 5th of next year, so 365 * 1 + 5 = 370 > 360. Earlier year: the sum is
                // negative and never matches.
                boolean inLastYear = ((yearDiff > 0 ? today.getActualMaximum(Calendar.DAY_OF_YEAR) : cal.getActualMaximum(Calendar.DAY_OF_YEAR)) * yearDiff + cal.get(Calendar.DAY_OF_YEAR)) > today.get(Calendar.DAY_OF_YEAR);

                if ((sameYear && sameDay) || inLastYear) {
                    index = ix;
                    break;
                }
            }
        }

        // no match, fall back to the last day
        if (index == -1) {

            // With no matches the last day is chosen. With no days at all, index 0 is used.
            index = dayTimes.size() - 1;
            if (index < 0) {
                index = 0;
            }
        }

        showDay(index);
        selectedDay = index;
    }

    /**
     * Sync the day pager
     */
    private void syncPager() {

        // select the current day on the pager first
        if (selectedDay < 0 && AppSettings.isAutoSelectToday()) {
            selectCurrentDay();
        } else {

            // make sure the tabstrip is in sync
            final int currentItem = host.getViewPager().getCurrentItem();

            if (currentItem != selectedDay) {
                host.getViewPager().setCurrentItem(selectedDay);
            } else {
                // make sure the month entry is updated
                currentMonth = monthIndexForDay(selectedDay);
                updateTitle();
            }
        }
    }

    /**
     * Setup the month menu
     */
    private void setupMonthMenu() {

        final Activity activity = host.getActivity();

        if (activity == null) {
            return;
        }

        // make sure we have something to show
        if (monthEntries.size() == 0) {
            return;
        }

        // set selected month
        if (currentMonth < 0) {
            currentMonth = monthIndexForDay(selectedDay);
            updateTitle();
        } else {
            updateTitle();
        }

        final View titleView = host.getMonthText();
        final PopupMenu popup = new PopupMenu(activity, titleView);
        Menu menu = popup.getMenu();

        for (int ix = 0; ix < monthEntries.size(); ix++) {
            menu.add(0, ix, ix, monthName(monthEntries.get(ix).month));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final int index = item.getItemId();
                int month = monthAt(index);

                // Choosing the month already shown changes nothing.
                if (month != currentMonth) {
                    currentMonth = month;
                    updateTitle();

                    // get the first index now
                    // and show that on the pager
                    int newSelectedDay = monthEntries.get(index).firstIndex;
                    selectedDay = newSelectedDay;
                    showDay(selectedDay);
                }
                return true;
            }
        });

        // The title opens the month menu only when there is more than one month to choose from.
        if (monthEntries.size() > 1) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.show();
                }
            });
        }
    }

    /**
     * Show the given day
     *
     * @param index of the day
     */
    private void showDay(int index) {
        final TabLayout tabs = host.getTabLayout();
        // Indices outside the built tabs, including -1, change nothing.
        if (index >= 0 && index < tabs.getTabCount()) {
            TabLayout.Tab tab = tabs.getTabAt(index);
            if (tab != null) {
                if (index == 0) {
                    Logger.post(new IndexHolder(index));
                } else {
                    tab.select();
                }
            }
            host.getViewPager().setCurrentItem(index);
        }
    }

    /**
     * Return the month ID as an int
     *
     * @param index index of month in the list
     * @return
     */
    private int monthAt(int index) {
        return monthEntries.get(index).month;
    }


    /**
     * Return the name of the given month
     */
    private String monthName(Integer month) {
        // Month is a Calendar.MONTH value from 0 to 11, named in the default locale.
        return new DateFormatSymbols().getMonths()[month];
    }


    /**
     * First visible event position to restore
     */
    private int lastEvent = -1;

    /**
     * Load the days into an array list
     *
     * @param cursor
     */
    private void loadDayTimes(final Cursor cursor) {

        // Nothing is done for a missing, closed or exhausted cursor. Reading starts with
        // moveToNext from the current position.
        if (cursor == null || cursor.isClosed() || (cursor.getCount() > 0 && cursor.isAfterLast())) {
            return;
        }
        // Cursor rows are parsed on a pool thread. Results go back to the main thread, the only
        // place dayTimes and monthEntries are replaced.
        TaskExecutor.getHalfCpuPool().execute(new Runnable() {
            @Override
            public void run() {

                // The pattern matches SQLite date() output. Locale.US keeps parsing independent of
                // the device locale, and the zone matches the one used for display.
                SimpleDateFormat format = new SimpleDateFormat(dateFormat, Locale.US);
                format.setTimeZone(DateUtil.currentZone());

                final List<Long> entriesToAdd = new ArrayList<>();
                final List<MonthEntry> monthEntriesToAdd = new ArrayList<>();

                // Indices are pager positions, so the all-day page at position 0 shifts them by one.
                int index = AppSettings.isAllDayTabEnabled() ? 1 : 0;
                int lastMonth = -1;
                while (cursor.moveToNext()) {

                    // Column 0 is the "day" alias from createDaysLoader.
                    String str = cursor.getString(0);

                    try {
                        Date date = format.parse(str);
                        Calendar cal = Calendar.getInstance(DateUtil.currentZone());
                        cal.setTimeInMillis(date.getTime());

                        int month = cal.get(Calendar.MONTH);

                        // only add a new index if we changed months
                        if (lastMonth != month) {
                            // A new entry starts whenever the month differs from the previous row.
                            // A month that reappears after a gap gets a second entry. For rows
                            // 2024-01-30 and 2024-02-01 this gives (0, 0) and (1, 1).
                            monthEntriesToAdd.add(new MonthEntry(month, index));
                            lastMonth = month;
                        }
                        // Midnight of the parsed day in the current zone, in milliseconds.
                        entriesToAdd.add(cal.getTimeInMillis());
                        index++;
                    } catch (ParseException e) {
                        // An unparseable row is skipped without advancing index, so firstIndex
                        // values stay aligned with the pager positions of entriesToAdd.
                        e.printStackTrace();
                    }

                }

                // post on main thread
                AppUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // Lists are swapped only on the main thread. MonthEntry.equals makes this
                        // a value comparison, so identical results leave the UI as it is.
                        if (!monthEntriesToAdd.equals(monthEntries) || !entriesToAdd.equals(dayTimes)) {

                            monthEntries = monthEntriesToAdd;
                            dayTimes = entriesToAdd;

                            applyDayData();

                        }

                    }
                });

            }
        });
    }

    /**
     * Apply the last received list of days to the UI
     */
    private void applyDayData() {
        if (AppSettings.isAllDayTabEnabled() && (dayTimes.isEmpty() || dayTimes.get(0) != -1L)) {
            // -1 marks the all-day page at position 0 and shifts every day after it by one. It is
            // added once, so cached days applied again by refresh() keep a single marker.
            // selectCurrentDay skips this marker.
            dayTimes.add(0, -1L);
        }

        pagerAdapter.setCount(dayTimes.size());
        initUi();

        refreshDisplay();
    }

    @Override
    public void onRestoreInstanceState(Bundle state) {
        if (state != null) {

            if (state.containsKey(TOP_FILTER)) {
                // Replaces the filters wholesale with the saved copy when one is present.
                this.filters = (ScheduleFilter) state.getSerializable(TOP_FILTER);
            }

            selectedDay = state.getInt(STATE_LAST_SELECTED_DAY, -1);

            lastEvent = state.getInt(STATE_LAST_EVENT, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        state.putSerializable(TOP_FILTER, this.filters);
        state.putInt(STATE_LAST_SELECTED_DAY, selectedDay);
        state.putInt(STATE_LAST_EVENT, lastEvent);
    }


    @Override
    public void onDestroy() {
        if (pagerAdapter != null) {
            pagerAdapter.stopAll();
        }
    }

    @Override
    public void onActivityCreated(Bundle state) {

    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroyView() {

    }

    @Override
    public void onResume() {
        Logger.register(this);

        if (pagerAdapter != null) {
            pagerAdapter.startAll();
        }

    }

    @Override
    public void onPause() {
        Logger.unregister(this);

        // Saves the first visible row of the selected day so deliverCursor can restore it.
        ScheduleListView listView = pagerAdapter.getListView(selectedDay);

        if (listView != null && listView.getAdapter() != null) {
            lastEvent = listView.getFirstVisiblePosition();

        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

        if (loader.getId() != LOADER_ID_FOR_EVENT_DAYS) {
            // clear the cursor of the target
            int loaderId = loader.getId();
            WeakReference<RowAdapter> ref = loaderTargets.get(loaderId);

            if (ref != null) {

                RowAdapter adapter = ref.get();

                if (adapter != null) {

                    // update the cursor
                    adapter.swapCursor(null);

                } else {
                    loaderTargets.remove(loaderId);
                }  // bad ref, remove from targets
            }
        }
    }

    /**
     * Add a loader target
     *
     * @param target
     * @param loaderId
     */
    public void attachLoaderTarget(RowAdapter target, int loaderId) {
        // Held weakly so page adapters can be collected. Stale entries are pruned when a cursor or
        // reset arrives for them.
        loaderTargets.put(loaderId, new WeakReference<RowAdapter>(target));
        loaderManager.restartLoader(loaderId, null, this);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }


    public Menu addFilterMenuItem(Menu menu) {
        // add the filter toggle
        if (FragmentUtils.isFilterSupported(context)) {
            String title;
            // Non-default filters switch the title, icon and text color to their "on" variants.
            boolean isDefault = filters.isDefault();
            if (!isDefault) {
                title = context.getString(R.string.filters_on).toUpperCase();
            } else {
                title = context.getString(R.string.filters_off).toUpperCase();
            }

            MenuItem item = menu.add(Menu.NONE, FILTER_MENU_ITEM_ID, Menu.NONE,
                    title);

            Drawable drawable = androidx.core.content.ContextCompat.getDrawable(context,
                    !isDefault ? R.drawable.filter_icon_on : R.drawable.filter_icon_off
            ).mutate();


            TextView textView = new AzimovTextView(context, Typeface.BOLD);
            int padding = AppUtil.dimensToPx(6);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextSize(12);


            int actionbar_filters_bg_textColor = ThemeManager.getColor(Controller.getAppContext(),
                    R.color.actionbar_filters_bg_textColor);
            textView.setBackgroundColor(actionbar_filters_bg_textColor);

            // Icon-only mode shows the drawable without title text.
            if (AppSettings.isIconOnlyFilter()) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

            } else {
                textView.setText(title);
                int colorRes = isDefault ? R.color.actionbar_filters_off_textColor : R.color.actionbar_filters_on_textColor;
                textView.setTextColor(ThemeManager.getColor(context, colorRes));
                textView.setGravity(Gravity.CENTER);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.post(new FilterEvent(Gravity.END, FilterEvent.Action.toggle));
                }
            });

            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setActionView(textView);
        }
        return menu;
    }

    public RowAdapter createDayFragment(int dayId) {

        EventAdapter2 adapter = EventAdapter2.createAdapter((androidx.fragment.app.FragmentActivity) activity, null, dayClickListener, "");
        adapter.setGroupByName(AppSettings.shouldGroupByName());

        return adapter;
    }

    /**
     * Open the filter drawer
     *
     * @param item
     */
    public void onFilterMenuItem(MenuItem item) {
        if (item.getItemId() == FILTER_MENU_ITEM_ID) {
            Logger.post(new FilterEvent(Gravity.END, FilterEvent.Action.toggle));
        }
    }
}
