/*
 * Lists the events linked to the detail item, which are an event's sibling rows, an event type's
 * events or a venue's events, in a ShowAllLayout. createView builds the layout, picks an adapter
 * for the section type and starts the loader only if an adapter was made. onCreateLoader chooses
 * the query by type. onLoadFinished counts past and upcoming rows, decides whether rows show their
 * venue, swaps the cursor into the adapter, shows or hides the block and repopulates the layout.
 * Row clicks open venue details for event sections and enabled index sections, and the item's own
 * detail otherwise. Bus registration lasts from onCreate to onDestroy, and registration-state
 * events re-run the refresh.
 */
package com.selbero.azimov.detail.section;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.pritelor.config.AppSettings;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.adapters.EventAdapter;
import com.selbero.azimov.adapters.EventAdapter2;
import com.selbero.azimov.adapters.VenueEventAdapter;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.FormItem;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.interfaces.ViewCreator;
import com.selbero.azimov.model.ResultType;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.EventType;
import com.selbero.azimov.model2.QuickPlay;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.services.RegistrationStates;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.view.ShowAllLayout;

import java.util.Date;

/**
 * The 'Schedule' section that will display a list of schedule items in the lists.
 */
public class ScheduleSection extends DetailsSection implements LifecycleListener {

    // adapter
    private EventAdapter2 adapter;

    /**
     * Click listener
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {

        // Shared by every adapter built in loadAdapter, so all rows use this handler.
        @Override
        public void onClick(View v) {

            // INDEX sections open the venue only while the app setting is on, and otherwise fall
            // through to opening the item's detail.
            if (ScheduleSection.this.isSectionType(ResultType.EVENT)
                    || (ScheduleSection.this.isSectionType(ResultType.INDEX) && AppSettings.isIndexVenueDetailEnabled())) {
                // event sections, and index sections if enabled, open the venue details
                long id = -1;

                // The tag may be a Long or an Integer. A non-positive value or any other type
                // leaves id at -1, and the hasSerial() check below decides between navigation and the
                // snackbar.
                Object tag = v.getTag();

                // get id
                if (tag instanceof Long) {
                    if (((Long) tag) > 0) {
                        id = (Long) tag;
                    }
                } else if (tag instanceof Integer) {
                    if (((Integer) tag) > 0) {
                        id = ((Integer) tag);
                    }
                }

                Venue venue = new Venue(id);

                if (!venue.hasSerial()) {

                    // The snackbar is anchored on the clicked row, and no navigation happens.
                    MessageFactory.createSnackbar(v)
                            .setTextResId(R.string.event_detail_time_place_alert_venue_unavailable)
                            .show();

                } else {
                    // replace to venue
                    ReplaceInfoUtil.reloadData(venue);
                }

            } else {
                // other section types
                QuickPlay.openDetail(EventAdapter2.getIdFromTag(v));
            }
        }
    };

    // counts
    private int itemCount = 0;

    /**
     * Set by updatePastCount on each load and passed with itemCount, the total row count, to
     * ShowAllLayout.populate.
     */
    private int pastCount = 0;

