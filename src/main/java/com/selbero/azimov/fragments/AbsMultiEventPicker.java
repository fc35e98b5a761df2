package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.LoginActivity;
import com.selbero.azimov.model2.BannerUrls;
import com.selbero.azimov.model2.DisplayMetricsHelper;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.multievent.EventSelectionHandler;
import com.selbero.azimov.multievent.EventSelectionListener;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

/**
 * Event picker for multi-event apps.
 */
public abstract class AbsMultiEventPicker extends CursorListFragment2 {

    /**
     * The view on click listener
     */
    protected View.OnClickListener itemClickListener;

    /**
     * The picker listener
     */
    protected EventSelectionListener pickerListener;

    /**
     * The load state
     */
    protected LoadState loadState = LoadState.LOADING;

    /**
     * The empty text
     */
    protected TextView emptyText;

    /**
     * The extra button
     */
    protected Button extraButton;

    /**
     * The empty layout
     */
    protected View emptyLayout;

    /**
     * The enum for the load state
     */
    public enum LoadState {

        /**
         * Loading
         */
        LOADING,

        /**
         * The user needs to login first
         */
        AUTH_REQUIRED,

        /**
         * The loading has failed
         */
        FAILED,

        /**
         * Loaded successfully but the list is empty
         */
        EMPTY,

        /**
         * We're waiting for the location detection
         */
        LOC_WAIT,

        Page,

        /**
         * The loading was successful and the list is showing
         */
        SUCCESS
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.multieventpicker, container, false);

        extraButton = v.findViewById(R.id.extra_button);

        emptyLayout = v.findViewById(R.id.empty_layout);
        emptyText = (TextView) v.findViewById(R.id.empty_text);

