/*
 * Opens the list screens by their links in the main activity and drives them as a user would,
 * through helpers that search the view tree. find does a depth-first search for a shown TextView
 * with an exact text, and findOf searches for a view of a given type. tap climbs from a found text
 * to the nearest list row or clickable view. The await helpers poll until a screen or text
 * appears. Tests cover the schedule's filters and kept category, its all-day tab, the now and next
 * event lists, category drill-downs, search by tab, and banners with their tracked impressions and
 * clicks.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.core.product.Product;
import com.pritelor.screen.search.SearchFragment;
import com.selbero.azimov.fragments.CategoryListFragment;
import com.selbero.azimov.fragments.EventCategoryListFragment;
import com.selbero.azimov.fragments.HtmlFragment;
import com.selbero.azimov.fragments.MasterListFragment;
import com.selbero.azimov.fragments.ScheduleFilterFragment;
import com.selbero.azimov.fragments.ScheduleFragment;
import com.selbero.azimov.fragments.SessionListFragment;
import com.selbero.azimov.fragments.VenueCategoryFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.view.BannerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list screens over the sample event, opened by their links in the main activity: the
 * schedule's filters, the event lists, the speaker, exhibitor and venue category lists, search
 * and the ad banners.
 */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

    /**
     * The stub content server fixture; searchFindsAttendeesOnceLoggedIn passes it to the sample
     * login.
     */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** Opens the link's screen as a tap on a notification does, after closing the screens before. */
    private static DualPanelActivity open(String link) {
        // Closing every screen first means the screen on top afterwards is the one for this link.
        Screens.closeAll();
        return Screens.open(link);
    }

    /** Waits for the screen on top; a screen opened from another runs in an activity of its own over it. */
    private static <T extends Fragment> T awaitScreen(Class<T> wanted) throws InterruptedException {
        // The check also requires a view, so the returned fragment can be searched at once.
        ContentServerFixture.await("a " + wanted.getSimpleName(), () -> wanted.isInstance(Screens.screen())
                && Screens.screen().getView() != null);
        return wanted.cast(Screens.screen());
    }

    /** The master panel of the activity on top. */
    private static View master() {
        // Looked up on whichever activity is on top at call time, so it follows screens that open
        // in activities of their own.
        return Screens.top().findViewById(R.id.frame_master);
    }

    private static void awaitText(View root, String text) throws InterruptedException {
        // The failure description lists every text under root, gathered when the message is built.
        ContentServerFixture.await("\"" + text + "\" in " + StartProgram.texts(root), () -> find(root, text) != null);
    }

    private static View find(View view, String text) {
        // Only shown views match, so text on hidden pages or views does not count. contentEquals
        // compares the text as a CharSequence, so styled text matches as well.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in index order, and the first match down the tree is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first order as find, but it matches by type only and has no shown check, so the
     * first instance found may be hidden.
     */
    private static <T extends View> T findOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text as a finger would: its row, or the nearest view that takes clicks. */
    private static void tap(View root, String text) throws InterruptedException {
        awaitText(root, text);
        View view = find(root, text);
        // Example: a row's text inside a ListView with no listener of its own is clicked through
        // performItemClick at its position. Text inside a clickable layout instead climbs to that
        // layout. Climbing past the top of the tree fails with the assertion below.
        while (view != null) {
            ViewParent parent = view.getParent();
            // A view with its own click listener is clicked directly even when its parent is a
            // list. The item click is used only for views that take no clicks themselves.
            if (parent instanceof AdapterView && !view.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            view = parent instanceof View ? (View) parent : null;
        }
        throw new AssertionError("nothing takes a tap on " + text);
    }

    /**
     * Five idle passes let work that posts further work onto the main looper run through several
     * rounds.
     */
    private static void settle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void scheduleNarrowsToTheChosenTopFilterAndCategoryAndKeepsTheCategory() throws Exception {
        DualPanelActivity activity = open("/schedule_with_categories");
        awaitScreen(ScheduleFragment.class);
        View schedule = master();
        awaitText(schedule, "Opening Keynote: Building Calm Software");

        // the top filter strip: the Engineering track has the workshop, the panel and the talk
        tap(activity.findViewById(R.id.layout_top_filter), "Engineering");
        // The wait is for a session outside the chosen track to disappear, and only then are the
        // track's sessions checked.
        ContentServerFixture.await("the Design sessions gone", () -> find(schedule, "Opening Keynote: Building Calm Software") == null);
        awaitText(schedule, "Workshop: Offline-First Apps");
        awaitText(schedule, "Panel: Sensors in Small Towns");

        // the filter drawer beside the schedule: its categories; Workshops leaves the workshop
        tap(activity.getWindow().getDecorView(), "FILTERED");
        DrawerLayout drawers = activity.findViewById(R.id.drawer_layout);
        // Takes at most 100 steps of 20 ms, two seconds of looper time, for the end drawer to
        // open. computeScroll advances the drawer's slide after each step.
        for (int i = 0; i < 100 && !drawers.isDrawerOpen(Gravity.END); i++) {
            // the drawer slides in frame by frame
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            drawers.computeScroll();
        }
        // The filter drawer's fragment is found by its tag and must be the schedule filter.
        Fragment drawer = activity.getSupportFragmentManager().findFragmentByTag("right_drawer");
        assertTrue(drawer instanceof ScheduleFilterFragment);
        tap(drawer.getView(), "Workshops");
        ContentServerFixture.await("the panel gone", () -> find(schedule, "Panel: Sensors in Small Towns") == null);
        awaitText(schedule, "Workshop: Offline-First Apps");

        // the chosen category is kept for the next time the schedule opens
        open("/schedule_with_categories");
        awaitScreen(ScheduleFragment.class);
        awaitText(master(), "Workshop: Offline-First Apps");
        // Reopening the schedule must still leave out the sessions outside the kept category.
        assertNull(find(master(), "Opening Keynote: Building Calm Software"));
    }

    /**
     * A local null check for views: on failure it shows the found view's text rather than the
     * view. It casts to TextView, which holds for everything find returns.
     */
    private static void assertNull(View view) {
        assertEquals(null, view == null ? null : ((TextView) view).getText().toString());
    }

    @Test
    public void scheduleBannersRotateOnceTheScheduleIsBackInFront() throws Exception {
        // Collects every analytics event through an added provider, so impressions and clicks can
        // be matched by action and label.
        List<AnalyticsEvent> tracked = new ArrayList<>();
        Product.getInstance().getAnalytics().addProvider((event, user) -> tracked.add(event));
        open("/schedule");
        awaitScreen(ScheduleFragment.class);
        awaitText(master(), "Opening Keynote: Building Calm Software");

        // The schedule leaves and comes back to the front, and only after that is the first
        // banner's impression awaited.
        Screens.leaveAndReturn();
        ContentServerFixture.await("the first banner shown", () -> hasEvent(tracked, "Impression", "Lumefield Instruments: find us on the Expo Floor"));
    }

    @Test
    public void scheduleWithAnAllDayTabKeepsOneAfterBackFromTheMenu() throws Exception {
        // Turns on the all-day tab by writing the setting directly into the database;
        // Settings.reload must follow for the screen to see it.
        Database.getOpenDatabase().getDatabase().execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"CONFIG_all_day_tab_enabled", "1"});
        Settings.reload();
        DualPanelActivity activity = open("/schedule");
        awaitScreen(ScheduleFragment.class);
        awaitText(master(), "Opening Keynote: Building Calm Software");
        // the all-day page and the sample's two days
        assertEquals(3, ((TabLayout) master().findViewById(R.id.tabs)).getTabCount());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT, false);
        // The navigation is posted while the left drawer is open, and the drawer is closed before
        // the test waits for the schedule to be replaced.
        ReplaceInfoUtil.post(new Nav("/venues"));
        drawer.closeDrawer(Gravity.LEFT, false);
        ContentServerFixture.await("the venues", () -> !(Screens.screen() instanceof ScheduleFragment));
        Screens.back();

        // After going back, the rebuilt schedule must again have three tabs rather than losing or
        // repeating the all-day one.
        awaitScreen(ScheduleFragment.class);
        awaitText(master(), "Opening Keynote: Building Calm Software");
        assertEquals(3, ((TabLayout) master().findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void eventListShowsWhatRunsNowAndWhatComesNext() throws Exception {
        // Three sessions are placed around now, in milliseconds. The first runs from an hour
        // before to an hour after, the second starts a day (86,400,000 ms) later, and the third
        // ended a day ago. time=now must list only the first, and time=next only the second.
        long now = DateUtil.now().getTime();
        insertSession(9001, "Running Session", now - 3_600_000L, now + 3_600_000L);
        insertSession(9002, "Coming Session", now + 86_400_000L, now + 90_000_000L);
        insertSession(9003, "Finished Session", now - 90_000_000L, now - 86_400_000L);

        open("/events?time=now");
        awaitScreen(SessionListFragment.class);
        awaitText(master(), "Running Session");
        assertNull(find(master(), "Coming Session"));
        assertNull(find(master(), "Finished Session"));

        open("/events?time=next");
        awaitScreen(SessionListFragment.class);
        awaitText(master(), "Coming Session");
        assertNull(find(master(), "Running Session"));
        assertNull(find(master(), "Finished Session"));
    }

    /**
     * Inserts a session with show_whatson 0 and venue 1. Its start and stop times are stored as
     * text formatted by DateUtil.formatDatetime.
     */
    private static void insertSession(long serial, String name, long start, long stop) {
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT INTO event (serial, name, time_start, time_stop, show_whatson, venue) VALUES (?, ?, ?, ?, 0, 1)",
                new Object[]{serial, name, DateUtil.formatDatetime(new Date(start)), DateUtil.formatDatetime(new Date(stop))});
    }

    @Test
    public void eventCategoryOpensItsSessions() throws Exception {
        open("/event_category");
        awaitScreen(EventCategoryListFragment.class);
        // The row's text, including its parenthesized count, must match exactly for the tap to
        // find it.
        tap(master(), "Workshops (1)");

        awaitScreen(SessionListFragment.class);
        awaitText(master(), "Workshop: Offline-First Apps");
        assertNull(find(master(), "Opening Keynote: Building Calm Software"));
    }

    @Test
    public void speakersAndExhibitorsAreListedAllAndByCategory() throws Exception {
        open("/indexes");
        awaitScreen(MasterListFragment.class);
        // All four names must show in the one combined list.
        for (String name : new String[]{"Mira Quellen", "Tobin Arkwright", "Lumefield Instruments", "Harrowgate Cartography"}) {
            awaitText(master(), name);
        }

        // a category with sub-categories opens them; a leaf opens its list
        open("/index_category");
        awaitScreen(CategoryListFragment.class);
        tap(master(), "Exhibitors (2)");
        ContentServerFixture.await("the exhibitor categories", () -> find(master(), "Maps (1)") != null);
        tap(master(), "Maps (1)");
        awaitScreen(MasterListFragment.class);
        awaitText(master(), "Harrowgate Cartography");
        assertNull(find(master(), "Lumefield Instruments"));

        // Venue categories drill down the same way, and the venue list that opens holds only the
        // chosen category's venues.
        open("/venue_category");
        awaitScreen(VenueCategoryFragment.class);
        tap(master(), "Halls");
        ContentServerFixture.await("the hall categories", () -> find(master(), "Exhibition halls") != null);
        tap(master(), "Exhibition halls");
        awaitScreen(VenueListFragment.class);
        awaitText(master(), "Expo Floor");
        assertNull(find(master(), "Main Hall"));
    }

    @Test
    public void searchListsTheMatchesOfEachTab() throws Exception {
        DualPanelActivity activity = open("/search");
        awaitScreen(SearchFragment.class);
        // The search box is searched for from the window's decor view, not just the master panel.
        ContentServerFixture.await("the search box", () -> findOf(activity.getWindow().getDecorView(), SearchView.class) != null);
        SearchView searchView = findOf(activity.getWindow().getDecorView(), SearchView.class);
        // Expanding the SearchView makes its text field available under the appcompat id.
        searchView.setIconified(false);
        EditText box = searchView.findViewById(androidx.appcompat.R.id.search_src_text);

        box.setText("map");
        // A second of looper time lets the typed query's search run before results are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        awaitText(master(), "Talk: Maps Without a Network");
        assertNull(find(master(), "Opening Keynote: Building Calm Software"));

        // Each tab is chosen by its label and then given its own query, and only that tab's
        // matches must show.
        tap(master(), "SPEAKERS & EXHIBITORS");
        box.setText("carto");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        awaitText(master(), "Harrowgate Cartography");
        assertNull(find(master(), "Mira Quellen"));

        tap(master(), "VENUES");
        box.setText("expo");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        awaitText(master(), "Expo Floor");
        assertNull(find(master(), "Main Hall"));

        // the attendee tab needs a login
        assertNull(find(master(), "ATTENDEES"));

        // A query with no matches must clear the previous venue and show the empty message.
        box.setText("zzzz");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ContentServerFixture.await("no venue", () -> find(master(), "Expo Floor") == null);
        awaitText(master(), "No results");
    }

    @Test
    public void searchLeftWithAnEmptyBoxSearchesWhenBackInFront() throws Exception {
        DualPanelActivity activity = open("/search");
        awaitScreen(SearchFragment.class);
        // Leaving and returning before anything is typed is the case under test: the search must
        // still react once back in front.
        Screens.leaveAndReturn();
        ContentServerFixture.await("the search box", () -> findOf(activity.getWindow().getDecorView(), SearchView.class) != null);
        EditText box = findOf(activity.getWindow().getDecorView(), SearchView.class)
                .findViewById(androidx.appcompat.R.id.search_src_text);

        box.setText("map");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ContentServerFixture.await("the keynote left out", () -> find(master(), "Opening Keynote: Building Calm Software") == null);
        awaitText(master(), "Talk: Maps Without a Network");
    }

    @Test
    public void searchFindsAttendeesOnceLoggedIn() throws Exception {
        // Logged in, the search gets the attendees tab that the signed-out test finds missing.
        SampleLogin.logIn(app);

        DualPanelActivity activity = open("/search");
        awaitScreen(SearchFragment.class);
        // The attendee tab is tapped before the search box is looked up and typed into.
        tap(master(), "ATTENDEES");
        ContentServerFixture.await("the search box", () -> findOf(activity.getWindow().getDecorView(), SearchView.class) != null);
        EditText box = findOf(activity.getWindow().getDecorView(), SearchView.class)
                .findViewById(androidx.appcompat.R.id.search_src_text);
        // Only the matching attendee may show; the other sample attendee must be left out.
        box.setText("offline");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        awaitText(master(), "Tobin Arkwright");
        assertNull(find(master(), "Mira Quellen"));
    }

    @Test
    public void bannersRotateAreTrackedAndOpenTheirLinks() throws Exception {
        List<AnalyticsEvent> tracked = new ArrayList<>();
        Product.getInstance().getAnalytics().addProvider((event, user) -> tracked.add(event));

        open("/indexes");
        awaitScreen(MasterListFragment.class);
        // The banner is awaited in the index list. Its current view gets a tag once the first
        // banner is shown, and the impression for it must already be tracked.
        ContentServerFixture.await("a banner", () -> findOf(master(), BannerView.class) != null);
        BannerView banner = findOf(master(), BannerView.class);
        ContentServerFixture.await("the first banner shown", () -> banner.getCurrentView().getTag() != null);
        assertTrue(hasEvent(tracked, "Impression", "Lumefield Instruments: find us on the Expo Floor"));

        // after the rotation time the second banner shows
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // settle runs the work the rotation queued before the second impression is checked.
        settle();
        assertTrue(hasEvent(tracked, "Impression", "Harrowgate Cartography: about the event"));

        // Clicking the banner now shown opens its link as an HTML screen at /html and tracks a
        // click-through with the same label.
        banner.getCurrentView().performClick();
        awaitScreen(HtmlFragment.class);
        assertEquals("/html", Screens.top().getNavigationStack().getCurrent().getPath());
        assertTrue(hasEvent(tracked, "Click Through", "Harrowgate Cartography: about the event"));
    }

    /**
     * True if any collected event has both the action and the label; neither the order nor the
     * number of such events is checked.
     */
    private static boolean hasEvent(List<AnalyticsEvent> events, String action, String label) {
        for (AnalyticsEvent event : events) {
            if (action.equals(event.getAction()) && label.equals(event.getLabel())) {
                return true;
            }
        }
        return false;
    }
}
