/*
 * Drives the live session page of event 1600 by link: it taps the Stream, Polls, Radar and Twitter
 * tabs, and opens the list of sessions with polls. The test then checks what each tab shows and
 * what reached the fixture's live server. openTab, await, find and tap form the shared path. The
 * page is opened and a tab is found by its text. The test taps the nearest clickable ancestor,
 * then keeps idling the main looper and searching under a container id until the wanted text
 * shows. results and shown read the poll row and the stream container's fragment directly.
 */
package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.DirectMessagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The live session of the sample event (event 1600): its page opened by its link in
 * DualPanelActivity, a tab tapped for each live section, and the sessions with polls. A tall
 * phone screen, so that the stream's list has room for its rows below the page's header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h1200dp")
public class LiveSessionTest {

    /**
     * The key the live server stores stream messages and radar joins under; its number matches the
     * serial in openTab's link.
     */
    private static final String SESSION = "event:::1600";

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** Opens the live session's page and taps its tab. */
    private static DualPanelActivity openTab(String tab) throws InterruptedException {
        // The cast holds because SampleLogin.open opens the details fragment in DualPanelActivity,
        // and the tab name is looked up only under R.id.detail_tabs.
        DualPanelActivity activity = (DualPanelActivity) SampleLogin.open("/event?serial=1600", DetailsFragment.class).requireActivity();
        tap(await(activity, R.id.detail_tabs, tab));
        return activity;
    }

    /** Waits until a view inside the one with the id shows the text (case aside); returns it. */
    private static View await(DualPanelActivity activity, int in, String text) throws InterruptedException {
        // A one-element array lets the lambda hand back the view it found, because a captured
        // local must be effectively final.
        View[] found = new View[1];
        ContentServerFixture.await("\"" + text + "\"", () -> {
            // Idles the main looper for 20 ms per check, so fragment transactions and posted
            // updates run between searches.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            return (found[0] = find(activity.findViewById(in), text)) != null;
        });
        return found[0];
    }

