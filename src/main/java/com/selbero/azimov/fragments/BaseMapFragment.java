package com.selbero.azimov.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppSettings;
import com.pritelor.config.InfoConfig;
import com.pritelor.mapregion.MapRegion;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pritelor.mapregion.RegionInfo;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.map.CallbackMapFragment;
import com.selbero.azimov.map.PinActions;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.Venue;
import com.selbero.azimov.model2.VenueCategory;
import com.selbero.azimov.services.MapTileDownloader;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.ImageCache;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.MapOverlays;
import com.selbero.azimov.util.ViewUtils;
import com.selbero.azimov.util.feedback.MessageFactory;

import java.util.ArrayList;
import java.util.List;

/**
 *  A base fragment for screens with maps.
 */
public abstract class BaseMapFragment extends BaseNavigationFragment implements
        com.google.android.gms.maps.GoogleMap.OnCameraChangeListener,
        com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener,
        com.google.android.gms.maps.GoogleMap.OnMarkerDragListener, CallbackMapFragment.OnCreateListener {

    protected com.google.android.gms.maps.GoogleMap map;
    private final androidx.collection.LongSparseArray<com.google.android.gms.maps.model.Marker> markerCache = new androidx.collection.LongSparseArray<>();
    private long pendingId = -1;
    private int lastZoom = -1;
    private com.google.android.gms.maps.model.Marker selectedPoi;
    /**
     * Tiles url of the map region shown; null until a region is loaded. Tile download progress is
     * shown only for this url.
     */
    protected String currentSearchString;
    private long overlayRegion = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final int layoutId = R.layout.fragment_gmap;
        // inflate the frame holder
        // the actual view will be added once the map is ready
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // init map
        initMapFragment();
    }

    /**
     *  This is where we add the map fragment and set the
     *  required listeners for handling different events
     */
    protected void initMapFragment() {
        addMapFragment();
    }

    protected void addMapFragment() {
        // Continues only when no map is attached yet and OpenGL ES 2 is supported; otherwise
        // nothing is added and no dialog appears.
        if(!(map==null && AppUtil.supportsOpenGlEs2(getActivity()))) {
            return;
        }
        // check if we have google maps
        if(AppUtil.isGoogleMapsInstalled(getActivity())) {

            final int mapfrag = R.id.mapfragment_layout;

            androidx.fragment.app.Fragment previousFragment = getChildFragmentManager().findFragmentById(mapfrag);

            // An existing CallbackMapFragment in the container is reused, so a recreated view does
            // not stack a second map fragment.
            if((previousFragment==null) || !(previousFragment instanceof CallbackMapFragment)) {
                CallbackMapFragment newFragment = new CallbackMapFragment();
                newFragment.setListener(this);
                getChildFragmentManager().beginTransaction().add(mapfrag, newFragment).commit();
            }

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("This app won\'t run without Google Maps, which is missing from your device.");
            builder.setPositiveButton("Get Google Maps", (dialog, which) -> onGetMapsClick(dialog, which));
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> onCancelClick(dialog, which));

            builder.create().show();
        }
    }

    @Override
    public void onAttachFragment(androidx.fragment.app.Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // a map fragment restored by the child manager is reused, so it needs the listener again
        if(childFragment instanceof CallbackMapFragment) {
            ((CallbackMapFragment) childFragment).setListener(this);
        }
    }

    private void onGetMapsClick(DialogInterface d,int which) {
        final Intent intent =
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
        // If no app can open the market link, the activity stays open and only a message is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
            getActivity().finish();
        } else {
            MessageFactory.createToast().setTextResId(R.string.playstore_unavailable).show();
        }
    }

    /**
     * Cancelling closes the whole activity, matching the dialog text that the screen cannot run
     * without a map.
     */
    private void onCancelClick(DialogInterface d,int which) {
        getActivity().finish();
    }

    @Override
    public void onCreated() {
        androidx.fragment.app.Fragment fragment = getChildFragmentManager().findFragmentById(R.id.mapfragment_layout);
        if(fragment instanceof CallbackMapFragment) {
            ((CallbackMapFragment)fragment).getMapAsync(googleMap -> setMap(googleMap));
        }
    }

    private void setMap(com.google.android.gms.maps.GoogleMap gmap) {
        map = gmap;
        // With a null map nothing is configured, because listeners are only set from onMapReady.
        if(map!=null) {
            onMapReady();
        }
    }

    /**
     * Called when the google map is ready
     * You should configure and set all listeners here.
     */
    public void onMapReady() {
        configureMap();
    }

    /**
     * Called when the map is ready and further configuration is required
     */
    protected void configureMap() {
        // request a transparent region for the map surface
        final View parent = getView();
        if(parent instanceof ViewGroup) {
            ((ViewGroup)parent).requestTransparentRegion(parent);
        }
        // check for map type: satellite (2) or normal (1)
        final int mapType = AppSettings.isSatelliteMap() ? 2 : 1;
        // configure map type
        map.setMapType(mapType);
        // map listeners
        map.setOnCameraChangeListener(this);
        map.setOnMarkerDragListener(this);
        map.setInfoWindowAdapter(new InfoWindowAdapter());
        map.setOnInfoWindowClickListener(this);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        // user has changed the map display
        float zoom = cameraPosition.zoom;
        // get saved zoom values
        float minZoom = Preferences.getInstance().getFloat("PREF_SAVED_ZOOM_MIN" + getDataId(), map.getMinZoomLevel());
        // Zoom bounds and the reset center are stored per getDataId(), so each data set keeps its
        // own limits; unsaved values fall back to the map's own values. If the saved minimum
        // exceeds the saved maximum, only the lower bound is enforced.
        float maxZoom = Preferences.getInstance().getFloat("PREF_SAVED_ZOOM_MAX" + getDataId(), map.getMaxZoomLevel());
        // check if the zoom is within the limits, otherwise return back to the defined limits
        if(zoom < minZoom) {
            // Below the minimum, the camera returns to the saved center rather than the current
            // one, so zooming out too far also recenters the map.
            double savedLat = Preferences.getInstance().getDouble("PREF_SAVED_LAT" + getDataId(), defaultLatitude());
            double savedLon = Preferences.getInstance().getDouble("PREF_SAVED_LON" + getDataId(), defaultLongitude());
            // zoom back to min zoom
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(savedLat, savedLon), minZoom));
            // exit
            return;
        }
        // handle max zoom
        if(zoom > maxZoom && minZoom <= maxZoom) {
            // zoom back to max zoom
            map.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(cameraPosition.target, maxZoom));
            // exit
            return;
        }
        // refresh the markers when the view is available
        if(isVisible()) {
            if(getView()!=null) {
                // With the cache enabled, markers refresh on every camera change. Otherwise they
                // refresh only when the whole-number zoom changes: 14.2 to 14.8 does nothing, but
                // 14.8 to 15.1 refreshes. lastZoom starts at -1, so the first change always
                // refreshes.
                if(AppSettings.isMapMarkerCacheEnabled()) {
                    // simply refresh
                    refreshMarkers();
                } else {
                    // otherwise only refresh when the zoom level changes
                    if(lastZoom != (int)zoom) {
                        // update the last zoom
                        lastZoom = (int)zoom;
                        // we have a new zoom and we can reload the markers
                        refreshMarkers();
                    }
                }
            }
        }
    }

    protected MarkerTag parseMarkerTag(com.google.android.gms.maps.model.Marker marker) {
        String tag = marker.getSnippet();
        String[] list = tag.split("-");
        // <type>-<id>-<uid>
        if(list.length == 3) {
            return new MarkerTag(list[0], list[1], list[2]);
        }
        return null;
    }

    private String markerTag(long id) {
        // The trailing space fills the uid field. String.split drops trailing empty strings, so
        // "VENUE-42-" splits into two parts and parseMarkerTag returns null, while "VENUE-42- "
        // splits into three.
        return MarkerTag.MarkerType.VENUE.name() + "-" + id + "- ";
    }

    @Override
    public void onInfoWindowClick(final com.google.android.gms.maps.model.Marker marker) {
        MarkerTag tag = parseMarkerTag(marker);
        // Markers with unparsable tags ignore the click.
        if(tag==null) {
            return;
        }
        if(tag.type == MarkerTag.MarkerType.VENUE) {
            // get the venue id
            long venueId = tag.id;
            new Venue(venueId).reload();
        } else if(tag.type == MarkerTag.MarkerType.USER_PIN) {
            // display callout window for pin
            PinActions.showPinMenu(getActivity(), marker, tag.id, map);
        }
    }

    protected double defaultLatitude() {
        return InfoConfig.getGpsLat();
    }

    protected double defaultLongitude() {
        return InfoConfig.getGpsLong();
    }

    @Override
    public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
        // no-op
    }

    @Override
    public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
        // no-op
    }

    @Override
    public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
        // no-op
    }

    @Override
    public void onDestroyView() {
        if(map!=null) {
            map.clear();
            map = null;
        }
        markerCache.clear();
        super.onDestroyView();
    }

    // map handling utils

    /**
     *  Load the markers for the venue ids in the given cursor.
     *
     * @param cursor Cursor with the venue ids in its first column
     */
    protected void loadVenues(final Cursor cursor) {
        if(cursor==null) {
            return;
        }
        // The cursor is read on a separate thread, so it must stay open until that thread has
        // finished.
        new Thread(() -> collectVenueIds(cursor)).start();
    }

    private void collectVenueIds(final Cursor cursor) {
        final List<Long> venueIds = new ArrayList<Long>();
        // start adding markers to the map
        try {
            // Every row is still visited, but only positions below maxMapMarkers() are kept; a
            // limit of 100 keeps rows 0 to 99.
            while(cursor.moveToNext()) {
                // only add markers if the position is smaller than the allowed
                // number of markers
                if(cursor.getPosition() < AppSettings.maxMapMarkers()) {
                    // get the venue id and add the marker
                    venueIds.add(cursor.getLong(0));
                }
            }
            // move back to the first position, so we can make re-use of the cursor
            // later
            cursor.moveToPosition(-1);

        } catch (Exception e) {
            // Any failure while reading drops the whole batch and leaves the existing markers as
            // they are.
            return;
        }
        // Once the fragment has no activity, the collected ids are discarded.
        if(getActivity() == null) {
            return;
        }
        AppUtil.runOnMainThread(() -> loadMarkerIds(venueIds));
    }

    private void loadMarkerIds(final List<Long> venueIds) {
        // load the markers right away
        loadMarkers(venueIds);
    }

    /**
     *  Load the given venue ids on the map as markers.
     *
     * @param leftVenueIds List of ids to add as markers
     */
    protected void loadMarkers(final List<Long> leftVenueIds) {
        if(leftVenueIds==null) {
            return;
        }
        // onMarkersLoading runs on the caller's thread, before the background work starts.
        onMarkersLoading();
        // proceed to load in a background task
        new Thread(() -> syncMarkers(leftVenueIds)).start();

    }

    private void syncMarkers(final List<Long> leftVenueIds) {
        // load on background
        for(Long id: leftVenueIds) {
            if(id==null) {
                // something is wrong with the cursor
                continue;
            }
            final Venue v = new Venue(id);
            if(v.hasMapLocation()) {
                addVenueMarker(v);
            }
        }
        AppUtil.runOnMainThread(() -> {
            // remove cached markers for venues that are no longer available
            final List<Long> forRemoval = new ArrayList<>();
            // Cached markers whose ids are missing from the new list are removed. The list must
            // therefore be the full set of venues to show, not a delta.
            for(int i=0; i < markerCache.size(); i++) {
                final long markerId = markerCache.keyAt(i);
                if(!leftVenueIds.contains(markerId)) {
                    // the venue is no longer available
                    forRemoval.add(markerId);
                }
            }
            // remove the markers for all venues that are not available anymore
            for(Long venueId: forRemoval) {
                removeMarker(venueId);
            }
            highlightPending();
        });
        AppUtil.runOnUiThread(getActivity(), () -> hideProgressIndicator());
    }

    protected void addVenueMarker(final Venue venue) {
        Activity act = getActivity();
        if(act == null || act.isFinishing()) {
            return;
        }
        final LatLng coordinates = venue.getLatLng();
        final String name = venue.getName();

        // Venues without coordinates or a name never get a marker.
        if(coordinates==null || TextUtils.isEmpty(name)){
            return;
        }

        final long id = venue.getSerial();
        // get the cat icon
        String iconUrl = venue.getPinPictureUrl();

        // Icon fallback order: the venue's own icon, then its category icon, then the bundled
        // default pin.
        if(TextUtils.isEmpty(iconUrl)) {
            iconUrl = new VenueCategory(venue.getVenueCategoryRef()).getPinPictureUrl();
        }
        if(!TextUtils.isEmpty(iconUrl)) {
            ImageUtils.loadBitmap(iconUrl, bitmap -> addMarkerWithIcon(coordinates, name, id, bitmap));
        } else {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.pin_default);
            addMarkerAt(coordinates, name, id, icon);
        }
    }

    private void addMarkerWithIcon(LatLng coordinates,
                                   String name,
                                   long id,
                                   Bitmap b) {
        // If the icon fails to load, the bundled default pin is used instead.
        if(b==null) {
            b = BitmapFactory.decodeResource(Controller.getAppContext().getResources(), R.drawable.pin_default);
        }
        addMarkerAt(coordinates, name, id, b);
    }

    private void addMarkerAt(final LatLng coordinates,
                             String name,
                             long id,
                             Bitmap b) {

        // With caching off, the old marker is dropped first so a new one is built. With caching
        // on, putMarker keeps any existing marker and discards the new options.
        if(!AppSettings.isMapMarkerCacheEnabled()) {
            // remove the previous marker
            removeMarker(id);
        }
        // add marker
        createMarker(coordinates, name, id, b);
    }

    private void removeMarker(final long id) {
        final com.google.android.gms.maps.model.Marker prev = markerCache.get(id);
        if(prev!=null) {
            // Both the marker removal and the cache update are posted to the main thread.
            AppUtil.runOnMainThread(() -> removeMarkerFromMap(prev, id));
        }
    }

    private void removeMarkerFromMap(com.google.android.gms.maps.model.Marker prev, long id) {
        prev.remove();
        markerCache.remove(id);
    }

    private void createMarker(LatLng coordinates, String name, long id, Bitmap b) {
        final com.google.android.gms.maps.model.MarkerOptions opts =
                new com.google.android.gms.maps.model.MarkerOptions().position(coordinates).title(name).snippet(markerTag(id));
        if(b!=null) {
            opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(b));
        } else {
            opts.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker());
        }
        // run on ui
        AppUtil.runOnMainThread(() -> putMarkerOptions(id, opts));
    }

    private void putMarkerOptions(long id, com.google.android.gms.maps.model.MarkerOptions opts) {
        putMarker(id, opts);
    }

    private void putMarker(long id, com.google.android.gms.maps.model.MarkerOptions opts) {
        // add marker
        com.google.android.gms.maps.model.Marker prev = markerCache.get(id);
        // There is at most one marker per id; an already cached marker is left unchanged.
        if(prev==null && map!=null) {
            // create a new marker
            prev = map.addMarker(opts);
            // cache to re-use for resume
            markerCache.put(id, prev);
        }
    }

    // --------------------------- Type Specific Implementation --------------------------- //

    /**
     *  Sets the id whose marker info window is shown once the markers are loaded.
     *
     * @param idToSelect The id to be selected on the map
     */
    protected void setPendingId(final long idToSelect) {
        pendingId = idToSelect;
    }

    protected void highlightPending() {
        // -1 means nothing is pending. The id is cleared after one attempt even when no marker
        // exists, so later loads do not retry it.
        if(pendingId != -1) {
            // get related marker and show info window
            final com.google.android.gms.maps.model.Marker marker = markerCache.get(pendingId);
            if(marker!=null) {
                // show info window
                AppUtil.runOnMainThread(() -> marker.showInfoWindow());
            }
            // clear pending
            pendingId = -1;
        }
    }

    /**
     * Shows the name of the map region now selected.
     */
    protected abstract void showFilterTitle(RegionInfo selectedRegion);

    /**
     * @return true when the map offers its deep (indoor) view; none by default
     */
    protected boolean supportsDeepMap() {
        return false;
    }

    /**
     * Selects a marker's point of interest; null selects none.
     */
    protected void setSelectedPoi(com.google.android.gms.maps.model.Marker poi) {
        selectedPoi = poi;
    }

    /**
     * @return the title of the selected map region
     */
    protected String currentRegionName() {
        return com.selbero.azimov.model2.MapRegion.getTitle();
    }

    /**
     * Shows the list of map regions to pick from.
     */
    protected void showMapDialog() {
        new DialogListFragment().show(getChildFragmentManager(), "map_regions");
    }

    /**
     * Lays the tiles of a map region over the map, downloading them first when needed. Camera
     * moves call this again: the tiles are loaded once per region and url, and again after
     * currentSearchString was cleared.
     */
    protected void loadRegion(final String searchString, final long serial) {
        boolean loaded = serial == overlayRegion && TextUtils.equals(searchString, currentSearchString);
        currentSearchString = searchString;
        if (loaded || map == null || TextUtils.isEmpty(searchString)) {
            return;
        }
        overlayRegion = serial;
        MapTileDownloader.download(getActivity(), searchString, (success, folder, cached) -> {
            if (folder != null) {
                AppUtil.runOnMainThread(() -> {
                    // a region picked in the meantime wins
                    if (map != null && serial == overlayRegion) {
                        MapOverlays.addFileTileOverlay(map, folder);
                    }
                });
            }
        });
    }

    /**
     * Called before the markers of a new venue list are loaded.
     */
    protected void onMarkersLoading() {
    }

    /**
     * The venue filters have changed: the markers are loaded anew.
     */
    public void onVenueFilterUpdated(VenueFilterFragment.FilterEvents.FilterChangedEvent filterEvent) {
        refreshMarkers();
    }

    protected float defaultZoom() {
        return 15;
    }

    /**
     *  Called when we need to refresh the markers
     */
    protected abstract void refreshMarkers();

    /**
     *  Returns a unique id mapped to this fragment state.
     * @return The unique id of the data loaded by this fragment.
     */
    protected abstract long getDataId();

    public static class MarkerTag {

        public enum MarkerType {
            VENUE,
            USER_PIN
        }

        long id;
        MarkerType type;
        String key;

        /**
         * A type string matching neither enum name leaves type null, so both the VENUE and
         * USER_PIN checks fail for that tag.
         */
        MarkerTag(String type, String key) {
            if(type.equals(MarkerType.VENUE.name())) {
                this.type = MarkerType.VENUE;
            } else if(type.equals(MarkerType.USER_PIN.name())) {
                this.type = MarkerType.USER_PIN;
            }
            // A key that is not a number within int range leaves id at 0.
            int parsed = 0;
            try {
                parsed = Integer.parseInt(key);
            } catch (NumberFormatException ignored) {
            }
            id = parsed;
        }

        MarkerTag(String type, String key, String uid) {
            this(type, key);
            this.key = uid;
        }

    }

    /**
     *  Adapter to handle info window on the map
     */
    private class InfoWindowAdapter implements com.google.android.gms.maps.GoogleMap.InfoWindowAdapter {

        /**
         * One view is reused for every marker, so each bind must set every field, including
         * subtitle visibility, or the previous marker's values remain.
         */
        private final View infoView;

        InfoWindowAdapter() {
            infoView = getActivity().getLayoutInflater().inflate(R.layout.marker_info_window, null, false);
        }

        @Override
        public View getInfoContents(final com.google.android.gms.maps.model.Marker marker) {
            bindInfoWindow(marker, infoView);
            return infoView;
        }

        @Override
        public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
            // none
            return null;
        }

        private void bindInfoWindow(final com.google.android.gms.maps.model.Marker marker, final View root) {
            final ImageView image = (ImageView) root.findViewById(R.id.marker_info_window_image);
            final TextView title = (TextView) root.findViewById(R.id.marker_info_window_title);
            final TextView subtitle = (TextView) root.findViewById(R.id.marker_info_window_subtitle);

            MarkerTag tag = parseMarkerTag(marker);
            // An unparsable tag returns early and leaves the previous marker's content in the
            // shared view.
            if(tag==null) {
                return;
            }

            if(tag.type == MarkerTag.MarkerType.VENUE) {

                final Venue v = new Venue(tag.id);
                final String imageUrl = v.getImageUrl(requireActivity());

                if(!TextUtils.isEmpty(imageUrl)) {
                    // Google Maps renders the info window as a static image when it opens, so an
                    // image that arrives later only appears if the window is shown again. An
                    // already cached image binds in time.
                    if(!ImageCache.getInstance().contains(imageUrl)) {
                        // load the image and reopen the info window once it is loaded
                        ImageUtils.ImageLoader.load(image, imageUrl)
                                .placeholder(ViewUtils.getPlaceholderDrawable(requireActivity(), ViewUtils.PlaceholderType.VENUE))
                                .listener((Boolean loaded) -> onImageLoaded(marker, loaded)).start();
                    } else {
                        // bind image
                        ImageUtils.ImageLoader.load(image, imageUrl).start();
                    }
                } else {
                    image.setImageDrawable(ViewUtils.getPlaceholderDrawable(requireActivity(), ViewUtils.PlaceholderType.VENUE));
                }

                title.setText(marker.getTitle());

                int eventCount = v.countEvents(true);

                // The subtitle shows the event count when there are events, otherwise the
                // description, and is hidden when both are absent.
                if(eventCount > 0) {
                    // display the number of events
                    final String txt = getResources().getQuantityString(R.plurals.x_events, eventCount, eventCount);
                    // display
                    subtitle.setVisibility(View.VISIBLE);
                    subtitle.setText(txt);
                } else {
                    // display a short description if any
                    final String desc = v.getSubtitle();
                    if(!TextUtils.isEmpty(desc)) {
                        subtitle.setVisibility(View.VISIBLE);
                        subtitle.setText(desc);
                    } else {
                        subtitle.setVisibility(View.GONE);
                    }
                }

            } else if(tag.type == MarkerTag.MarkerType.USER_PIN) {
                image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(Controller.getAppContext(), R.drawable.app_icon));
                title.setText(marker.getTitle());
                subtitle.setVisibility(View.GONE);
            }

        }

        private void onImageLoaded(com.google.android.gms.maps.model.Marker marker, Boolean isLoaded) {
            // The window is reopened after each successful image load; the image is then cached,
            // so the reopened window binds it without loading again.
            if(Boolean.TRUE.equals(isLoaded)) {
                // open info window after loading the image
                marker.showInfoWindow();
            }
        }
    }

}
