/*
 * Robolectric tests that open the venue map screens by link and check them through the GoogleMap
 * object their map fragment holds. Each test goes through openMap, which installs the Maps app,
 * serves the region and tile sample files, then opens the link. Loading is asynchronous, so the
 * tests poll with ContentServerFixture.await until markers and tile overlays appear. Markers and
 * overlays are read from GoogleMap's private fields by reflection in held and heldValue. A tap is
 * simulated by calling the map's stored info-window listener directly. The filter test also
 * reaches into the right drawer's fragment to click a category.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pritelor.config.Strings;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The venue map: the region's title, its tiles downloaded and laid over the map, a marker per venue; one venue's map. */
@RunWith(RobolectricTestRunner.class)
public class MapVenueFragmentTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /** What the Maps stand-in holds (it draws nothing). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> held(GoogleMap map, String field) {
        // Copies the field's list, so a test keeps the markers it read even if the map changes
        // them later. The unchecked cast assumes the field holds a List; a field of any other type
        // throws ClassCastException here.
        return new ArrayList<>((List<T>) heldValue(map, field));
    }

    private static Object heldValue(GoogleMap map, String field) {
        try {
            // getDeclaredField finds only fields declared on GoogleMap itself, not inherited ones,
            // and setAccessible lets the test read a private one.
            Field value = GoogleMap.class.getDeclaredField(field);
            value.setAccessible(true);
            return value.get(map);
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test as an AssertionError, so callers need
            // no checked exception for it.
            throw new AssertionError(e);
        }
    }

    /** A tap on the info window of the venue's marker, as the map reports it. */
    private static void tapInfoWindow(GoogleMap map, String venue) {
        // Each marker whose title equals the venue gets the listener call, so two markers with one
        // title would fire it twice; with no match nothing is called.
        for (Marker marker : MapVenueFragmentTest.<Marker>held(map, "markers")) {
            if (venue.equals(marker.getTitle())) {
                ((GoogleMap.OnInfoWindowClickListener) heldValue(map, "infoWindowClickListener")).onInfoWindowClick(marker);
            }
        }
    }

    /** Opens a map screen by its link on a device with the Maps app, the region's tiles served. */
    private DualPanelActivity openMap(String link, Class<?> screen) throws InterruptedException {
        // Runs before app.open, so the map screen finds the Maps app and the sample files in place
        // when it loads.
        ScreenFixture.installGoogleMaps(app.context);
        app.serveSampleFiles("map_region", "tiles_url");
        DualPanelActivity activity = app.open(link);
        // The screen appears some time after open, so the test polls until the left panel holds a
        // fragment of the given class; isInstance also accepts a subclass.
        ContentServerFixture.await("the map screen", () -> screen.isInstance(activity.getPanelFragment(PanelSide.left)));
        return activity;
    }

    @Test
    public void regionTilesAndVenueMarkersAreShown() throws Exception {
        DualPanelActivity activity = openMap("/map", MapVenueFragment.class);
        // The map is a child fragment inside the venue screen, found by R.id.layout in the panel
        // fragment's child fragment manager.
        MapFragment map = (MapFragment) activity.getPanelFragment(PanelSide.left).getChildFragmentManager().findFragmentById(R.id.layout);
        // map.map stays null until the map is ready, so every later read of it must wait for this
        // first.
        ContentServerFixture.await("the map", () -> map.map != null);

        // The sample region has three venues, so three markers and a single tile overlay are
        // expected.
        ContentServerFixture.await("the venue markers", () -> held(map.map, "markers").size() == 3);
        ContentServerFixture.await("the region's tiles", () -> held(map.map, "tileOverlays").size() == 1);
        // the top bar is hidden for a single region, but names it; once the tiles are in, it no longer says they download
        TextView header = activity.findViewById(R.id.map_header_title);
        ContentServerFixture.await("the header without the download", () -> !header.getText().toString().contains(Strings.mapDownloadText()));
        String title = header.getText().toString();
        assertTrue(title, title.startsWith("Sample Square \u2013 All venues"));

        List<String> venues = new ArrayList<>();
        for (Marker marker : MapVenueFragmentTest.<Marker>held(map.map, "markers")) {
            venues.add(marker.getTitle());
        }
        // sort(null) uses natural String order, so the check does not depend on the order in which
        // the markers were added.
        venues.sort(null);
        assertEquals(List.of("Expo Floor", "Main Hall", "Workshop Room A"), venues);

        // a tap on a marker's info window opens its venue
        tapInfoWindow(map.map, "Workshop Room A");
        // The opened venue is checked in the DualPanelActivity that Screens.awaitOver returns for
        // the map's activity, by its text and by the path on top of its navigation stack.
        DualPanelActivity venue = Screens.awaitOver(activity);
        DetailsFragmentTest.awaitText(venue, "Workshop Room A");
        assertEquals("/venue", venue.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void venueMapShowsTheVenuesMarkerWhoseInfoWindowOpensTheVenue() throws Exception {
        // serial=1 names a single venue; its screen is MapFragment2, placed directly in the left
        // panel rather than as a child fragment.
        DualPanelActivity activity = openMap("/internal_map_detail?serial=1", MapFragment2.class);
        // getMapAsync hands the map to a callback; the AtomicReference carries it out of the
        // lambda, and the await polls until it is set.
        AtomicReference<GoogleMap> ready = new AtomicReference<>();
        ((MapFragment2) activity.getPanelFragment(PanelSide.left)).getMapAsync(ready::set);
        ContentServerFixture.await("the map", () -> ready.get() != null);
        GoogleMap map = ready.get();

        // Only the named venue gets a marker, yet the whole region's tiles are still laid over the
        // map.
        ContentServerFixture.await("the venue's marker", () -> held(map, "markers").size() == 1);
        assertEquals("Main Hall", MapVenueFragmentTest.<Marker>held(map, "markers").get(0).getTitle());
        ContentServerFixture.await("the region's tiles", () -> held(map, "tileOverlays").size() == 1);

        // its info window opens the venue
        tapInfoWindow(map, "Main Hall");
        DualPanelActivity venue = Screens.awaitOver(activity);
        DetailsFragmentTest.awaitText(venue, "Main Hall", "Ground floor");
        assertEquals("/venue", venue.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void venueFilterInTheRightDrawerLimitsTheMarkersToTheChosenCategory() throws Exception {
        DualPanelActivity activity = openMap("/map", MapVenueFragment.class);
        MapFragment map = (MapFragment) activity.getPanelFragment(PanelSide.left).getChildFragmentManager().findFragmentById(R.id.layout);
        // One condition waits for both the map and its three markers; the && short-circuit keeps
        // held from reading a null map.
        ContentServerFixture.await("the venue markers", () -> map.map != null && held(map.map, "markers").size() == 3);
        AtomicReference<ListView> categories = new AtomicReference<>();
        // The drawer's fragment and view can appear after the map, so each poll looks it up again
        // by the "right_drawer" tag. It stores the first direct ListView child, or null while the
        // fragment is not a VenueFilterFragment or has no view. The sample data has two
        // categories.
        ContentServerFixture.await("the filter's categories", () -> {
            Fragment filter = activity.getSupportFragmentManager().findFragmentByTag("right_drawer");
            categories.set(filter instanceof VenueFilterFragment && filter.getView() != null
                    ? find((ViewGroup) filter.getView()) : null);
            return categories.get() != null && categories.get().getCount() == 2;
        });
        ListView list = categories.get();
        // The list's items are Cursors moved to their row; the name column of position 1 must read
        // Rooms, which the click below chooses.
        assertEquals("Rooms", ((Cursor) list.getItemAtPosition(1)).getString(((Cursor) list.getItemAtPosition(1)).getColumnIndex("name")));

        // only the rooms: the hall and the expo floor leave the map
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // Of the three venues only Workshop Room A is a room, so the marker count falls from 3 to
        // 1.
        ContentServerFixture.await("the rooms' marker", () -> held(map.map, "markers").size() == 1);
        assertEquals("Workshop Room A", MapVenueFragmentTest.<Marker>held(map.map, "markers").get(0).getTitle());
    }

    /**
     * Searches only the group's direct children, not deeper levels, and returns the first ListView
     * or null.
     */
    private static ListView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        return null;
    }
}