    private static View find(View view, String text) {
        // The text is trimmed and compared without case, so "STREAM" and " Stream " both match
        // "Stream". Children are searched depth-first and the first match wins.
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A text sits inside the view that takes the tap. */
    private static void tap(View text) {
        // Climbs from the text to the first ancestor with a click listener, or to a compound
        // button. performClick must return true, meaning a listener handled the tap.
        View row = text;
        while (!row.hasOnClickListeners() && !(row instanceof android.widget.CompoundButton)) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
    }

    @Test
    public void sessionsWithPollsAreTheOnesTheServerListsAndOpenOnTheSessionsPolls() throws Exception {
        SampleLogin.logIn(app);
        SerialEventListFragment list = SampleLogin.open("/sessions_with_polls", SerialEventListFragment.class);
        DualPanelActivity activity = (DualPanelActivity) list.requireActivity();
        // The session is tapped in the master frame, then the keynote, which has no polls, must be
        // missing from the list.
        tap(await(activity, R.id.frame_master, "Live Q&A: Shipping Quietly"));
        assertTrue(!texts(list.getView()).contains("Opening Keynote: Building Calm Software"));

        ContentServerFixture.await("the session's page", () -> Screens.screen() instanceof DetailsFragment);
        // The poll question is searched for in the new top activity, so the tap opened the
        // session's page with its polls.
        await(Screens.top(), R.id.frame_master, "How often do you ship?");
    }

    @Test
    public void streamShowsTheSessionsMessagesAndAPostedOne() throws Exception {
        SampleLogin.logIn(app);
        DualPanelActivity page = openTab("Stream");
        await(page, R.id.live_stream_container, "Will the slides be shared after the session?");

        tap(await(page, android.R.id.content, "Write a message"));
        ContentServerFixture.await("the composer over the page", () -> Screens.screen() instanceof LiveStreamComposerFragment
                && Screens.screen().getView() != null);
        View composer = Screens.screen().getView();
        ((EditText) composer.findViewById(R.id.session_live_stream_composer_edit)).setText("Which CI do you use?");
        composer.findViewById(R.id.btn_post).performClick();
        // the composer closed itself, and the page under it comes back at once, as on a device
        assertSame(page, Screens.top());
        assertFalse(page.isFinishing());
        // The user id 1 and the session key are what the live server is queried with, before the
        // message is awaited in the stream.
        ContentServerFixture.await("the message on the server", () -> app.server.live.hasStreamMessage(SESSION, 1, "Which CI do you use?"));
        await(page, R.id.live_stream_container, "Which CI do you use?");
    }

    @Test
    public void blankMessageIsNotPostedFromTheComposer() throws Exception {
        SampleLogin.logIn(app);
        DualPanelActivity page = openTab("Stream");
        tap(await(page, android.R.id.content, "Write a message"));
        ContentServerFixture.await("the composer over the page", () -> Screens.screen() instanceof LiveStreamComposerFragment
                && Screens.screen().getView() != null);
        Fragment composer = Screens.screen();
        EditText edit = composer.getView().findViewById(R.id.session_live_stream_composer_edit);
        // Spaces only; the check expects an error on the field and the composer still on top, so
        // nothing was posted.
        edit.setText("   ");
        composer.getView().findViewById(R.id.btn_post).performClick();
        assertTrue(edit.getError() != null);
        assertSame(composer, Screens.screen());
    }

    @Test
    public void pollAnsweredAndItsResultsCameBack() throws Exception {
        SampleLogin.logIn(app);
        DualPanelActivity page = openTab("Polls");
        tap(await(page, R.id.frame_master, "How often do you ship?"));
        ((RadioButton) await(page, R.id.frame_master, "Weekly")).setChecked(true);
        // The submit label comes from the string resource, so the tap does not depend on the
        // button's displayed wording.
        tap(await(page, R.id.frame_master, page.getString(R.string.submit_button_text)));

        ContentServerFixture.await("the answer on the server", () -> app.server.live.answerOf(1, 1600) != null);
        // The first value of the stored answer is 2, and the results are then awaited under the
        // key "2". optString gives "1" for either a number 1 or a string "1".
        assertEquals(2, app.server.live.answerOf(1, 1600).getInt(0));
        ContentServerFixture.await("the results", () -> "1".equals(results(1600).optString("2")));
        await(page, R.id.frame_master, page.getString(R.string.live_poll_answered));
    }

    private static JSONObject results(int pollId) {
        // Reads the poll row straight from the user database; when there is no row or the results
        // column is null, it returns an empty object, so optString gives "" and the wait goes on.
        try (Cursor cursor = com.selbero.azimov.data.favorites.UserDatabase.getInstance().getWritableDatabase()
                .rawQuery("SELECT results FROM SessionLivePolls WHERE _id = ?", new String[]{String.valueOf(pollId)})) {
            return cursor.moveToFirst() && cursor.getString(0) != null ? new JSONObject(cursor.getString(0)) : new JSONObject();
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void radarJoinsAndShowsWhoIsHere() throws Exception {
        SampleLogin.logIn(app);
        DualPanelActivity page = openTab("Radar");
        // Opening the Radar tab alone must register user 1 as joined, before any attendee names
        // are awaited.
        ContentServerFixture.await("the user joined", () -> app.server.live.hasJoined(SESSION, 1));
        await(page, R.id.frame_master, "Ines Varga");
        await(page, R.id.frame_master, "Oskar Lindqvist");
    }

    @Test
    public void twitterLoadsTheSessionsHashTag() throws Exception {
        SampleLogin.logIn(app);
        DualPanelActivity page = openTab("Twitter");
        WebView[] web = new WebView[1];
        ContentServerFixture.await("the Twitter page", () -> (web[0] = findWebView(page.findViewById(R.id.frame_master))) != null
                && shadowOf(web[0]).getLastLoadedUrl() != null);
        // The search URL carries the session's hashtag as the q parameter.
        assertEquals("https://mobile.twitter.com/search?src=hash&q=shippingquietly", shadowOf(web[0]).getLastLoadedUrl());
    }

    /** The stream's tab: the gate while logged out, the stream once the user has logged in. */
    @Test
    public void liveGateAsksToLogInThenShowsTheSection() throws Exception {
        // No login before opening, so the container first holds the gate. Logging in afterwards,
        // without reopening the page, must swap the same container to the stream.
        DualPanelActivity page = openTab("Stream");
        await(page, R.id.live_stream_container, com.pritelor.config.Strings.sessionLiveStreamLoginTitle());
        assertTrue(shown(page) instanceof LiveAccessFragment);

        SampleLogin.logIn(app);
        await(page, R.id.live_stream_container, "Will the slides be shared after the session?");
        assertTrue(shown(page) instanceof SessionLiveStreamFragment);
    }

    private static Fragment shown(DualPanelActivity activity) {
        // Reads whichever fragment the container holds now, which is what changes between the gate
        // and the stream.
        return activity.getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
    }

    /**
     * Returns the first WebView found depth-first under the view, or null if there is none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
