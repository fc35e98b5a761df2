/*
 * Tests the event catalogue that opens when DualPanelActivity is sent to /data_sets, with the
 * fixture's server loaded with the sample events before each test. Each test opens the catalogue
 * through showAllEvents and waits with ContentServerFixture.await for the left panel's fragment
 * and its text. It then clicks rows found by Views and follows each started intent by building the
 * next activity itself, because Robolectric records started activities without launching them.
 */
package com.selbero.azimov.multievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.EventListActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.PidDetailsActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.fragments.AttendeeDirectoryTest;
import com.selbero.azimov.fragments.SearchFragment;
import com.selbero.azimov.fragments.SplitEventsFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;


/**
 * The event catalogue that the "show all events" link (/data_sets) opens: the picker's tabs over
 * the stand-in's event list, its featured events and categories, a category's events, and an
 * event's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCatalogTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * The catalogue screens this test opened, in order; showAllEvents returns the last one added,
     * and closeScreens destroys all of them.
     */
    private final List<ActivityController<DualPanelActivity>> opened = new ArrayList<>();

    @Before
    public void serveEvents() throws Exception {
        // Runs before every test, so each one starts with the sample events on the server.
        SampleContent.loadEvents(app.server);
    }

    /** Stops the screens, so that no earlier one takes the navigation (the side menu's search) that a test posts. */
    @After
    public void closeScreens() {
        for (ActivityController<DualPanelActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the "show all events" link (/data_sets). */
    private DualPanelActivity showAllEvents() {
        // The target path goes in the EXTRA_NAVIGATION extra as a Uri, not in the intent's data.
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/data_sets"));
        opened.add(Robolectric.buildActivity(DualPanelActivity.class, link).setup());
        return opened.get(opened.size() - 1).get();
    }

    @Test
    public void showAllEventsLinkListsFeaturedEventsAndCategoriesAndACategoryListsItsEvents() throws Exception {
        DualPanelActivity activity = showAllEvents();
        // The picker reaches the left panel only after setup returns, so the test polls until it
        // is there.
        ContentServerFixture.await("the event picker",
                () -> activity.getPanelFragment(PanelSide.left) instanceof MultiEventPickerFragment);
        View picker = activity.getPanelFragment(PanelSide.left).getView();
        // Trade fairs stands for the loaded catalogue; once it shows, every other label is
        // expected to show too.
        ContentServerFixture.await("the catalogue", () -> Views.withText(picker, "Trade fairs") != null);
        for (String shown : new String[]{"ALL EVENTS", "MY EVENTS", "RECENTLY VIEWED", "Featured", "Harbour Expo",
                "Categories", "Conferences"}) {
            // The label is the assertion's message, so a failure names the missing text.
            assertNotNull(shown, Views.withText(picker, shown));
        }

        // listRow climbs from the matching TextView to the list's row, so the click reaches the
        // list's item handler.
        Views.listRow(picker, "Conferences").performClick();
        // This consumes the recorded intent; building EventListActivity from it is what actually
        // opens the category.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), next.getComponent().getClassName());
        Activity category = Robolectric.buildActivity(EventListActivity.class, next).setup().get();
        View list = category.findViewById(android.R.id.content);
        ContentServerFixture.await("the category's events", () -> Views.withText(list, "Azimov Demo Days 2027") != null);
        assertNotNull(Views.withText(list, "Azimov Summit 2025"));
        // Harbour Expo is listed in the catalogue but must not appear here, so the list holds only
        // this category's events.
        assertNull(Views.withText(list, "Harbour Expo"));
    }

    @Test
    public void anEventsDetailShowsItAndItsButtonSelectsIt() throws Exception {
        DualPanelActivity activity = showAllEvents();
        ContentServerFixture.await("the featured event", () -> activity.getPanelFragment(PanelSide.left) != null
                && Views.withText(activity.getPanelFragment(PanelSide.left).getView(), "Harbour Expo") != null);
        // The row's tag holds the Event object, which is passed to the detail screen as an extra.
        Event expo = (Event) Views.listRow(activity.getPanelFragment(PanelSide.left).getView(), "Harbour Expo").getTag();

        // The extra's key must match the one PidDetailsActivity reads, or the detail screen gets
        // no event.
        Intent details = new Intent().putExtra("com.selbero.azimov.fragments.PidDetails_F.EXTRA_PID_OBJ", expo);
        PidDetailsActivity detail = Robolectric.buildActivity(PidDetailsActivity.class, details).setup().get();
        View shown = detail.findViewById(android.R.id.content);
        ContentServerFixture.await("the event's detail", () -> Views.withText(shown, "Harbour Expo") != null);
        assertNotNull(Views.withText(shown, "Harbour Expo is a made-up event of the sample."));

        detail.findViewById(R.id.multievent_detail_launch_btn).performClick();
        // The wait peeks so that the intent is left in place for the assertion below, which
        // consumes it.
        ContentServerFixture.await("the event opening", () -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Loader.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The launch button must also make azimov_expo the current event before routing to the
        // Loader.
        assertEquals("azimov_expo", StorageUtils.getPid());
    }

    @Test
    public void theSideMenuSearchInThePickerFindsAnEventAndATapOpensItsDetail() throws Exception {
        DualPanelActivity activity = showAllEvents();
        ContentServerFixture.await("the catalogue", () -> activity.getPanelFragment(PanelSide.left) != null
                && Views.withText(activity.getPanelFragment(PanelSide.left).getView(), "Harbour Expo") != null);

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        // The drawer is opened without animation just before this, so the search icon is shown at
        // once and can take the click.
        activity.findViewById(R.id.iv_search).performClick();
        ContentServerFixture.await("the event search",
                () -> activity.getPanelFragment(PanelSide.left) instanceof SearchFragment);
        View search = activity.getPanelFragment(PanelSide.left).getView();
        ((EditText) search.findViewById(R.id.txt_search)).setText("portsea");
        ContentServerFixture.await("the search result", () -> Views.withText(search, "Harbour Expo") != null);
        assertNull(Views.withText(search, "Azimov Summit 2025"));

        Views.listRow(search, "Harbour Expo").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A tap on a search result opens the event's detail, not the event itself.
        assertEquals(PidDetailsActivity.class.getName(), next.getComponent().getClassName());
        PidDetailsActivity detail = Robolectric.buildActivity(PidDetailsActivity.class, next).setup().get();
        View shown = detail.findViewById(android.R.id.content);
        ContentServerFixture.await("the event's detail",
                () -> Views.withText(shown, "Harbour Expo is a made-up event of the sample.") != null);
    }

    @Test
    public void recentlyViewedListsTheEventsOpenedOnly() throws Exception {
        DualPanelActivity activity = showAllEvents();
        ContentServerFixture.await("the event picker",
                () -> activity.getPanelFragment(PanelSide.left) instanceof MultiEventPickerFragment);
        MultiEventPickerFragment picker = (MultiEventPickerFragment) activity.getPanelFragment(PanelSide.left);
        ContentServerFixture.await("the catalogue", () -> Views.withText(picker.getView(), "Harbour Expo") != null);
        // The event is marked as accessed directly in PidTable, so the recently viewed tab has
        // exactly this entry.
        PidTable.getInstance(activity).markAccessed("azimov_expo");

        Views.withText(picker.getView(), "RECENTLY VIEWED").performClick();
        // After the tab click, the picker's current fragment is the recently viewed list.
        View recent = picker.getCurrentFragment().getView();
        ContentServerFixture.await("the recent events", () -> Views.withText(recent, "Harbour Expo") != null);
        assertNull(Views.withText(recent, "Azimov Summit 2025"));
    }

    @Test
    public void nearbyTabListsTheCategorysEventsNearestFirstFromTheDevicesLocation() throws Exception {
        // The location and its permission are set before the catalogue opens, so the distance tab
        // can sort from a known fix.
        Views.placeDeviceAt(38.70, -9.10);
        DualPanelActivity activity = showAllEvents();
        ContentServerFixture.await("the categories", () -> activity.getPanelFragment(PanelSide.left) != null
                && Views.withText(activity.getPanelFragment(PanelSide.left).getView(), "Conferences") != null);
        Views.listRow(activity.getPanelFragment(PanelSide.left).getView(), "Conferences").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        EventListActivity category = Robolectric.buildActivity(EventListActivity.class, next).setup().get();
        MultiEventFragment tabs = (MultiEventFragment) category.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        // Switching to the DISTANCE tab replaces the tabs' current fragment, which is read just
        // below.
        Views.withText(tabs.getView(), "DISTANCE").performClick();
        View nearby = tabs.getCurrentFragment().getView();
        ContentServerFixture.await("the nearby events", () -> Views.withText(nearby, "Azimov Summit 2025") != null);
        ListView list = nearby.findViewById(android.R.id.list);
        // Rows are compared by position: index 0 must hold the nearest event, index 1 the next.
        assertEquals("Azimov Demo Days 2027", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Azimov Summit 2025", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
        // A count of 2 shows that the list holds only the category's two events.
        assertEquals(2, list.getCount());
    }

    @Test
    public void aCategorysDateTabSplitsItsEventsIntoUpcomingAndPrevious() throws Exception {
        DualPanelActivity activity = showAllEvents();
        ContentServerFixture.await("the categories", () -> activity.getPanelFragment(PanelSide.left) != null
                && Views.withText(activity.getPanelFragment(PanelSide.left).getView(), "Conferences") != null);
        Views.listRow(activity.getPanelFragment(PanelSide.left).getView(), "Conferences").performClick();
        EventListActivity category = Robolectric.buildActivity(EventListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        MultiEventFragment tabs = (MultiEventFragment) category.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The date tab is the current fragment as soon as the category opens, and it is a
        // SplitEventsFragment.
        ContentServerFixture.await("the date tab", () -> tabs.getCurrentFragment() instanceof SplitEventsFragment
                && Views.withText(tabs.getCurrentFragment().getView(), "Azimov Summit 2025") != null);

        ListView list = tabs.getCurrentFragment().getView().findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        // Only the rows attached as children are read, which is enough here because the list has
        // just two rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> row = AttendeeDirectoryTest.texts(list.getChildAt(i));
            // List.remove drops only the first empty text of the row.
            row.remove("");
            shown.add(String.join("/", row));
        }
        // A row's texts are joined with "/": a section header and its event in one row give
        // "Upcoming events/Azimov Demo Days 2027", so the newer event must be in the upcoming
        // section and the 2025 event in the previous one.
        assertEquals(List.of("Upcoming events/Azimov Demo Days 2027", "Previous events/Azimov Summit 2025"), shown);
    }
}