    /**
     * Public constructor.
     *
     * @param c      the cursor
     * @param host   the host
     * @param object the db-provider
     */
    public ScheduleSection(Cursor c, ContentHost host, DataObject object) {
        super(c, host, object);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration is posted to the main thread, while onDestroy unregisters directly on the
        // calling thread.
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Logger.register(ScheduleSection.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        Logger.unregister(this);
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
    public void onResume() {
        // nada
    }

    @Override
    public void onPause() {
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

    private void loadAdapter() {
        final androidx.fragment.app.FragmentActivity activity = getActivity();

        if (activity != null) {
            // The adapter type follows the section type. Without an activity the adapter stays
            // null, createView() skips the loader, and getAttachState() reports HIDDEN.
            if (isSectionType(ResultType.VENUE)) {
                // VENUE sections use EventAdapter directly, while the other types get adapters
                // built by the Product instance.
                adapter = new EventAdapter(activity, clickListener);

            } else if (isSectionType(ResultType.EVENT)) {
                // event type
                adapter = Product.getInstance().createVenueAdapter(activity, clickListener);

            } else if (isSectionType(ResultType.INDEX)) {
                // an index type
                adapter = Product.getInstance().createVenueRowAdapter(activity, item, clickListener);

            } else {
                // default
                adapter = Product.getInstance().createPastEventAdapter(activity, clickListener);
            }
        }
    }

    @Override
    public View createView(ViewGroup container) {
        // the container
        ShowAllLayout containerLayout = new ShowAllLayout(container.getContext());
        containerLayout.setViewCreator(new ViewCreator() {
            @Override
            public View createItemView(int position, ViewGroup parent) {
                // ViewCreator is only used by populate, reached through updateList, which returns
                // while the adapter is null. Passing null as convertView builds a fresh view for
                // every item.
                return ScheduleSection.this.adapter.getView(position, null, parent);
            }

            @Override
            public View createDivider() {
                // The application context is used, so divider views hold no reference to the
                // activity.
                final Context appContext = Controller.getAppContext();
                View v = new View(appContext);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

                // if its a venue adapter showing the venue, add a small bottom margin
                if (adapter instanceof VenueEventAdapter && ((VenueEventAdapter) adapter).isShowVenue()) {
                    // Extra spacing appears only when rows show their venue, as decided in
                    // updatePastCount.
                    lp.bottomMargin = AppUtil.dimensToPx(10);
                }

                v.setLayoutParams(lp);
                v.setBackgroundColor(ContextCompat.getColor(appContext, R.color.details_divider_line));
                return v;
            }
        });


        // Full width, and tall enough for its rows, so the section grows with the number of items
        // shown.
        containerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        containerLayout.setId(R.id.layout_schedule);
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        // A new adapter is made for each created view. Without an activity none is made, no loader
        // starts and the section stays HIDDEN.
        loadAdapter();

        if (adapter != null) {
            startLoader();
        }

        return containerLayout;
    }

    /**
     * Clears the old rows, then rebuilds them from the counts worked out in the last load.
     */
    private void updateList(ShowAllLayout container) {
        if (adapter == null) {
            return;
        }

        // empty out the current
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        // populate
        container.populate(pastCount, itemCount);
    }

    @Override
    public FormItem.VisibilityState getAttachState() {
        // Also HIDDEN before the first load finishes, while the adapter has no cursor.
        if ((adapter == null) || (adapter.getCount() <= 0)) {
            return FormItem.VisibilityState.HIDDEN;
        } else {
            return FormItem.VisibilityState.VISIBLE;
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The query follows the section type. Types other than these three get null.
        if (this.type == ResultType.EVENT) {
            return ((Event2) item).getListLoader(getContext());
        } else if (this.type == ResultType.INDEX) {
            return ((EventType) item).buildEventsQuery(getContext());
        } else if (this.type == ResultType.VENUE) {
            return ((Venue) item).createEventsLoader(getContext());
        }
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
        // The superclass handles the result first. A closed cursor then stops here, with no swap
        // and no refresh.
        super.onLoadFinished(loader, data);
        // check cursor
        if (data != null
                && data.isClosed()) {
            return;
        }

        if (data != null) {
            // Moves to before the first row so the moveToNext loop in updatePastCount walks every
            // row.
            data.moveToPosition(-1);
            updatePastCount(data);
        }

        // swap
        this.adapter.changeCursor(data);

        // refresh
        this.refreshVisibility();
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset.
        if (this.adapter != null) {
            this.adapter.changeCursor(null);
        }
    }

    /**
     * Does nothing until the view exists. The view is hidden with GONE whenever the state is not
     * VISIBLE, but the list is rebuilt and the listener notified either way.
     */
    private void refreshVisibility() {
        if (view != null) {
            // set state
            if (getAttachState() != FormItem.VisibilityState.VISIBLE) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // update list
            updateList((ShowAllLayout) view);
            // refresh
            notifyListener();
        }
    }

    /**
     * Example with threshold 3: four past rows and five upcoming rows give pastCount 4, since five
     * is at least three. Four past and one upcoming give max(0, 4 - 3 + 1) = 2. One past and one
     * upcoming give 0. The count reads the layout's threshold only when some row is past.
     */
    private void updatePastCount(Cursor cursor) {
        this.itemCount = cursor.getCount();
        long lastSerial = 0;
        boolean showVenue = false;
        int upcomingCount = 0;
        int pastCountLocal = 0;

        Date d;

        while (cursor.moveToNext()) {
            // A row's end time is used, falling back to its start time when the end time is empty.
            String dateIso = cursor.getString(Event2.getProjection().indexOf("event.time_stop"));

            // fall back to the start time
            if (TextUtils.isEmpty(dateIso)) {
                dateIso = cursor.getString(Event2.getProjection().indexOf("event.time_start"));
            }

            // parse
            d = DateUtil.DateWrapper.fromDatetimeString(dateIso).getDate();

            // A date that fails to parse counts as upcoming.
            if (d != null && d.before(DateUtil.now())) {
                pastCountLocal++;
            } else {
                upcomingCount++;
            }


            // A single row always shows its venue. With more rows the venue is shown once any
            // row's venue serial differs from the first one recorded.
            if (cursor.getCount() == 1) {
                // a single event is getting shown
                showVenue = true;
            } else if (!showVenue) {
                // check
                long venueKey = cursor.getLong(Event2.getProjection().indexOf("venue.serial"));

                // The first row's venue is stored and the comparison is skipped for it. Example:
                // venues 5, 5, 7 set showVenue on the third row.
                if (lastSerial == 0) {
                    lastSerial = venueKey;
                    continue;
                }

                if (lastSerial != venueKey) {
                    showVenue = true;
                }
            }
        }

        // set show venue
        if (adapter instanceof VenueEventAdapter) {
            ((VenueEventAdapter) adapter).setShowVenue(showVenue);
        }

        // reset
        this.pastCount = 0;

        // check
        if (pastCountLocal > 0) {
            // check threshold
            int threshold = ((ShowAllLayout) view).getThreshold();

            // When upcoming rows fill the threshold, every past row counts. Otherwise the count is
            // cut by the room the upcoming rows leave, and never goes below zero.
            if (upcomingCount >= threshold) {
                this.pastCount = pastCountLocal;
            } else {
                this.pastCount = Math.max(0, pastCountLocal - threshold + upcomingCount);
            }
        }
    }

    /**
     * Registration changes can alter the visible state, so the block and its list are refreshed
     * from the cursor already loaded.
     */
    @com.squareup.otto.Subscribe
    public void onRegistrationStateChanged(RegistrationStates.StatusHolder updateEvent) {
        this.refreshVisibility();
    }
}
