package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.pritelor.core.items.EventItemFactory;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.EventListAdapter;
import com.selbero.azimov.detail.CalendarChangedEvent;
import com.selbero.azimov.t.DayEvent;
import com.selbero.azimov.t.FavoriteChangeEvent;
import com.selbero.azimov.events.RefreshEvent;
import com.selbero.azimov.t.MeetingListEvent;
import com.selbero.azimov.data.favorites.ReminderEvent;
import com.selbero.azimov.t.RowEvent;
import com.selbero.azimov.list.Item;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.MeetingObject;
import com.selbero.azimov.schedule.MeetingListLoader;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 *  Create a common agenda of all events added as favorite or attended by the user
 */
public class AgendaFragment extends FavoritesFragment implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    private MeetingListLoader eventStore;
    private EventAdapter2 eventAdapter;

    private ArrayAdapter<Item> adapter;
    private final List<Item> allItems = new Vector<>();
    private List<Item> visibleItems = new ArrayList<>();
    private Map<Class, Vector<Item>> itemsByType = new HashMap<>();
    private final Object listLock = new Object();
    private final Object cursorLock = new Object();

    @com.squareup.otto.Subscribe
    public void onFavoriteChange(FavoriteChangeEvent event) {
        // favorite list has changed, reload cursor
        reloadCursor();
    }

    @com.squareup.otto.Subscribe
    public void onMeetingChange(RefreshEvent event) {
        // the meeting list has changed, reload the event store
        eventStore.startLoading(getLoaderManager());
    }

    @com.squareup.otto.Subscribe
    public void onReminderChange(ReminderEvent event) {
        // the reminders have changed
        reloadCursor();
    }

    @com.squareup.otto.Subscribe
    public void onCalendarChange(CalendarChangedEvent event) {
        // the calendar event has changed, reload the items
        reloadCursor();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each item type keeps its own list, so a reload can remove exactly its own previous items
        // from allItems.
        itemsByType.put(RowEvent.class, new Vector<Item>());
        itemsByType.put(MeetingListEvent.class, new Vector<Item>());
        itemsByType.put(DayEvent.class, new Vector<Item>());
        eventStore = new MeetingListLoader();
        eventStore.setListener(() -> reloadEvents());
        eventAdapter = EventAdapter2.createAdapter(getActivity(),
                null,
                null,
                null);
        eventAdapter.enableReminders();
    }

    private void reloadEvents() {

        final androidx.fragment.app.FragmentActivity activity = getActivity();

        if(activity==null) {
            return;
        }

        synchronized(listLock) {
            final List<Item> meetingList = itemsByType.get(MeetingListEvent.class);
            // The old meeting items are copied before clearing, so replaceItems can remove exactly
            // those from allItems.
            final List<Item> previous = new ArrayList<>(meetingList);
            // clear list
            meetingList.clear();
            final Iterator<MeetingObject> iter = eventStore.meetingIterator();
            while (iter.hasNext()) {
                MeetingObject m = iter.next();
                meetingList.add(EventItemFactory.getInstance().createItem(m, activity));
            }
            final List<Item> current = new ArrayList<>(meetingList);
            // set data
            if(previous.isEmpty() && current.isEmpty()) {
                // With no meetings before or after, allItems would not change, so no task is
                // queued.
                return;
            }
            // run on another thread to reduce the load on the UI; the serial queue applies reloads
            // in the order they were queued
            TaskExecutor.getSerial().execute(() -> notifyEventsChanged(current, previous));
        }
    }

    private void notifyEventsChanged(List<Item> current, List<Item> previous) {
        // resolve the dates of the new items before they are sorted
        for(Item e: current) {
            e.getDate();
        }
        // replace the previous items with the current ones
        replaceItems(current, previous);
    }

    /**
     * Synchronized on the fragment so the meeting and cursor tasks, which run in the background,
     * never interleave their edits of allItems.
     */
    synchronized void replaceItems(List<Item> current, List<Item> previous) {
        // remove previous
        allItems.removeAll(previous);
        // add current
        allItems.addAll(current);
        sortItems();
    }

    private void sortItems() {
        // re-add day headers
        addDayHeaders();
        // sort
        Collections.sort(allItems, (Item item, Item item2) -> compareByDate(item, item2));
        if(listView!=null) {
            // visibleItems is only changed on the UI thread through this post; background code
            // edits allItems only.
            listView.post(() -> refreshAdapter());
        }
    }

    private static int compareByDate(Item item, Item item2) {
        Date d = item.getDate();
        Date d2 = item2.getDate();
        return d == null || d2 == null ? (d == d2 ? 0 : (d == null ? -1 : 1)) : d.compareTo(d2);
    }

    private void refreshAdapter() {

        visibleItems.clear();
        visibleItems.addAll(allItems);

        if(adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void addDayHeaders() {
        // events list
        final Map<Class, Vector<Item>> types = itemsByType;
        if(types == null) {
            return;
        }
        final List<Item> events = types.get(DayEvent.class);
        // remove any old day events
        for(Item e: events) {
            allItems.remove(e);
        }
        // clear days
        events.clear();
        // add day header events based on the event dates
        Set<Date> dateList = new HashSet<>();

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(DateUtil.currentZone());

        // Headers are rebuilt on every pass, one per calendar day in the current zone. Items at
        // 09:00 and 17:30 on the same day add a single header dated midnight.
        for(int i=0; i < allItems.size(); i++) {

            Item item = allItems.get(i);

            cal.setTime(item.getDate());
            // reset to start and save to date eq values
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            final Date date = cal.getTime();
            if(dateList.add(date)) {
                // day not yet added
                events.add(new DayEvent(date));
            }
        }
        // add to all items
        allItems.addAll(events);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // reload event store
        eventStore.startLoading(getLoaderManager());

        if(adapter==null) {
            adapter = new EventListAdapter(getActivity(), 
                    R.layout.row_1line, 
                    visibleItems
            );
            // Automatic notification is off, so refreshAdapter must call notifyDataSetChanged
            // after changing visibleItems.
            adapter.setNotifyOnChange(false);
        }

        listView.setAdapter(adapter);
        listView.setBannerScreen(getPageName());
        listView.startAds();

        // sync data - on start reload
        reloadCursor();
    }

    private void reloadCursor() {
        // Loader id 10 must match both the case in onCreateLoader(int, Bundle) and the id check in the cursor
        // callback.
        getLoaderManager().restartLoader(10, null, this);
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch(id) {
            case 10:{
                Bundle extras = getArguments();
                if(extras!=null) {
                    // get category query
                    String[] eventStoreTerms = extras.getStringArray("type");
                    // A missing "type" array becomes an empty query. Without any arguments, id 10
                    // falls through and yields null.
                    if(eventStoreTerms == null) {
                        eventStoreTerms = new String[] {};
                    }
                    // handle query of events stored in the users calendar only
                    return EventFavoriteStore.queryFavorites(getActivity(), eventStoreTerms);
                }
            }
            break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        if(loader.getId() == 10) {
            loadItemsFromCursor(data);
        }
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // no-op
    }

    private void loadItemsFromCursor(final Cursor cursor) {

        // Closed or exhausted cursors are ignored. Reading starts from the current position, so a
        // cursor that has already been advanced yields fewer rows.
        if(cursor==null || cursor.isClosed() || (cursor.getCount() > 0 && cursor.isAfterLast())) {
            return;
        }

        synchronized(cursorLock) {
            List<Item> eventList = itemsByType.get(RowEvent.class);
            // The copies let the background task work without touching the shared per-type list.
            List<Item> oldEvents = new ArrayList<>(eventList);
            // clear events
            eventList.clear();
            // load new list
            while(cursor.moveToNext()) {
                eventList.add(new RowEvent(cursor, eventAdapter));
            }
            final List<Item> newEvents = new ArrayList<>(eventList);
            // load on background and notify when ready
            TaskExecutor.getSerial().execute(() -> applyItems(newEvents, oldEvents));
        }
    }

    private void applyItems(List<Item> newEvents, List<Item> oldEvents) {
        // run on background
        replaceItems(newEvents, oldEvents);
    }

    @Override
    public void onDestroy() {
        // clear variables
        eventStore = null;
        allItems.clear();
        itemsByType = null;
        adapter = null;
        // parent
        super.onDestroy();
    }
}
