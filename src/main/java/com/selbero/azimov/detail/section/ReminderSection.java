/*
 * Shows the reminder block for an event and keeps its button and title in step with the reminder
 * and calendar state of the event and its sibling rows. createView inflates the block and calls
 * loadReminders, which reads the event's list loader on a TaskExecutor thread. Only rows that can
 * go into the calendar are kept as ReminderItems; the new list is swapped into items and
 * refreshReminders is posted to the main looper. Tapping the block needs WRITE_CALENDAR: with no
 * more than one item it opens an EventReminderDialog for this event, with more it opens a chooser.
 * Bus events, received only between onResume and onPause, update the button and the flags of the
 * matching item.
 */
package com.selbero.azimov.detail.section;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.detail.CalendarChangedEvent;
import com.selbero.azimov.detail.ReminderChangedEvent;
import com.selbero.azimov.fragments.EventReminderDialog;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.DatabaseProvider;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.permission.PermissionHelper;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.ReminderBinder;
import com.selbero.azimov.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Displays the reminder section block on the event details page.
 */
public class ReminderSection extends DetailsSection implements LifecycleListener {

    /**
     * Starts as an empty list so getAttachState() and hasReminder() work before the async load
     * finishes. readReminders() replaces it with a new list instead of filling this one.
     */
    private volatile List<ReminderItem> items = new Vector<>();

    /**
     * Checked on every tap of the block. Without the permission the tap only asks for it and adds
     * nothing.
     */
    private PermissionHelper calendarPermission = new PermissionHelper(Manifest.permission.WRITE_CALENDAR);

    /**
     * Weak, so the section does not hold the host fragment alive. It is used only to request the
     * calendar permission, and if it has been cleared a tap without permission does nothing.
     */
    private WeakReference<androidx.fragment.app.Fragment> fragmentRef;

    /**
     * Public constructor.
     *
     * @param cursor the cursor
     * @param host   the host
     * @param object the db-provider
     */
    public ReminderSection(Cursor cursor, ContentHost host, DataObject object) {
        super(cursor, host, object);
        this.fragmentRef = host.getWeakRef();
    }

    @Override
    public void onResume() {
        // Otto delivers ReminderChangedEvent and CalendarChangedEvent to this section only while
        // it is registered, that is between onResume and onPause.
        Logger.register(this);
    }

    @Override
    public void onPause() {
        Logger.unregister(this);

    }

    @Override
    public void onDestroy() {
        // nada
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // nada
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // nada
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // nada
    }

    @Override
    public void onStart() {
        // nada
    }

    @Override
    public void onStop() {
        // nada
    }

