/*
 * Opens detail pages through their links in DualPanelActivity and checks what they show and what
 * their buttons do: sections, favourites, reminders with their alarm and notification, sharing, a
 * downloaded document and a schedule row's star. awaitText is the wait that all the tests use. On
 * each poll it runs the main looper for 20 ms, then searches frame_master for a shown TextView
 * with the exact text, taking the texts in the order given. tap() walks up from a text to the view
 * that has a click listener and asserts that the click was handled.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.R;
import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Detail pages over the sample event, opened by their links in DualPanelActivity as a tap on a
 * list row or a notification opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsFragmentTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    static DualPanelActivity open(String link) {
        return Screens.open(link);
    }

    /**
     * Waits until the page shows each text: sections are read off the main thread and the pager is
     * set up on the next frame. Returns the view of the last.
     */
    static View awaitText(DualPanelActivity activity, String... texts) throws InterruptedException {
        // A one-slot array so that the lambda can store the view it found.
        View[] found = new View[1];
        for (String text : texts) {
            ContentServerFixture.await("\"" + text + "\" on the detail page", () -> {
                // Each poll lets 20 ms of main-looper work run, so sections posted by background
                // loading and the pager's next frame get a chance to appear.
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                // Only the detail frame is searched, so the same text elsewhere in the window does
                // not count.
                found[0] = findText(activity.findViewById(R.id.frame_master), text);
                return found[0] != null;
            });
        }
        // Returns the view of the last text given. With no texts, it returns null.
        return found[0];
    }

    private static View findText(View view, String text) {
        // contentEquals compares against the CharSequence itself, so styled (Spanned) text matches
        // without a toString.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A row's text sits inside the row that takes the tap. */
    static void tap(View text) {
        View row = text;
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        // Fails the test if the row's click is not handled, rather than carrying on.
        assertTrue(row.performClick());
    }

    @Test
    public void sessionPageShowsItsSectionsAndASpeakerRowOpensTheSpeakersPage() throws Exception {
        // Session 1 is opened straight from its link, as a notification would open it.
        DualPanelActivity activity = open("/event?serial=1");

        // header, description (a data extension), the route to the venue, the category, the speaker
        tap(awaitText(activity, "Opening Keynote: Building Calm Software", "Keynote",
                "A short welcome and a look at software that stays quiet until it is needed.",
                "Directions", "Keynotes (2)", "Mira Quellen"));

        // her page over the session's, with her sessions and their times
        DualPanelActivity speaker = Screens.awaitOver(activity);
        // The speaker's page shows her biography and her other session with its day and time.
        awaitText(speaker, "Mira Quellen is a made-up designer who writes about calm interfaces.",
                "Panel: Sensors in Small Towns", "Wed, May 12 1:30 PM");
        // The speaker page opened over the session sits at the path /index.
        assertEquals("/index", speaker.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void venuePageListsItsSessionsAndAddress() throws Exception {
        DualPanelActivity activity = open("/venue?serial=1");

        // Each text is awaited in turn, so sessions at the venue and the Directions entry must all
        // appear.
        awaitText(activity, "Main Hall", "Ground floor", "Opening Keynote: Building Calm Software", "Directions");
    }

    @Test
    public void favouriteFromTheSessionPageIsStoredAndRemovedOnASecondTap() throws Exception {
        DualPanelActivity activity = open("/event?serial=2");

        // The first tap adds the favourite. The looper then runs before the store is read.
        tap(awaitText(activity, "ADD TO MY FAVORITES"));
        ShadowLooper.idleMainLooper();
        assertTrue(EventFavoriteStore.isEventFavorite(2));
        // The serials are compared as a Long. contains(2) with an int would look for an Integer
        // and fail.
        assertTrue(EventFavoriteStore.getFavoriteSerials().contains(2L));
        View shown = awaitText(activity, "ADDED TO MY FAVORITES");
        assertNotNull(shown);

        // Tapping the same view again removes the favourite, and the button's label goes back.
        tap(shown);
        ShadowLooper.idleMainLooper();
        assertFalse(EventFavoriteStore.isEventFavorite(2));
        awaitText(activity, "ADD TO MY FAVORITES");
    }

    @Test
    public void reminderOnASessionSetsTheAlarmWhoseBroadcastShowsTheNotification() throws Exception {
        // The calendar permission is granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        DualPanelActivity activity = open("/event?serial=3");

        // a reminder is kept with the session's favourite
        tap(awaitText(activity, "ADD TO MY FAVORITES"));
        // The reminder button is used after the session is added to the favourites.
        tap(awaitText(activity, "ADD REMINDER"));
        ShadowLooper.idleMainLooper();
        // The reminder choices come in an appcompat AlertDialog list, which is the latest dialog
        // shown.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // 15 minutes before the start
        dialog.getListView().performItemClick(null, 3, 3);
        ShadowLooper.idleMainLooper();

        // The chosen 15 minutes is stored against event 3.
        assertEquals(15, EventFavoriteStore.getReminderMinutes(3));
        AlarmManager alarms = (AlarmManager) app.context.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm fires 15 × 60,000 = 900,000 ms before the session starts.
        assertEquals(new Event2(3).getStartDate().getTime() - 15 * 60_000L, alarm.getTriggerAtMs());
        awaitText(activity, "EDIT REMINDER");

        // the alarm goes off
        alarm.operation.send();
        // Runs the broadcast that the alarm sent, which posts the notification.
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) app.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 3, the session's serial.
        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals("Panel: Sensors in Small Towns", shown.extras.getString(Notification.EXTRA_TITLE));
        // Once the alarm has fired, the stored reminder reads 0.
        assertEquals(0, EventFavoriteStore.getReminderMinutes(3));
    }

    @Test
    public void sessionIsSharedWithItsTitleAndTime() throws Exception {
        DualPanelActivity activity = open("/event?serial=4");
        awaitText(activity, "Talk: Maps Without a Network");
        // Lets the menu set up its share action before the chooser model is read.
        ShadowLooper.idleMainLooper();

        // ShareMenu hands its intent to the action bar's ShareActionProvider, which keeps it in its
        // (library-internal) chooser model
        Class<?> model = Class.forName("androidx.appcompat.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        Method getIntent = model.getDeclaredMethod("getIntent");
        get.setAccessible(true);
        getIntent.setAccessible(true);
        Intent share = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The subject is the title. The text adds the start and end times.
        assertEquals("Talk: Maps Without a Network", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Talk: Maps Without a Network, 2027-05-13 09:30:00 to 2027-05-13 10:30:00",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void documentOfASessionIsDownloadedFromTheServerAndOpened() throws Exception {
        // the server holds the handout; the sample event's link to it is pointed at this server
        byte[] handout = Files.readAllBytes(SampleContent.HANDOUT_PDF.toPath());
        // The server serves the handout bytes as application/pdf.
        app.server.addFile("workshop-handout.pdf", handout, "application/pdf");
        // Every data_extensions value that has the fixed address is rewritten to this server's
        // base URL, so the link leads here.
        Database.getOpenDatabase().getDatabase().execSQL("UPDATE data_extensions SET value = replace(value, ?, ?)",
                new Object[]{"http://127.0.0.1:8765/", app.server.getBaseUrl()});
        // the device has a PDF viewer
        ComponentName viewer = new ComponentName("org.example.pdfviewer", "org.example.pdfviewer.View");
        // The filter matches ACTION_VIEW with the default category and the PDF type. This lets the
        // viewer resolve the document's view intent.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.context.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.context.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
        DualPanelActivity activity = open("/event?serial=2");

        // The row is found by its size text, 2 KB, which shows once the title has appeared.
        tap(awaitText(activity, "Workshop handout", "2 KB"));

        Intent[] chooser = new Intent[1];
        // The view intent is wrapped in a chooser, so the started intent is kept and its
        // EXTRA_INTENT is read.
        ContentServerFixture.await("the document opened", () -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // handed to the viewer through the app's file provider: the downloaded copy of the handout
        assertEquals("com.selbero.azimov.fileprovider", view.getData().getAuthority());
        // The downloaded file lies under files/ in the app's files directory, named by the URI's
        // last path segment. It must match the server's bytes.
        File downloaded = new File(new File(activity.getFilesDir(), "files"), view.getData().getLastPathSegment());
        assertArrayEquals(handout, Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void attendeePageShowsTheAttendeeFromTheListAttachedAfterLogin() throws Exception {
        // The login comes first, so the attendee list is attached before the page opens.
        SampleLogin.logIn(app);

        DualPanelActivity activity = open("/attendee?serial=2");

        awaitText(activity, "Tobin Arkwright");
        // The page is opened with serial 2 and shows the attendee's name, with the navigation path
        // still /attendee.
        assertEquals("/attendee", activity.getNavigationStack().getCurrent().getPath());
    }

    @Test
    public void starOnAScheduleRowStoresTheFavourite() throws Exception {
        // Built with its own controller instead of open(), so the test can stop the activity at
        // its end.
        ActivityController<DualPanelActivity> controller = Robolectric.buildActivity(DualPanelActivity.class,
                new Intent(Intent.ACTION_MAIN).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/schedule"))).setup();
        DualPanelActivity activity = controller.get();

        View row = awaitText(activity, "Opening Keynote: Building Calm Software");
        // Walks up from the title until it reaches the row that holds the favourite star.
        while (row.findViewById(R.id.favorite) == null) {
            row = (View) row.getParent();
        }
        assertTrue(row.findViewById(R.id.favorite).performClick());
        // Runs the star's posted work before the store is read.
        ShadowLooper.idleMainLooper();

        assertTrue(EventFavoriteStore.isEventFavorite(1));
        // the schedule's day pages stop with the screen
        controller.pause().stop().destroy();
    }
}
