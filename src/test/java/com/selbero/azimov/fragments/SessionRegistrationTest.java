package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Registering for the sample event's session with registration (event 1000) from its detail page,
 * through the event proxy's registrations in the content server stand-in; its ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionRegistrationTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void registeringFromTheSessionPageTakesASeatOnTheServerAndASecondTapCancels() throws Exception {
        SampleLogin.logIn(app);
        DualPanelActivity activity = DetailsFragmentTest.open("/event?serial=1000");

        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "Masterclass: Small Teams, Big Maps", "ADD TO MY FAVORITES"));
        View shown = DetailsFragmentTest.awaitText(activity, "ADDED TO MY FAVORITES");
        assertTrue(EventFavoriteStore.isEventFavorite(1000));
        assertEquals(Collections.singletonList(SampleContent.LOGIN), app.server.registrations.registered("S-1000"));

        DetailsFragmentTest.tap(shown);
        DetailsFragmentTest.awaitText(activity, "ADD TO MY FAVORITES");
        assertFalse(EventFavoriteStore.isEventFavorite(1000));
        assertEquals(Collections.emptyList(), app.server.registrations.registered("S-1000"));
    }

    @Test
    public void ticketsSectionShowsTheSessionsTicketWhichOpensItsTicketPage() throws Exception {
        DualPanelActivity activity = DetailsFragmentTest.open("/event?serial=1000");

        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "Masterclass: Small Teams, Big Maps", "25 EUR"));

        // the web page screen (/web, an alias of /html) with the session's ticket page
        ContentServerFixture.await("the ticket page", () -> "http://127.0.0.1:8765/tickets/S-1000"
                .equals(activity.getNavigationStack().getCurrent().getTargetUrl()));
        assertEquals("/html", activity.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void withoutALoginTheServerRefusesAndTheSessionStaysUnregistered() throws Exception {
        SampleContent.load(app.server);
        DualPanelActivity activity = DetailsFragmentTest.open("/event?serial=1000");

        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "ADD TO MY FAVORITES"));
        ContentServerFixture.await("the server's refusal", () -> "a valid token is needed".equals(ShadowToast.getTextOfLatestToast()));
        DetailsFragmentTest.awaitText(activity, "ADD TO MY FAVORITES");
        assertFalse(EventFavoriteStore.isEventFavorite(1000));
        assertEquals(Collections.emptyList(), app.server.registrations.registered("S-1000"));
    }
}
