/*
 * Shows the selected map region on the base map and keeps a top-bar title with the region name and
 * any tile download or install progress. refreshMarkers drives a reload: it updates the title,
 * loads the region by the selected tiles URL and serial, and restarts loader 1, whose cursor of
 * nearby venues goes to loadVenues when it finishes. A progress listener is attached between
 * onStart and onStop and rewrites the title from tile downloader callbacks, showing download and
 * unzip percentages only for the map held in currentSearchString. Map refresh and venue filter
 * events arrive through Otto subscriptions, since usesEventBus returns true.
 */
package com.selbero.azimov.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.mapregion.RegionInfo;
import com.google.android.gms.maps.model.LatLngBounds;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.MapRegion;
import com.selbero.azimov.model2.ThemeManager;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.MapFeatures;
import com.selbero.azimov.util.TopBarStyler;

/**
 * Acts as the cursor loader callbacks for the venue loader with id 1 and as a VenueFilterFragment
 * event listener.
 */
public class MapFragment extends BaseMapFragment implements LoaderManager.LoaderCallbacks<Cursor>, VenueFilterFragment.FilterEvents {

    /**
     * Bus event asking for a marker reload; onMapRefresh acts on it only when mapId equals the
     * selected tiles URL, so events for other maps are ignored.
     */
    public static class MapRefreshEvent {

        public String mapId;

        public MapRefreshEvent(String id) {
            mapId = id;
        }

    }

    private TextView headerTitle;
    /**
     * Bundle passed to onViewCreated; it is null when the fragment was created fresh rather than
     * restored.
     */
    private Bundle savedState;

    @Override
    public boolean usesEventBus() {
        return true;
    }


    /**
     * addMapFragment in this class calls highlightPending again before delegating, so pending
     * highlights are applied both before and after the map fragment is added.
     */
    @Override
    public void onMapReady() {
        super.onMapReady();

        setSelectedPoi(null);

        highlightPending();

        addMapFragment();

        postEvent(new AnalyticsEvent("Map", "Selected Region", currentRegionName()));
    }

