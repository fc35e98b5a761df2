package com.selbero.azimov.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.schedule.ScheduleDayPager;
import com.selbero.azimov.schedule2.FilterEvent;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.ScheduleListView;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

/**
 * Adapter for handling paging between calendar days
 */
public class SchedulePagerAdapter extends PagerAdapter {

    // count of days
    private int count = 0;

    // map of position-list views
    private HashMap<Integer, ScheduleListView> listViews;

    // strong reference to calling activity needed to inflate list views
    private Activity activity;
    // and the weak reference to the calling calendar
    final private WeakReference<ScheduleDayPager> dataSource;

    // recycled views
    private Stack<View> recycledViews;
    // the weak reference to the current selected view
    private WeakReference<ScheduleListView> currentView;

    // keep position of today
    private int todayPosition = -1;

    // today calendar, used to check against dates
    final private Calendar today;

    /**
     * Constructor
     *
     * @param activity   the calling activity
     * @param dataSource the calling data source
     */
    public SchedulePagerAdapter(Activity activity, ScheduleDayPager dataSource) {
        // the maps/stacks
        this.listViews = new HashMap<>();
        // Holds views from destroyed pages; instantiateItem pops the most recently destroyed one before
        // inflating a new one.
        this.recycledViews = new Stack<View>();
        this.activity = activity;
        // A weak reference, so the adapter does not keep the pager alive. bindDay skips data
        // binding once it is cleared.
        this.dataSource = new WeakReference<>(dataSource);

        // today
        this.today = Calendar.getInstance(DateUtil.currentZone());
        // Fixed at construction and shifted back by the calendar setting in hours. With a setting
        // of 4, at 02:00 "today" is still the previous date.
        today.add(Calendar.HOUR_OF_DAY, -DateUtil.getCalendarSetting());
    }

    /**
     * Returns count of items
     */
    @Override
    public int getCount() {
        // Changes only through setCount.
        return count;
    }

    /**
     * Create item
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // try to recycle
        View newView;
        if (recycledViews.isEmpty()) {
            // inflate new one
            newView = LayoutInflater.from(activity).inflate(R.layout.adapter_day_pager, container, false);

        } else {
            // recycle view
            newView = recycledViews.pop();
        }

        // bind to day
        bindDay(newView, position);

        // add the view
        container.addView(newView);

        // return view
        return newView;
    }

    /**
     * rowNr is the page position. It is used as the view tag, the listViews key and the day index
     * passed to the data source.
     */
    private void bindDay(View view, int rowNr) {

        // get the list view
        final ScheduleListView listView = (ScheduleListView) view.findViewById(R.id.list);
        listView.setTag(rowNr);

        // set the view for empty objects
        setupEmptyView(listView);

        // reference to the data source
        ScheduleDayPager dataSource = getDataSource();
        // Without a data source, the page gets only its empty view and is not added to listViews.
        if (dataSource != null) {
            // adapter
            RowAdapter adapter = dataSource.createDayFragment(rowNr);
            // set adapter
            listView.setAdapter(adapter);
            // set the loader type
            listView.setBannerScreen("events");
            // do not use header
            listView.setUseHeader(false);
            // add to position list
            listViews.put(rowNr, listView);

            // check for today
            if (todayPosition < 0) {
                // The first bound page whose day matches today fixes todayPosition; later pages
                // are not checked again. Only `today` carries the hour shift, not the page date.
                Calendar calendar = Calendar.getInstance(DateUtil.currentZone());
                calendar.setTimeInMillis(dataSource.getDayTime(rowNr));
                if (isToday(calendar)) {
                    todayPosition = rowNr;
                    // keep reference to this view
                    currentView = new WeakReference<>(listView);
                }
            } else {
                // reference
                if (todayPosition == rowNr) {
                    // A rebound today page, for example a recycled one, replaces the weak
                    // reference so updateFromCursor targets the live list.
                    currentView = new WeakReference<>(listView);
                }
            }

            // attach the loader
            dataSource.attachLoaderTarget(adapter, rowNr);
        }
    }

