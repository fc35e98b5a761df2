/*
 * Opens session 4 of the sample event and checks two parts of its page. The first tap on the time
 * and place row opens the venue over the page. The second test registers a calendar provider under
 * the calendar authority and grants calendar writes. It then adds the session through the reminder
 * dialog and compares the single calendar row with the session read from the database. It also
 * checks that the favourite store keeps that row's id and that the section's label changes.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import androidx.appcompat.app.AlertDialog;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubcalendar.DeviceCalendarProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A session's page over the sample event: its time and place, and the session added to the device's
 * calendar from its reminder section.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeAndCalendarTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void sessionPageShowsItsTimeAndPlaceWhoseRowOpensTheVenue() throws Exception {
        // Session 4 is the talk whose time and venue the row shows.
        DualPanelActivity activity = DetailsFragmentTest.open("/event?serial=4");

        // the venue's name in the row takes the tap
        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "Talk: Maps Without a Network",
                "Thu, May 13 9:30 AM", "Workshop Room A"));

        // The venue page opens as a new activity over the session page, with /venue as its
        // navigation path.
        assertEquals("/venue", Screens.awaitOver(activity).getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void sessionIsAddedToTheDeviceCalendarWithItsTitleTimesAndVenue() throws Exception {
        // DeviceCalendarProvider is registered under CalendarContract.AUTHORITY, so the app's
        // calendar writes go to it and can be queried back; the write permission is granted before
        // the page opens.
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        DualPanelActivity activity = DetailsFragmentTest.open("/event?serial=4");

        DetailsFragmentTest.tap(DetailsFragmentTest.awaitText(activity, "ADD REMINDER"));
        // The main looper is drained so the reminder dialog is shown before ShadowDialog fetches
        // it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add this session to calendar", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The neutral button adds the session to the calendar; the looper is drained again so the
        // insert finishes before the query.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick());
        ShadowLooper.idleMainLooper();

        // Event2 for serial 4 supplies the session's start and stop dates as stored in the app's
        // database.
        Event2 session = new Event2(4);
        try (Cursor added = app.context.getContentResolver().query(Events.CONTENT_URI,
                new String[]{Events._ID, Events.TITLE, Events.DTSTART, Events.DTEND, Events.EVENT_LOCATION}, null, null, null)) {
            // Exactly one row must exist, so a second insert would fail the count check.
            assertTrue(added.moveToFirst());
            assertEquals(1, added.getCount());
            assertEquals("Talk: Maps Without a Network", added.getString(1));
            // DTSTART and DTEND are compared in epoch milliseconds with getTime of the session's
            // dates.
            assertEquals(session.getStartDate().getTime(), added.getLong(2));
            assertEquals(session.getStopDate().getTime(), added.getLong(3));
            assertEquals("Workshop Room A", added.getString(4));
            // the entry is kept with the session's favourite, and the section tells it is there
            assertEquals(added.getLong(0), EventFavoriteStore.getCalendarEventId(session));
        }
        // The reminder section's label changes from ADD REMINDER to EDIT REMINDER once the entry
        // exists.
        DetailsFragmentTest.awaitText(activity, "EDIT REMINDER");
    }
}