    /**
     * Deep map is offered only when the feature flag is on and the view was created without saved
     * state, so a restored fragment never gets it.
     */
    @Override
    protected boolean supportsDeepMap() {
        return MapFeatures.getInstance().isDeepMapEnabled() && savedState == null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //Save state
        savedState = savedInstanceState;

        super.onViewCreated(view, savedInstanceState);

        //Check for root view
        if (getView() == null) {
            // Without a root view none of the header widgets can be looked up, so the rest of the
            // setup is skipped.
            return;
        }

        //Get the header title
        headerTitle = getView().findViewById(R.id.map_header_title);

        //Top bar
        final RelativeLayout relTopBar = getView().findViewById(R.id.rel_top_bar);

        TopBarStyler.style(relTopBar);

        //Drawable
        Drawable itemDrawable =
                ThemeManager.ThemeDrawableBuilder.of(getAppContext())
                        .withResId(R.drawable.ic_map_selector)
                        .build();

        //Tint it
        ThemeManager.tintDrawable(getAppContext(), itemDrawable, R.color.topbar_textColor);

        //Set the drawable
        ((ImageView) getView().findViewById(R.id.icon))
                .setImageDrawable(itemDrawable);

        //Find the multiple maps button
        final TextView multiMapBtn = getView().findViewById(R.id.map_header_change);

        //Tint it
        multiMapBtn.setTextColor(ThemeManager.getColor(getAppContext(), R.color.topbar_select_btn_textColor));

        // check for custom text
        Logger.logIfDatePassed("Places_F", "2016-11-04", "Deprecation of SEMANTICS_mapregion_button_name_multiple_maps");

        // Configured title for the change button; when it is empty the text from the layout is
        // kept.
        final String mapBtnText =
                Strings.mapRegionSelectButtonTitle();

        if (!TextUtils.isEmpty(mapBtnText)) {
            multiMapBtn.setText(mapBtnText);
        }

        //Check for multiple maps
        int totalMaps = MapRegion.countMapRegions();
        // With one map or none there is nothing to switch to, so the button is hidden, and the
        // whole top bar too when settings ask for it; e.g. a count of 1 hides the button, a count
        // of 2 leaves it visible.
        boolean moreThanOneMap = totalMaps > 1;

        //Should it be shown
        if (!moreThanOneMap) {

            //Hide the button
            multiMapBtn.setVisibility(View.GONE);

            //Check for grouped settings
            if (AppSettings.hideMapTopBarForSingleMap()) {

                //Hide top bar
                relTopBar.setVisibility(View.GONE);

            }

        }

        //Make it clickable
        multiMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapDialog();
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        //Stop receiving bus events
        try {
            // An IllegalArgumentException from unregistering is logged instead of propagating, so
            // super.onDestroyView still runs.
            com.selbero.azimov.model2.logging.Logger.unregister(this);
        } catch (IllegalArgumentException e) {
            Logger.error(this, "onDestroyView", e);
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop, so the downloader only reports to this fragment while
        // it is started.
        MapTileDownloader.getInstance().addListener(mapListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        MapTileDownloader.getInstance().removeListener(mapListener);
    }

    @com.squareup.otto.Subscribe
    public void onMapRefresh(MapRefreshEvent event) {
        // Clearing currentSearchString makes the progress listener drop download and unzip reports
        // for as long as it stays null.
        if (event.mapId != null && event.mapId.equals(MapRegion.getSelectedTilesUrl())) {
            currentSearchString = null;
            refreshMarkers();
        }
    }

    /**
     * Pending highlights are applied before the base class adds the map fragment.
     */
    @Override
    public void addMapFragment() {
        highlightPending();
        super.addMapFragment();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Highlights are reapplied after a configuration change, once the base class has handled
        // it.
        highlightPending();
    }

    /**
     * The selected region's serial, the same value used to load the region and to build the venue
     * loader.
     */
    @Override
    protected long getDataId() {
        return MapRegion.getSelectedSerial();
    }

    @Override
    protected void refreshMarkers() {
        String searchString = MapRegion.getSelectedTilesUrl();
        showDeepMapCentre(searchString);
        loadSelectedRegion(searchString);
        restartVenueLoader();

    }

    /**
     * Updates the text for the centre top of the map fragment
     * which is used to switch maps
     */
    protected void showDeepMapCentre(String searchString) {

        //Region name
        String regionName = currentRegionName();

        //Must have names
        if (!TextUtils.isEmpty(regionName)) {
            //Loading maps
            String tz = "";

            //Are we simply copying the map
            if (MapRegion.isOverlayCopying() && MapRegion.isPackagedMap(getActivity(), searchString) ||
                    //Are we actively downloading
                    MapTileDownloader.isDownloading(searchString)) {

                //Append the loading string
                tz = " \u2013 " + Strings.mapInstallText() + "...";

            }

            //Map selected title - region name
            final String titleText = regionName + tz;

            //Banner visible
            headerTitle.setVisibility(View.VISIBLE);

            //Set the text
            headerTitle.setText(titleText);

            //Set text color
            headerTitle.setTextColor(ThemeManager.getColor(Controller.getContext(), R.color.topbar_textColor));

        } else {

            //Banner hidden
            headerTitle.setVisibility(View.GONE);

        }

    }

    /**
     * Builds the header from the region name and subtitle, each treated as empty when null; if
     * both are empty the header is hidden.
     */
    @Override
    protected void showFilterTitle(RegionInfo selectedRegion) {

        String pre = "", post = "";

        if (selectedRegion.getName() != null) {
            pre = selectedRegion.getName();
        }

        if (selectedRegion.getSubtitle() != null) {
            post = selectedRegion.getSubtitle();
        }

        // The en dash is added only when both parts are non-empty; e.g. name "North" with subtitle
        // "Hall B" gives "North – Hall B", while name "North" alone gives just "North".
        String text = pre + (!pre.isEmpty() && !post.isEmpty() ? " \u2013 " : "") + post;

        //Must have names
        if (!TextUtils.isEmpty(text)) {

            //Banner visible
            headerTitle.setVisibility(View.VISIBLE);

            //Set the text
            headerTitle.setText(text);

            //Set text color
            headerTitle.setTextColor(ThemeManager.getColor(Controller.getContext(), R.color.topbar_textColor));

        } else {

            //Banner hidden
            headerTitle.setVisibility(View.GONE);

        }

    }

    /**
     * Tile downloader callbacks; every header change goes through AppUtil.runIfFragmentActive, so
     * views are touched only while the fragment is active.
     */
    protected MapTileDownloader.ProgressListener mapListener = new MapTileDownloader.ProgressListener() {

        // These hold the highest download and unzip percentages shown so far for progressMap.
        // Equal or lower reports are dropped, so the shown percentage never goes backwards.
        int pd = 0, pu = 0;
        // The map whose progress pd and pu currently track.
        String progressMap;

        // Zeroes both high marks when reports start for a different map, so its first percentages
        // are not dropped as lower than the last map's. Callers have already matched searchString
        // against a non-null currentSearchString, so it is never null here.
        private void resetIfNewMap(String searchString) {
            if (!searchString.equals(progressMap)) {
                progressMap = searchString;
                pd = 0;
                pu = 0;
            }
        }

        @Override
        public void onQueueChanged(int queueSize, int activeDownloads) {
            AppUtil.runIfFragmentActive(MapFragment.this, new Runnable() {
                @Override
                public void run() {

                    // Queued plus active downloads; e.g. 2 queued and 1 active gives 3 and shows
                    // the download text, while 0 and 0 restores the normal title through
                    // showDeepMapCentre(null).
                    int pending = queueSize + activeDownloads;

                    if (pending == 0) {

                        showDeepMapCentre(null);

                    } else {

                        //Current map region name
                        String regionName = currentRegionName();

                        //Map selected title - region name - Loading maps
                        final String titleText = regionName + " \u2013 " + Strings.mapDownloadText() + "...";

                        //Set the text
                        headerTitle.setText(titleText);

                    }

                }
            });
        }

        @Override
        public void onDownloadProgress(String searchString, final int p) {
            // Reports for any map other than the one being shown are ignored, as are all reports
            // while currentSearchString is null.
            if (currentSearchString == null || !currentSearchString.equals(searchString)) {
                return;
            }

            resetIfNewMap(searchString);

            // e.g. with pd at 40, a report of 40 or 35 is dropped, while 55 is stored and shown.
            if (p <= pd) {
                return;
            }

            pd = p;

            AppUtil.runIfFragmentActive(MapFragment.this, new Runnable() {
                @Override
                public void run() {
                    //Map selected title - region name - Loading maps
                    final String titleText =
                            currentRegionName() + " \u2013 " +
                                    Strings.mapDownloadText() + " (" + p + "%)";

                    //Set the text
                    headerTitle.setText(titleText);
                }
            });
        }

        @Override
        public void onUnzipProgress(String searchString, final int p) {

            if (currentSearchString == null || !currentSearchString.equals(searchString)) {
                return;
            }

            resetIfNewMap(searchString);

            // Same rule as for downloads, using the separate unzip mark pu, so download and unzip
            // percentages each rise on their own.
            if (p <= pu) {
                //No change...
                return;
            }

            pu = p;

            AppUtil.runIfFragmentActive(MapFragment.this, new Runnable() {
                @Override
                public void run() {

                    //Current map region name
                    String regionName = currentRegionName();

                    // A null region name skips the update, so the title never starts with the text
                    // "null".
                    if (regionName != null) {
                        //Map selected title - region name - processing x%
                        final String titleText = regionName + " \u2013 " + Strings.mapInstallText() + " (" + p + "%)";

                        //Set the text
                        headerTitle.setText(titleText);

                    }
                }
            });

        }

    };

    /**
     * The region is loaded by tiles URL together with the selected serial.
     */
    private void loadSelectedRegion(String searchString) {
        loadRegion(searchString, MapRegion.getSelectedSerial());
    }

    private void restartVenueLoader() {
        // restartLoader drops any earlier loader with id 1, so a new query is built with the
        // current zoom and bounds instead of reusing old results.
        getLoaderManager().restartLoader(1, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Stays null for any id other than 1.
        Loader<Cursor> loader = null;

        //Load venue points for search
        if (id == 1) {

            // Zoom defaults to 10 and bounds to null while the map is unavailable; bounds also
            // stay null unless settings limit venues to the visible region.
            float zoom = 10;
            LatLngBounds bounds = null;

            if (map != null) {

                zoom = map.getCameraPosition().zoom;

                if (AppSettings.limitVenuesToVisibleRegion()) {
                    bounds = map.getProjection().getVisibleRegion().latLngBounds;
                }

            }

            long serial = MapRegion.getSelectedSerial();
            loader = Venue.createNearbyLoader(getContext(),
                    null, serial, zoom, bounds);

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The progress indicator is hidden for every finished loader, before its id is checked.
        hideProgressIndicator();

        final int id = loader.getId();

        if (id == 1) {

            loadVenues(data);

        }

    }

    /**
     * Delegates to the base class; declared here with the Subscribe annotation so filter change
     * events from the bus reach this fragment.
     */
    @Override
    @com.squareup.otto.Subscribe
    public void onVenueFilterUpdated(VenueFilterFragment.FilterEvents.FilterChangedEvent filterEvent) {
        super.onVenueFilterUpdated(filterEvent);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

}