    /**
     * Checks if this calendar represents today
     */
    private boolean isToday(Calendar calendar) {
        // Compares year and day of year only, so any time on the same date counts as today.
        return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Setup the view for empty results
     */
    private void setupEmptyView(AzimovAdListView view) {
        // Inflated without a parent, so root layout params are ignored. A new empty view is
        // created on every bind.
        View emptyView = LayoutInflater.from(Controller.getAppContext()).inflate(R.layout.empty_whatson, null);
        view.setEmptyView(emptyView);

        // setup button
        Button button = (Button) emptyView.findViewById(R.id.change_filter);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button only logs an event.
                Logger.post(new FilterEvent(5, FilterEvent.Action.open));
            }

        });

    }

    /**
     * Destroy item
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // remove from container
        View view = (View) object;
        // The view is pushed for reuse after removal, so the stack grows by one for each destroyed
        // page not yet reused.
        container.removeView(view);

        // remove from list views
        listViews.remove(position);
        // recycle if possible
        recycledViews.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Page objects are the views themselves.
        return view == o;
    }

    /**
     * Returns the current data source (weak ref)
     *
     * @return about data source (calling handler)
     */
    private ScheduleDayPager getDataSource() {
        return dataSource.get();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are just the position as text, e.g. "0".
        return String.valueOf(position);
    }

    /**
     * Sets the count of days
     */
    public void setCount(int count) {
        // save
        this.count = count;
        // refresh
        notifyDataSetChanged();
    }

    /**
     * Update data from a cursor
     *
     * @param position desired item position
     */
    public void updateFromCursor(int position, Cursor cursor) {
        // check if this is the 'today' position
        if (position == todayPosition) {
            // Only today's page scrolls to the event nearest now. todayPosition is set together
            // with currentView, so currentView is non-null here.
            int startPosition = findClosestPosition(cursor);

            // set the position to this list view
            ScheduleListView listView = currentView.get();
            // A result of 0 or -1 leaves the list at its start.
            if (listView != null && startPosition > 0) {
                listView.setStartPosition(startPosition);
            }
        }
    }

    /**
     * Sets event count value
     *
     * @param position   the desired list
     * @param eventCount the event count
     */
    public void setEventCount(int position, int eventCount) {
        // Null for pages that are not instantiated or have been destroyed.
        ScheduleListView listView = getListView(position);
        if (listView == null) {
            return;
        }

        // set event count if possible
        if (eventCount > 0) {
            listView.setStartPosition(eventCount);
        }
    }

    /**
     * Iterates a cursor and returns the position of the event whose start time is closest to now
     *
     * @param cursor the cursor to iterate
     * @return position
     */
    private int findClosestPosition(Cursor cursor) {
        // Returns -1 for a null cursor or a missing column. Otherwise it returns a row index, and
        // 0 for an empty cursor.
        if (cursor == null) {
            return -1;
        }

        // start time column
        int startTimeIndex = cursor.getColumnIndex("time_start");
        // validate
        if (startTimeIndex < 0) {
            return -1;
        }

        // now
        long now = DateUtil.now().getTime();

        // try to keep the distance to now
        long time = Long.MAX_VALUE;
        // Rows that fail to parse are still counted, so the index matches the cursor row.
        int position = 0;
        // is this the closest position
        int closestPosition = 0;

        // iterate the cursor
        cursor.moveToFirst();
        // Leaves the cursor after the last row. For starts at 09:00, 11:00 and 13:00 with now at
        // 11:40, the distances are 160, 40 and 80 min, giving 1. The strict comparison keeps the
        // first of equal distances.
        while (!cursor.isAfterLast()) {

            // get the start time
            String timeString = cursor.getString(startTimeIndex);
            // parse
            Date startTime = DateUtil.parseDatetime(timeString);
            // validate
            if (startTime != null) {
                if (time > Math.abs(startTime.getTime() - now)) {
                    time = Math.abs(startTime.getTime() - now);
                    closestPosition = position;
                }
            }

            // move cursor and position
            position++;
            cursor.moveToNext();
        }

        return closestPosition;
    }

    /**
     * Returns a list view at a certain position
     *
     * @param position the desired position
     */
    public ScheduleListView getListView(int position) {
        return listViews.get(position);
    }

    /**
     * Starts all list view loaders
     */
    public void startAll() {
        // Covers only the list views currently bound to pages.
        for (ScheduleListView view : listViews.values()) {
            view.startAds();
        }
    }

    /**
     * Stops all list view loaders
     */
    public void stopAll() {
        for (ScheduleListView view : listViews.values()) {
            view.stopAds();
        }
    }

}
