/*
 * Loads the sample events into the content server before each test, builds the event guide or its
 * search screen with Robolectric, and reads the title text of each RecyclerView child in order.
 * guideWithOpenedEvents waits until each of three pids has a title in the PidTable and then marks
 * it accessed, so the guide lists them as opened events. The guide tests click a sort option
 * (Name, Date or Distance) and compare the section headers and event titles. One of them first
 * adds an untitled event. The search test types a city, checks the single result and clicks it,
 * which should start Loader with that event's pid stored. The Config qualifier runs everything
 * with mobile country code 999 resources.
 */
package com.pritelor.multievent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.MEGActivity;
import com.pritelor.multievent.view.search.MEGSearchActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.multievent.Views;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.MultiEventEndpoints;
import com.selbero.azimov.stubserver.SampleContent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The multi-event app's event guide (MEGActivity) over the stand-in's list of the sample events:
 * the feed of opened events in date or A-Z sections, the search, and choosing an event.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class MultiEventListTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Before
    public void serveEvents() throws Exception {
        // This runs before each test, so every activity syncs against a server that already holds
        // the sample events.
        SampleContent.loadEvents(app.server);
    }

    /** The texts of the list's rows, in order. */
    private static List<String> rows(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Only the children laid out now are counted, so rows scrolled off screen would be
        // missing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            // Section headers and events both show their text in R.id.title; a child without one
            // still counts, as "?".
            texts.add(title == null ? "?" : title.getText().toString());
        }
        return texts;
    }

    /** The guide once its list has synced and the three sample events were opened. */
    private static MEGActivity guideWithOpenedEvents() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which starts the list's
        // sync.
        MEGActivity activity = Robolectric.buildActivity(MEGActivity.class).setup().get();
        PidTable pids = PidTable.getInstance(activity);
        for (String pid : new String[]{"azimov_demo", "azimov_expo", "azimov_summit_2025"}) {
            // featured events are stored after the others
            ContentServerFixture.await("the event list synced", () -> pids.getPidColumn(pid, "title") != null);
            // Each event is marked as opened only after its row exists in the table.
            pids.markAccessed(pid);
        }
        return activity;
    }

    @Test
    public void openedEventsShowInDateSectionsAndByNameAtoZ() throws Exception {
        MEGActivity activity = guideWithOpenedEvents();
        RecyclerView list = activity.findViewById(R.id.rv_list);

        Views.withText(activity.findViewById(R.id.meg_sort_view), "Name").performClick();
        // Five rows: two letter headers and three events, with A holding both Azimov events and H
        // holding Harbour Expo.
        ContentServerFixture.await("the A-Z list", () -> rows(list).size() == 5);
        assertEquals(List.of("A", "Azimov Demo Days 2027", "Azimov Summit 2025", "H", "Harbour Expo"), rows(list));

        Views.withText(activity.findViewById(R.id.meg_sort_view), "Date").performClick();
        // Six rows: three sections (Featured, Upcoming events, Previous events), each with one
        // event.
        ContentServerFixture.await("the date sections", () -> rows(list).size() == 6);
        assertEquals(List.of("Featured", "Harbour Expo", "Upcoming events", "Azimov Demo Days 2027",
                "Previous events", "Azimov Summit 2025"), rows(list));
    }

    @Test
    public void anOpenedEventWithoutATitleIsListedUnderHashByName() throws Exception {
        MultiEventEndpoints.of(app.server).addEvent("azimov", new JSONObject().put("pid", "azimov_untitled")
                .put("original_id", 1913).put("title", "").put("time_start", "2027-06-01 09:00:00")
                .put("time_stop", "2027-06-02 18:00:00").put("start_date_tz", "2027-06-01T09:00:00Z")
                .put("end_date_tz", "2027-06-02T18:00:00Z").put("tz", "UTC").put("active", 1).put("category", 1900), false);
        MEGActivity activity = guideWithOpenedEvents();
        PidTable pids = PidTable.getInstance(activity);
        // The pid column is polled rather than the title because this event's title is empty.
        ContentServerFixture.await("the untitled event synced", () -> pids.getPidColumn("azimov_untitled", "pid") != null);
        pids.markAccessed("azimov_untitled");
        RecyclerView list = activity.findViewById(R.id.rv_list);

        Views.withText(activity.findViewById(R.id.meg_sort_view), "Name").performClick();
        ContentServerFixture.await("the A-Z list", () -> rows(list).contains("#"));
        // The untitled event sorts under "#" ahead of the letter sections, and its own row shows
        // an empty title.
        assertEquals(List.of("#", "", "A", "Azimov Demo Days 2027"), rows(list).subList(0, 4));
    }

    @Test
    public void distanceSortPutsTheNearestEventFirstFromTheDevicesLocation() throws Exception {
        // The device is placed at latitude 50.79, longitude -1.10, and the expected order lists
        // Harbour Expo nearest.
        Views.placeDeviceAt(50.79, -1.10);
        MEGActivity activity = guideWithOpenedEvents();
        RecyclerView list = activity.findViewById(R.id.rv_list);

        Views.withText(activity.findViewById(R.id.meg_sort_view), "Distance").performClick();
        // This sort shows no section headers: three rows for three events.
        ContentServerFixture.await("the list by distance", () -> rows(list).size() == 3);
        assertEquals(List.of("Harbour Expo", "Azimov Summit 2025", "Azimov Demo Days 2027"), rows(list));
    }

    @Test
    public void searchFindsAnEventByItsCityAndChoosingItSelectsIt() throws Exception {
        MEGSearchActivity activity = Robolectric.buildActivity(MEGSearchActivity.class).setup().get();
        SearchView search = activity.findViewById(R.id.sv_search);
        RecyclerView list = activity.findViewById(R.id.rv_list);

        // The query is not submitted; the result list updates from the typed text alone.
        search.setQuery("portsea", false);
        ContentServerFixture.await("the search result", () -> rows(list).contains("Harbour Expo"));
        assertEquals(List.of("Harbour Expo"), rows(list));

        list.getChildAt(0).performClick();
        // peekNextStartedActivity leaves the started intent in place, and getNextStartedActivity
        // then takes it.
        ContentServerFixture.await("the chosen event opening", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Loader.class.getName(), next.getComponent().getClassName());
        // Choosing the event stores its pid as the current one before Loader starts.
        assertEquals("azimov_expo", StorageUtils.getPid());
    }
}
