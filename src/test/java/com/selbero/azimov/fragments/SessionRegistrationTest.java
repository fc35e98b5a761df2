/*
 * Exercises the session page of event 1000 in the chosen proxy event, with the fixture server's
 * proxy recording seats and statuses. The helper chooses the proxy event, logs in through the
 * proxy when asked, sets a column on the session and opens its page. The tests tap the favourites
 * button and compare the local favourite flag, the proxy's status for the user and the seat
 * counts. One of them instead opens the ticket page from the price.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.pritelor.proxy.ProxyEventTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.stubserver.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering for the session with registration (event 1000) from its detail page in the proxy
 * event, through the event proxy's seats in the content server stand-in; its ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRegistrationTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** The proxy event chosen, its session 1000 registered for as the proxy event's database has it. */
    private DualPanelActivity openSessionOfTheProxyEvent(boolean logIn) throws Exception {
        // The proxy event has to be chosen before the session page opens, because the page is
        // built from that event's database.
        FragmentActivity chooser = ProxyEventTest.choose(ProxyEventTest.listProxyEvent(app));
        if (logIn) {
            assertTrue(ProxyEventTest.logIn(chooser, SampleContent.LOGIN, SampleContent.PASSWORD));
        }
        // access_effect is set to "1" on event 1000 after the login and before the page opens, so
        // the page is built from the changed row.
        Database.getOpenDatabase().getDatabase().execSQL("UPDATE event SET access_effect = ? WHERE serial = ?", new Object[]{"1", 1000});
        return DetailsFragmentTest.open("/event?serial=1000");
    }

    @Test
    public void registeringFromTheSessionPageTakesASeatOnTheProxyAndASecondTapCancels() throws Exception {
        DualPanelActivity activity = openSessionOfTheProxyEvent(true);
        User mira = app.server.getUser(SampleContent.LOGIN);

        // awaitText waits for both the session title and the button label before the button is
        // tapped.
        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "Masterclass: Small Teams, Big Maps", "ADD TO MY FAVORITES"));
        View shown = DetailsFragmentTest.awaitText(activity, "ADDED TO MY FAVORITES");
        assertTrue(EventFavoriteStore.isEventFavorite(1000));
        // After registering, the proxy lists the user as Registered for S-1000, and the middle
        // seat count rises from 0 to 1 while the first stays at 2.
        assertEquals("Registered", app.server.proxy.statusOf(mira, "S-1000"));
        assertArrayEquals(new int[]{2, 1, 0}, app.server.proxy.seatCounts().get("S-1000"));

        // A second tap on the same view cancels: the favourite is removed, the proxy has no status
        // for the user, and the counts return to 2, 0, 0.
        DetailsFragmentTest.tap(shown);
        DetailsFragmentTest.awaitText(activity, "ADD TO MY FAVORITES");
        assertFalse(EventFavoriteStore.isEventFavorite(1000));
        assertNull(app.server.proxy.statusOf(mira, "S-1000"));
        assertArrayEquals(new int[]{2, 0, 0}, app.server.proxy.seatCounts().get("S-1000"));
    }

    @Test
    public void ticketsSectionShowsTheSessionsTicketWhichOpensItsTicketPage() throws Exception {
        // This test opens the session page directly, without choosing the proxy event or logging
        // in.
        DualPanelActivity activity = DetailsFragmentTest.open("/event?serial=1000");

        // The "25 EUR" price is the ticket row's tappable text.
        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "Masterclass: Small Teams, Big Maps", "25 EUR"));

        // the web page screen (/web, an alias of /html) with the session's ticket page, over the session's
        DualPanelActivity ticket = Screens.awaitOver(activity);
        // The ticket page URL ends in the session's ticket id S-1000, and the navigation entry's
        // path is /html.
        assertEquals("http://127.0.0.1:8765/tickets/S-1000", ticket.getNavigationStack().getCurrent().getTargetUrl());
        assertEquals("/html", ticket.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void withoutAProxyLoginTheProxyRefusesAndTheSessionStaysUnregistered() throws Exception {
        // Without a proxy login the proxy refuses the registration.
        DualPanelActivity activity = openSessionOfTheProxyEvent(false);

        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "ADD TO MY FAVORITES"));
        // The refusal reaches the user as a toast with the proxy's message.
        ContentServerFixture.await("the proxy's refusal", () -> "log in first".equals(ShadowToast.getTextOfLatestToast()));
        DetailsFragmentTest.awaitText(activity, "ADD TO MY FAVORITES");
        assertFalse(EventFavoriteStore.isEventFavorite(1000));
        // The seat counts stay at 2, 0, 0, so no seat was taken.
        assertArrayEquals(new int[]{2, 0, 0}, app.server.proxy.seatCounts().get("S-1000"));
    }
}
