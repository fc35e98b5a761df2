package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The venue map: the region's title, its tiles downloaded and laid over the map, a marker per venue. */
@RunWith(RobolectricTestRunner.class)
public class MapVenueFragmentTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /** What the Maps stand-in holds (it draws nothing). */
    @SuppressWarnings("unchecked")
    private static <T> List<T> held(GoogleMap map, String field) {
        try {
            Field list = GoogleMap.class.getDeclaredField(field);
            list.setAccessible(true);
            return new ArrayList<>((List<T>) list.get(map));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void regionTilesAndVenueMarkersAreShown() throws Exception {
        ScreenFixture.installGoogleMaps(app.context);
        app.serveSampleFiles("map_region", "tiles_url");
        DualPanelActivity activity = app.open("/map");
        ContentServerFixture.await("the map screen", () -> activity.getPanelFragment(PanelSide.left) instanceof MapVenueFragment);
        MapFragment map = (MapFragment) activity.getPanelFragment(PanelSide.left).getChildFragmentManager().findFragmentById(R.id.layout);
        ContentServerFixture.await("the map", () -> map.map != null);

        ContentServerFixture.await("the venue markers", () -> held(map.map, "markers").size() == 3);
        ContentServerFixture.await("the region's tiles", () -> held(map.map, "tileOverlays").size() == 1);
        // the top bar is hidden for a single region, but names it
        String title = ((TextView) activity.findViewById(R.id.map_header_title)).getText().toString();
        assertTrue(title, title.startsWith("Sample Square \u2013 All venues"));

        List<String> venues = new ArrayList<>();
        for (Marker marker : MapVenueFragmentTest.<Marker>held(map.map, "markers")) {
            venues.add(marker.getTitle());
        }
        venues.sort(null);
        assertEquals(List.of("Expo Floor", "Main Hall", "Workshop Room A"), venues);
    }
}