        return v;
    }

    /**
     * Binds the click listener before loading, so any list that loadEvent shows already gets a
     * non-null itemClickListener. The list adapter is built before the load that fills it.
     */
    @Override
    protected void initLoader() {

        bindClickListener();

        // Build the list adapter
        buildListAdapter(getActivity());

        // Load the event
        loadEvent(getCidEvent());
    }

    @Override
    protected void onViewReady() {
        super.onViewReady();

        // Shows the current state once the view exists; a new fragment starts in LOADING.
        updateStatusIndicator();
    }

    /**
     * Bind the click listener
     */
    protected void bindClickListener() {
        // Creates a new listener each time initLoader runs. Adapters built earlier keep the old
        // instance.
        itemClickListener = this::onItemClicked;
    }

    private void onItemClicked(final View v) {

        // Clicks do nothing when no picker listener is bound or the view carries no tag.
        if (pickerListener != null) {

            final Event e = (Event) v.getTag();

            if (e != null) {
                pickerListener.launch(e);
            }
        }
    }

    /**
     * Load the event
     */
    protected void loadEvent(ApiRequest apiRequest) {

        // Uses the application context, so loading doesn't depend on the fragment still being
        // attached.
        final Context context = Controller.getAppContext();

        // Bail if the request is null
        if (apiRequest == null) {
            // With no request there is nothing to fetch, so only what is already stored is shown
            // and loadState is left as it is.
            showEventList(context);
            return;
        }

        // The built URI is the cache key. onEventFetched stores the refresh interval under this
        // same key.
        final String cid = apiRequest.getUrl();

        /*
          Are we online
         */
        if (!NetworkUtils.isOnline()) {

            /*
              We're offline...
             */
            if (!CacheRecordTable.getInstance(context).hasRecord(cid)) {

                // Set the load state
                loadState = LoadState.FAILED;
                // Offline with nothing cached means there is nothing to show, so the picker
                // reports failure rather than staying in LOADING.
                updateStatusIndicator();

            } else {
                showEventList(context);
            }

        } else {

            // Load a previous cid if possible
            if (CacheRecordTable.getInstance(context).hasRecord(cid)) {
                // When online, the cached list is shown at once. The expiry check below may still
                // start a background refresh that replaces it.
                showEventList(context);
            }

            /*
              Should we fire off the request in the background?
             */
            if (CacheRecordTable.getInstance(context).isExpired(cid)) {
                // Only an expired record triggers a network fetch. A cached record that has not
                // expired is shown without contacting the server.
                observeEvent(apiRequest);
            }
        }

    }

    /**
     * Build the list adapter for the app
     */
    protected void buildListAdapter(Context context) {

        // Create the adapter
        com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();

        // Populate the adapter
        populateEventData(context, adapter);

        // Show the lists
        setListAdapter(adapter);
    }

    /**
     * Gets the cid event for the app
     *
     * @return returns the api request for the app
     */
    protected ApiRequest getCidEvent() {

        return BannerUrls.featuredCategoryRequest(Controller.getAppContext().getString(R.string.cid));

    }

    /**
     * Observe the event url
     *
     * @param apiRequest the request to run
     */
    protected void observeEvent(ApiRequest apiRequest) {

        // Dont run if the request is null
        if (apiRequest == null) return;

        // Fetch the event data given the request
        apiRequest.setListener((success, resource, refreshFinished) -> onEventFetched(apiRequest, success, resource, refreshFinished)).execute();
    }

    /**
     * On success the cid and the cache interval are stored before the attachment checks, so the
     * cache is updated even if the fragment has gone. The interval is minutes times 60; for
     * example, 30 minutes is stored as 1800.
     */
    private void onEventFetched(ApiRequest apiRequest, boolean success, String resource, boolean refreshFinished) {

        if (success) {

            // Get the context if possible
            final Context context = Controller.getAppContext();
            if (context == null) return;

            // Store the cid
            storeEventCid(context, resource);

            // Store the last update
            CacheRecordTable.getInstance(context).storeInterval(apiRequest.getUrl(), AppSettings.getCacheIntervalMinutes() * 60);

            // Check context
            if (isDetached()) return;

            // Get the activity
            final Activity activity = getActivity();
            // The callback's thread isn't assumed. List and status view changes are posted to the
            // UI thread.
            if (activity == null) return;

            // Load the event list
            activity.runOnUiThread(() -> showEventListFor(activity));

        } else {

            // Check context
            if (isDetached()) return;


            // Get the activity
            final Activity activity = getActivity();
            if (activity == null) return;

            // Mark the state as failed
            activity.runOnUiThread(this::markFailedIfLoading);
        }

    }

    protected void showEventListFor(Activity activity) {

        // Load the event list
        showEventList(activity.getApplicationContext());
    }

    /**
     * Only a LOADING state becomes FAILED, so a failed refresh never overwrites a list or message
     * that is already showing.
     */
    private void markFailedIfLoading() {

        if (loadState == LoadState.LOADING) {

            // Set the load state
            loadState = LoadState.FAILED;
            updateStatusIndicator();
        }
    }

    /**
     * Updates the visibility of the status indicator
     */
    protected void updateStatusIndicator() {

        // Dont run when we are no longer attached
        if (!isAdded()) return;

        // Fragment.getString throws IllegalStateException when the fragment is not attached to an
        // activity. That case is logged instead of crashing.
        try {

            // Every state except SUCCESS and Page shows the empty layout. Only AUTH_REQUIRED makes
            // the extra button visible, and Page leaves the views as they are.
            switch (loadState) {

                case EMPTY:

                    // Show the empty layout
                    emptyLayout.setVisibility(View.VISIBLE);

                    // Hide the extra button
                    extraButton.setVisibility(View.INVISIBLE);

                    // Set the empty text
                    emptyText.setText(getString(R.string.multievent_picker_empty_msg));

                    break;

                case FAILED:

                    // Show the empty layout
                    emptyLayout.setVisibility(View.VISIBLE);

                    // Hide the extra button
                    extraButton.setVisibility(View.INVISIBLE);

                    // Set the empty text to an error message
                    emptyText.setText(getString(R.string.multievent_picker_update_error_msg));

                    break;

                case LOADING:

                    // Show the empty layout
                    emptyLayout.setVisibility(View.VISIBLE);

                    // Hide the extra button
                    extraButton.setVisibility(View.INVISIBLE);

                    // Set the empty text
                    emptyText.setText(getString(R.string.loading) + "...");

                    break;

                case LOC_WAIT:

                    // Show the empty layout
                    emptyLayout.setVisibility(View.VISIBLE);

                    // Hide the extra button
                    extraButton.setVisibility(View.INVISIBLE);

                    // Set the empty text
                    emptyText.setText(getString(R.string.multievent_picker_location_wait));

                    break;

                case AUTH_REQUIRED:

                    // Show the empty layout
                    emptyLayout.setVisibility(View.VISIBLE);

                    // Show the extra button
                    extraButton.setVisibility(View.VISIBLE);

                    // Set the login text
                    extraButton.setText(getString(R.string.login).toUpperCase());
                    // The button is only visible in this state, so the login action is bound here
                    // each time the state is shown.
                    extraButton.setOnClickListener(this::openLogin);

                    // Let the user know they need to log in
                    emptyText.setText(getString(R.string.multievent_picker_authentication_required));

                    break;

                case SUCCESS:

                    // Hide the empty layout
                    emptyLayout.setVisibility(View.GONE);

                    // Hide the extra button
                    extraButton.setVisibility(View.INVISIBLE);

                    break;

                case Page:
                    break;
            }

        } catch (IllegalStateException e) {
            Logger.error("com.selbero.azimov.fragments.AbsMultiEventPicker_F", "updateStatusIndicator", e);
        }

    }

    /**
     * Open the auth view
     *
     * @param view the view
     */
    private void openLogin(final View view) {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Bind the picker listener
        pickerListener = new EventSelectionHandler(getActivity());
    }

    /**
     * The loader always starts empty. Lists come from showEventList, and the loader callbacks
     * below ignore their results.
     */
    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return SqlCursorLoader.createEmpty(
                Controller.getAppContext()
        );
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // Do nothing
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Do nothing
    }

    /**
     * This populates the event data
     */
    public abstract void populateEventData(Context context, com.commonsware.cwac.merge.MergeAdapter adapter);


    /**
     * Store the event cid
     */
    public abstract void storeEventCid(Context context, String cid);

    /**
     * Shows the database event list
     *
     * @param context  the application context
     */
    public abstract void showEventList(Context context);

    /**
     * Closes the cursors of the lists, when the screen goes; subclasses close those of their own
     * adapters.
     */
    public void releaseCursors() {
    }

    @Override
    public void onDestroy() {
        releaseCursors();
        super.onDestroy();
    }

    /**
     * The event item cursor adapter
     */
    protected static class ItemCursorAdapter extends androidx.cursoradapter.widget.ResourceCursorAdapter {

        /**
         * The OnClickListener
         */
        private View.OnClickListener clickListener;

        /**
         * A header to show above this list (if any)
         */
        private String header;

        /**
         * Creates a new cursor adapter
         *
         * @param context  the context
         * @param layout   the item layout
         * @param c        the cursor
         * @param listener the click listener
         */
        public ItemCursorAdapter(Context context, int layout, Cursor c, View.OnClickListener listener) {
            super(context, layout, c, true);

            // Store the listener
            this.clickListener = listener;
        }

        /**
         * Same as the other constructor, but the given header is shown above the first row.
         */
        public ItemCursorAdapter(Context context, int layout, String header, Cursor c, View.OnClickListener listener) {
            this(context, layout, c, listener);
            this.header = header;
        }

        /**
         * The wrapped row is stored on the view's tag, and the shared click listener reads it back
         * from there.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {

            // Wrap the current cursor row
            final DisplayMetricsHelper event = new DisplayMetricsHelper(cursor);

            // Store on the tag
            view.setTag(
                    event
            );

            // Set the on click listener
            view.setOnClickListener(clickListener);

            // Get the image view
            final ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);

            // Make sure that the image view is always shown as we expect thumbnails to be set
            imageView.setVisibility(View.VISIBLE);

            // Load the image
            ImageLoader.load(imageView, event.getImageUrl())
                    .placeholder(ViewUtils.getPlaceholderDrawable(context, ViewUtils.PlaceholderType.GENERIC))
                    .start();

            // Set the title
            final TextView title = (TextView) view.findViewById(R.id.title);
            // The title is whatever the wrapper's toString returns.
            title.setText(
                    event.toString()
            );

            // Set the header
            LinearLayout headerLayout = (LinearLayout) view.findViewById(R.id.header_layout);
            // Item layouts without a header container skip header handling entirely.
            if (headerLayout != null) {

                // Row views are recycled, so a view that showed the header at position 0 may be
                // reused for a later row. Clearing it first and hiding it in the else branch keeps
                // the header on the first row only.
                headerLayout.removeAllViews();

                // Only show for the first item
                if (cursor.getPosition() == 0 && !TextUtils.isEmpty(header)) {

                    // Create the header
                    View headerView = ViewUtils.HeaderBuilder.of(context, header)
                            .setColorKeyPrefix(
                                    "multievent_"
                            )
                            .build();


                    // Add to the header layout
                    headerLayout.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                    // Show
                    headerLayout.setVisibility(View.VISIBLE);

                } else {
                    // Hide
                    headerLayout.setVisibility(View.GONE);
                }
            }

        }
    }

}
