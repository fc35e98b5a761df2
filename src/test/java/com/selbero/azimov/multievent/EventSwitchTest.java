/*
 * Drives the multi-event app end to end against a ContentServer that each test starts on port 8765
 * with the sample events. freshInstall resets the install, the database and Loader's routing flag
 * before each test. Every activity built through open is destroyed after the test, and then the
 * server is closed. The helpers build on each other: load runs the Loader and steps past its
 * intro, and chooseInTheGuide loads a MAIN intent, searches the guide and loads the chosen result.
 * The tests then follow the routed intents and check Settings and each event's own Preferences.
 */
package com.selbero.azimov.multievent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.screen.login.LoginFragment;
import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.fragments.FavoritesTabsFragment;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;
import java.util.Arrays;

import com.pritelor.multievent.view.MEGActivity;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.pritelor.multievent.view.search.MEGSearchActivity;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncLoginRequest;
import com.selbero.azimov.stubserver.ContentServer;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The multi-event app from its launcher: its event guide first, then the chosen event with its
 * database (the bundled one, or one downloaded from the stand-in), the "show all events" link
 * back to the picker, and another event chosen there, with each event's own preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class EventSwitchTest {

    /**
     * Started anew in freshInstall and closed in stopServer, so no test shares a server or its
     * users with another.
     */
    private ContentServer server;

    @Before
    public void freshInstall() throws Exception {
        ContentServerFixture.freshInstall();
        // The database is reset after the install is reset, so no event database from an earlier
        // test stays open.
        Database.resetDatabase();
        // The flag is static and would otherwise keep an earlier test's routing.
        Loader.firstActivityRouted = false;
        // a user who accepted the terms of use earlier (StartScreensTest starts a new one)
        GlobalPreferences.getInstance().putBooleanValue("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", true);
        // The app's resources name 127.0.0.1:8765, which a first start asks before any event is open.
        server = ContentServer.start(8765);
        // Loads the server started above, because the app asks that address on its first start.
        SampleContent.loadEvents(server);
        // a device with room for an event's database (Robolectric's file systems report none)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000);
    }

    /** The screens a test opened, closed afterwards so that none hears a later test's events. */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Built with setup, so the activity has gone through its start callbacks before it is returned
     * and recorded for teardown.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    @After
    public void stopServer() {
        // Every screen a test opened is destroyed here, before the server closes.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        // The list is static, so it is cleared here; otherwise later tests would destroy the same
        // controllers again.
        opened.clear();
        server.close();
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // The wait peeks so that it does not consume the intent; the next line takes and returns
        // it.
        ContentServerFixture.await("an activity started by " + activity.getClass().getSimpleName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the Loader on the intent until it routes on; returns the intent it routes to. */
    private static Intent load(Intent intent) throws InterruptedException {
        Loader loader = open(Loader.class, intent);
        Intent next = awaitStarted(loader);
        // When the Loader routes to its intro first, the test feeds a result to the Loader and
        // waits for the intent it starts next.
        if (LoaderIntroActivity.class.getName().equals(next.getComponent().getClassName())) {
            // the event's intro pages, gone through
            shadowOf(loader).receiveResult(next, 342, null);
            next = awaitStarted(loader);
        }
        return next;
    }

    /** A new user's start: the guide, its search for the query, the one result chosen and loaded. */
    private static Intent chooseInTheGuide(String query) throws InterruptedException {
        Intent next = load(new Intent(Intent.ACTION_MAIN));
        assertEquals(MEGActivity.class.getName(), next.getComponent().getClassName());
        // The search screen is built directly with no intent rather than from the guide's screen.
        MEGSearchActivity search = open(MEGSearchActivity.class, null);
        RecyclerView results = search.findViewById(R.id.rv_list);
        ((SearchView) search.findViewById(R.id.sv_search)).setQuery(query, false);
        // The query must leave exactly one result row, which is then clicked.
        ContentServerFixture.await("the search result", () -> results.getChildCount() == 1);
        results.getChildAt(0).performClick();
        // The click starts an intent from the search screen, and the Loader is run on that intent
        // to open the chosen event.
        next = load(awaitStarted(search));
        assertEquals(DualPanelActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void aNewUsersFirstChoiceIsDownloadedAndOpened() throws Exception {
        // no event database is open yet: this first download is checked for room on the device
        Intent next = chooseInTheGuide("harbour");
        // The event's name in Settings comes from the event database just loaded, so it shows
        // which event was opened.
        assertEquals("Harbour Expo", Settings.getString("INFO_event_name"));
        DualPanelActivity expo = open(DualPanelActivity.class, next);
        // Expo opening walk is read as a sign that the screen shows sessions from Harbour Expo's
        // own database.
        ContentServerFixture.await("the event's first screen with its own sessions",
                () -> Views.withText(expo.findViewById(R.id.frame_master), "Expo opening walk") != null);
    }

    @Test
    public void guideThenChosenEventThenAnotherFromTheShowAllEventsLinkEachWithItsOwnPreferences() throws Exception {
        // the guide's search chooses the bundled sample event
        chooseInTheGuide("demoville");
        assertEquals("Azimov Demo Days 2027", Settings.getString("INFO_event_name"));
        // A marker written to the current event's Preferences; later it must be missing under
        // Harbour Expo and still present in azimov_demo's profile.
        Preferences.getInstance().putStringValue("probe", "demo");

        // "show all events" brings the picker back; its featured event is chosen
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/data_sets"));
        DualPanelActivity event = open(DualPanelActivity.class, link);
        ContentServerFixture.await("the event picker",
                () -> event.getPanelFragment(PanelSide.left) instanceof MultiEventPickerFragment);
        View picker = event.getPanelFragment(PanelSide.left).getView();
        ContentServerFixture.await("the featured event", () -> Views.withText(picker, "Harbour Expo") != null);
        Views.listRow(picker, "Harbour Expo").performClick();

        // its database is downloaded from the stand-in and opened
        Intent next = load(awaitStarted(event));
        assertEquals(DualPanelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Harbour Expo", Settings.getString("INFO_event_name"));
        DualPanelActivity expo = open(DualPanelActivity.class, next);
        ContentServerFixture.await("the event's first screen with its own sessions",
                () -> Views.withText(expo.findViewById(R.id.frame_master), "Expo opening walk") != null);
        // Preferences.getInstance now belongs to Harbour Expo, so the demo event's marker must not
        // be visible there.
        assertFalse(Preferences.getInstance().contains("probe"));
        assertEquals("demo", Preferences.getForProfile(Controller.getAppContext(), "azimov_demo").getStringValue("probe", null));
    }

    @Test
    public void myEventsAfterLoginListTheUsersUpcomingAndAttendedEvents() throws Exception {
        // The user exists on the server before anything logs in, so the login below can succeed.
        server.addUser(SampleContent.LOGIN, SampleContent.PASSWORD);
        // the sample event opened as the Loader opens it
        Database.prepareDatabase(RuntimeEnvironment.getApplication());
        // The sample database is prepared before it is opened, and the test then waits for the
        // schedule sync before opening the picker.
        Database.tryOpen(RuntimeEnvironment.getApplication());
        ContentServerFixture.awaitScheduleSync();
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/data_sets"));
        ActivityController<DualPanelActivity> controller = Robolectric.buildActivity(DualPanelActivity.class, link).setup();
        ContentServerFixture.await("the event picker",
                () -> controller.get().getPanelFragment(PanelSide.left) instanceof MultiEventPickerFragment);
        MultiEventPickerFragment picker = (MultiEventPickerFragment) controller.get().getPanelFragment(PanelSide.left);
        ContentServerFixture.await("the catalogue", () -> Views.withText(picker.getView(), "Harbour Expo") != null);
        Views.withText(picker.getView(), "MY EVENTS").performClick();
        View mine = picker.getCurrentFragment().getView();
        // Before the login, the MY EVENTS tab shows its signed-out message.
        ContentServerFixture.await("the signed-out state", () -> Views.withText(mine, "Log in to see your events.") != null);

        // Stays null until a callback runs; either callback sets it, so the wait ends on success
        // or failure.
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        SyncLoginRequest.login(RuntimeEnvironment.getApplication(), new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean result, int responseCode) {
                loggedIn.set(result);
            }

            @Override
            public void onFailure() {
                loggedIn.set(false);
            }
        }, SampleContent.LOGIN, SampleContent.PASSWORD, false);
        ContentServerFixture.await("the login", () -> loggedIn.get() != null);
        // Cycling the activity through pause and resume lets the screen refresh after the login.
        controller.pause().resume();

        ContentServerFixture.await("the user's events", () -> Views.withText(mine, "Azimov Summit 2025") != null);
        // Each label is the assertion's message, so a failure names the missing text.
        for (String shown : new String[]{"Upcoming events", "Azimov Demo Days 2027", "Attended events"}) {
            assertNotNull(shown, Views.withText(mine, shown));
        }
        // Harbour Expo is left out of the user's events, and the signed-out message is gone.
        assertNull(Views.withText(mine, "Harbour Expo"));
        assertNull(Views.withText(mine, "Log in to see your events."));
        // stopped, so that it takes no navigation that a later test posts
        controller.pause().stop().destroy();
    }

    @Test
    public void proxyEventFromTheGuideLoggedInThenChosenAgainSyncsItsRegistrationsAndMeetings() throws Exception {
        // The proxy content is tied to the user that addUser returns.
        SampleContent.loadProxy(server, server.addUser(SampleContent.LOGIN, SampleContent.PASSWORD));
        // the README's path: the guide's search, the event chosen and downloaded
        chooseInTheGuide("partner");
        assertEquals("Azimov Partner Forum", Settings.getString("INFO_event_name"));

        // logged in at /login, through the proxy
        DualPanelActivity login = open(DualPanelActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/login")));
        // The wait needs both the login fragment and a shown utility button, since the button is
        // clicked next.
        ContentServerFixture.await("the login screen", () -> login.getPanelFragment(PanelSide.left) instanceof LoginFragment
                && login.findViewById(R.id.btn_utility) != null && login.findViewById(R.id.btn_utility).isShown());
        login.findViewById(R.id.btn_utility).performClick();
        LoginScreenTest.submitLoginForm(login, SampleContent.LOGIN, SampleContent.PASSWORD);
        // The proxy login counts as done once an external user id has been stored.
        ContentServerFixture.await("the proxy login", () -> !SyncUserPrefs.getExternalUserId().isEmpty());

        // chosen again from "show all events"
        DualPanelActivity event = open(DualPanelActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/data_sets")));
        ContentServerFixture.await("the event picker",
                () -> event.getPanelFragment(PanelSide.left) instanceof MultiEventPickerFragment);
        MultiEventPickerFragment picker = (MultiEventPickerFragment) event.getPanelFragment(PanelSide.left);
        // The test waits for the RECENTLY VIEWED tab's label before clicking it.
        ContentServerFixture.await("the catalogue", () -> Views.withText(picker.getView(), "RECENTLY VIEWED") != null);
        Views.withText(picker.getView(), "RECENTLY VIEWED").performClick();
        View recent = picker.getCurrentFragment().getView();
        ContentServerFixture.await("the proxy event", () -> Views.withText(recent, "Azimov Partner Forum") != null);
        Views.listRow(recent, "Azimov Partner Forum").performClick();
        // Choosing the recent event starts an intent from the picker, which is run through the
        // Loader again.
        Intent next = load(awaitStarted(event));
        assertEquals(DualPanelActivity.class.getName(), next.getComponent().getClassName());
        // After the event is chosen again, the test waits until AttendeeApi reports a logged-in
        // user.
        ContentServerFixture.await("the linked account", () -> AttendeeApi.getInstance().isLoggedIn());

        // the favourites: the registration (E-2) and the meeting on the agenda tab
        FavConfig.reset();
        DualPanelActivity favourites = open(DualPanelActivity.class, new Intent(Intent.ACTION_VIEW)
                .putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/favorites")));
        ContentServerFixture.await("the favourites screen",
                () -> favourites.getPanelFragment(PanelSide.left) instanceof FavoritesTabsFragment);
        ViewPager pager = favourites.getPanelFragment(PanelSide.left).getView().findViewById(R.id.view_pager);
        // Switches the favourites pager to the page at index 4.
        pager.setCurrentItem(4);
        // containsAll passes whatever else the pager shows, as long as both the registration and
        // the meeting appear.
        ContentServerFixture.await("the registration and the meeting on the agenda", () -> StartProgram.texts(pager)
                .containsAll(Arrays.asList("Workshop: Offline-First Apps", "Meeting with Lumefield Instruments")));
    }
}