    @Override
    public void onLowMemory() {
        // nada
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Load all associated reminders.
     *
     * This is done async.
     */
    private void loadReminders() {

        // The loader is built on the calling thread but queried on the worker. The handler is
        // bound to the main looper so the refresh posted back touches views on the UI thread.
        final androidx.loader.content.CursorLoader loader = ((Event2) item).getListLoader(context);
        final Handler handler = new Handler(context.getMainLooper());

        TaskExecutor.getDefault().execute(() -> ReminderSection.this.readReminders(loader, handler));

    }

    /**
     * Runs off the main thread. It rebuilds items from the sibling rows, then posts refreshReminders() to
     * the UI thread.
     */
    private void readReminders(androidx.loader.content.CursorLoader loader, Handler handler) {
        // loadInBackground runs the query synchronously on this worker thread. If it returns null,
        // items keeps its previous list, but the refresh is still posted.
        Cursor c = loader.loadInBackground();

        try {
            if (c != null) {
                final List<ReminderItem> loaded = new ArrayList<>(c.getCount());

                while (c.moveToNext()) {
                    // Each column index is looked up by name in Event2's projection, so the rows
                    // must come from a query using that projection.
                    int id = c.getInt(Event2.getProjection().indexOf("_id"));
                    String time = Event2.formatRawDate(
                            c.getString(Event2.getProjection().indexOf("event.time_start")),
                            c.getString(Event2.getProjection().indexOf("event.time_stop")),
                            c.getString(Event2.getProjection().indexOf("event.time_display")));

                    // get event reminders
                    Event2.ReminderOptions event2Options = new Event2.ReminderOptions(new Event2(id));
                    // Rows that cannot be added to the calendar are dropped, so items can be empty
                    // even when the cursor has rows, and the section is then HIDDEN.
                    if (event2Options.canAddToCalendar()) {
                        loaded.add(
                                new ReminderItem(
                                        id,
                                        time,
                                        event2Options.hasReminders(),
                                        event2Options.isInCalendar()
                                ));
                    }
                }
                // swapped in whole, so the UI thread never sees a list that is still being filled
                items = loaded;
            }
        } finally {
            // Runs even if reading a row throws. In that case items keeps the old list and no
            // refresh is posted.
            CursorUtils.close(c);
        }

        // post
        handler.post(() -> ReminderSection.this.refreshReminders());
    }

    /**
     * Runs on the main thread after each load: it redraws the button and title from the new items,
     * then tells the listener that the section changed.
     */
    private void refreshReminders() {
        // update button
        updateButton();

        // refresh
        notifyListener();
    }

    @com.squareup.otto.Subscribe
    public void onReminderChange(ReminderChangedEvent event) {
        // may race with the async loading of the reminders
        this.updateItem(event.provider, event.force);
    }

    @com.squareup.otto.Subscribe
    public void onCalendarChange(CalendarChangedEvent event) {
        this.updateItem(event.provider, event.force);
    }

    /**
     * A change to this section's own event, or a forced change, redraws the button. An unforced
     * change also copies its reminder and calendar flags into the first item whose id equals the
     * event serial, then redraws again. Forced changes never touch item flags.
     */
    private void updateItem(DatabaseProvider event, boolean force) {

        if (this.item.equals(event) || force) {
            // update main button
            updateButton();
        }

        if (!force && items != null) {
            // updates to a specific item
            for (ReminderItem item : items) {
                // Items are matched by the row's _id, read when loading, against the event serial
                // carried by the changed provider.
                if (event.getEventSerial() == item.id) {
                    item.hasReminder = event.hasReminders();
                    item.hasAlarm = event.isInCalendar();

                    // update main button
                    updateButton();
                    break;
                }
            }
        }

    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        // The app setting takes precedence: when it is off, the section is not attached whatever
        // items holds. When it is on, an empty list, which is also the state before the first load
        // finishes, hides the section.
        if (!isEnabled()) return FormItem.VisibilityState.NOT_ATTACHED;
        // hide if no items
        if (items.isEmpty()) return FormItem.VisibilityState.HIDDEN;
        return FormItem.VisibilityState.VISIBLE;
    }

    /**
     * Kept separate from getAttachState so the setting check can be overridden on its own.
     */
    protected Boolean isEnabled() {
        return AppSettings.isReminderSectionEnabled();
    }

    @Override
    protected View createView(ViewGroup container) {
        View v = LayoutInflater.from(container.getContext())
                .inflate(R.layout.section_reminder, container, false);

        // hide reminder icon
        if (!ThemeManager.resolveBoolean("THEME_DETAIL_SECTION_CALENDAR_REMINDER_IMAGE_ENABLED", true)) {
            View imageView = v.findViewById(R.id.btn_reminder);
            ViewUtils.setViewVisibility(imageView, View.GONE);
        }

        // on click listener
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission granted, the reminder is added straight away. Otherwise the
                // permission is requested through the host fragment with a message explaining why
                // it is needed.
                if (ReminderSection.this.calendarPermission.hasPermission()) {
                    ReminderSection.this.addReminder();
                } else {
                    // get the activity
                    androidx.fragment.app.Fragment activity = ReminderSection.this.fragmentRef.get();
                    if (activity != null) {
                        ReminderSection.this.calendarPermission.requestPermissionForResource(R.string.error_permission_add_reminder, activity, 9);
                    }
                }
            }
        });

        // The load starts only after the view is built, and the view is returned right away. If
        // the posted refresh runs before the section's view is set, updateButton returns without
        // changes.
        loadReminders();

        return v;
    }

    private void addReminder() {
        Event2 event = (Event2) this.item;

        // Example: two loaded items open the chooser. Zero or one item opens the dialog for this
        // section's own event serial, even when the one item is a different row.
        if (items.size() > 1) {
            // more than one reminder
            showReminderChooser();
        } else {
            showEventDialog(event.getSerial());
        }
    }

    private void showReminderChooser() {

        // The dialog title reads "edit" once the event or any item has a reminder or calendar
        // entry, and "add" otherwise.
        String headerText = getHeaderText(hasReminder());

        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {

            // ArrayAdapter fills R.id.title with each item's toString, which returns the formatted
            // time.
            ArrayAdapter adapter = new ReminderAdapter(context, items);

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(headerText)
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // get
                            int eventId = items.get(which).id;

                            // show
                            EventAdapter2.showReminderDialog(activity, eventId);
                        }
                    })
                    .setNegativeButton(R.string.done, null)
                    .create();

            dialog.show();
        }

    }

    /**
     * The serial goes to the dialog as "event_serial". Nothing is shown when there is no activity
     * or the activity is finishing.
     */
    private void showEventDialog(long eventSerial) {
        final androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity != null) {
            EventReminderDialog reminderDialog = new EventReminderDialog();

            // bundle
            Bundle args = new Bundle();
            args.putLong("event_serial", eventSerial);

            // set arg
            reminderDialog.setArguments(args);

            if (!activity.isFinishing()) {
                reminderDialog.show(activity.getSupportFragmentManager(), "dialog");
            }
        }
    }

    /**
     * Does nothing until the view exists. Otherwise it binds the reminder image to the linked
     * event and sets the title from hasReminder.
     */
    private void updateButton() {
        // check so view is set
        if (view == null) {
            return;
        }

        ImageButton btn = (ImageButton) view.findViewById(R.id.btn_reminder);

        // reminder
        ReminderBinder.bind(item.getLinkedObject(), btn);

        TextView titleView = (TextView) this.view.findViewById(R.id.title);
        titleView.setText(getHeaderText(hasReminder()));

    }

    /**
     * The linked event is checked first. If it has neither reminders nor a calendar entry, any
     * item with either flag set still makes the result true. With no linked event and no items the
     * result is false.
     */
    private boolean hasReminder() {
        // check main
        DatabaseProvider event = item.getLinkedObject();
        if (event != null) {
            if (event.hasReminders() || event.isInCalendar()) {
                return true;
            }
        }

        // check items
        for (ReminderItem item : this.items) {
            if (item.hasAlarm || item.hasReminder) {
                return true;
            }
        }

        return false;

    }

    /**
     * Both texts are upper-cased here, so the string values can be written in any case.
     */
    private String getHeaderText(boolean hasReminder) {
        return hasReminder
                ? Strings.detailEventReminderEdit().toUpperCase()
                : Strings.detailEventReminderAdd().toUpperCase();
    }

    /**
     * One sibling row, with its _id and formatted time. updateItem changes the two flags in place
     * after the row is loaded.
     */
    private static class ReminderItem {
        /**
         * Compared with DatabaseProvider.getEventSerial() in updateItem to find the row a change
         * belongs to.
         */
        int id;
        String title;
        boolean hasReminder;
        boolean hasAlarm;

        private ReminderItem(int id, String title, boolean hasReminder, boolean hasAlarm) {
            this.id = id;
            this.title = title;
            this.hasReminder = hasReminder;
            this.hasAlarm = hasAlarm;
        }

        @Override
        public String toString() {
            // Used by ArrayAdapter as the row text.
            return title;
        }
    }

    private static class ReminderAdapter extends ArrayAdapter<ReminderItem> {

        public ReminderAdapter(Context context, List<ReminderItem> items) {
            super(context, R.layout.reminder_sibling, R.id.title, items);
        }

        /**
         * A calendar entry shows the reminder icon when a reminder also exists and the alert icon
         * when it does not. With no calendar entry both icons are hidden, even if hasReminder is
         * set. INVISIBLE keeps their space, so rows stay aligned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // get item
            ReminderItem item = this.getItem(position);

            // alarm visibility
            if (item.hasAlarm) {
                if (item.hasReminder) {
                    view.findViewById(R.id.ic_reminder).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.ic_alert).setVisibility(View.INVISIBLE);
                } else {
                    view.findViewById(R.id.ic_reminder).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.ic_alert).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.ic_reminder).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.ic_alert).setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

}
