package com.selbero.azimov.fragments;

import static com.selbero.azimov.fragments.DirectMessagesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.detail.section.LiveStreamSection;
import com.selbero.azimov.interfaces.ContentHost;
import com.selbero.azimov.interfaces.LifecycleListener;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.model.LayoutMode;
import com.selbero.azimov.model2.DetailsDisplayQueries;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.t.Nav;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The live session of the sample event (event 1600) after logging in: its sections hosted as the
 * session page's live sections host them (FragmentSection: the session's serial key as
 * details_session_id), and the sessions with polls.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveSessionTest {

    private static final String SESSION = "event:::1600";

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @After
    public void close() {
        SampleLogin.closeAll();
    }

    /** Shows the section's fragment in the main activity, with the arguments FragmentSection gives it. */
    private static <T extends Fragment> T host(T fragment) throws InterruptedException {
        DualPanelActivity activity = (DualPanelActivity) SampleLogin.open("/about", AboutFragment.class).requireActivity();
        Bundle arguments = new Bundle();
        arguments.putString("details_session_id", SESSION);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_master, fragment).commitNow();
        return fragment;
    }

    @Test
    public void sessionsWithPollsAreTheOnesTheServerLists() throws Exception {
        SampleLogin.logIn(app);
        SerialEventListFragment list = SampleLogin.open("/sessions_with_polls", SerialEventListFragment.class);
        ContentServerFixture.await("the session with polls", () -> texts(list.getView()).contains("Live Q&A: Shipping Quietly"));
        assertTrue(!texts(list.getView()).contains("Opening Keynote: Building Calm Software"));
    }

    @Test
    public void streamShowsTheSessionsMessagesAndAPostedOne() throws Exception {
        SampleLogin.logIn(app);
        SessionLiveStreamFragment stream = host(new SessionLiveStreamFragment());
        ContentServerFixture.await("the stream", () -> texts(stream.getView()).contains("Will the slides be shared after the session?"));

        LiveStreamComposerFragment composer = SampleLogin.open("/session_live_stream_compose?session_id=" + SESSION,
                LiveStreamComposerFragment.class);
        ((EditText) composer.getView().findViewById(R.id.session_live_stream_composer_edit)).setText("Which CI do you use?");
        composer.getView().findViewById(R.id.btn_post).performClick();
        ContentServerFixture.await("the message on the server", () -> app.server.live.hasStreamMessage(SESSION, 1, "Which CI do you use?"));
        ContentServerFixture.await("the message in the stream", () -> texts(stream.getView()).contains("Which CI do you use?"));
    }

    @Test
    public void pollAnsweredAndItsResultsCameBack() throws Exception {
        SampleLogin.logIn(app);
        SessionLivePollsFragment polls = host(new SessionLivePollsFragment());
        ContentServerFixture.await("the poll", () -> texts(polls.getView()).contains("How often do you ship?"));

        View row = findRowWithText(polls.getView(), "How often do you ship?");
        row.performClick();
        ContentServerFixture.await("the choices", () -> findRowWithText(polls.getView(), "Weekly") != null);
        ((RadioButton) findRowWithText(polls.getView(), "Weekly")).setChecked(true);
        findRowWithText(polls.getView(), polls.getString(R.string.submit_button_text)).performClick();

        ContentServerFixture.await("the answer on the server", () -> app.server.live.answerOf(1, 1600) != null);
        assertEquals(2, app.server.live.answerOf(1, 1600).getInt(0));
        ContentServerFixture.await("the results", () -> "1".equals(results(1600).optString("2")));
        ContentServerFixture.await("the poll answered", () -> texts(polls.getView()).contains(polls.getString(R.string.live_poll_answered)));
    }

    private static JSONObject results(int pollId) {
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
        RadarLiveFragment radar = host(new RadarLiveFragment());
        ContentServerFixture.await("the user joined", () -> app.server.live.hasJoined(SESSION, 1));
        ContentServerFixture.await("the attendees here", () -> texts(radar.getView()).contains("Ines Varga"));
        assertTrue(texts(radar.getView()).contains("Oskar Lindqvist"));
    }

    @Test
    public void twitterLoadsTheSessionsHashTag() throws Exception {
        SampleLogin.logIn(app);
        SessionTwitterFragment twitter = host(new SessionTwitterFragment());
        WebView web = findWebView(twitter.getView());
        assertEquals("https://mobile.twitter.com/search?src=hash&q=shippingquietly", shadowOf(web).getLastLoadedUrl());
    }

    /** The session page's stream section: the gate while logged out, the stream once the user has logged in. */
    @Test
    public void liveGateAsksToLogInThenShowsTheSection() throws Exception {
        DualPanelActivity activity = (DualPanelActivity) SampleLogin.open("/about", AboutFragment.class).requireActivity();
        Cursor rows = DetailsDisplayQueries.queryDetails(new Event2(1600), null);
        while (rows.moveToNext() && !"session_live_stream".equals(rows.getString(2))) {
            // the stream section's row
        }
        LiveStreamSection section = new LiveStreamSection(rows, new SectionHost(activity), new Event2(1600));
        section.onCreate(null);
        ViewGroup page = activity.findViewById(R.id.frame_master);
        page.removeAllViews();
        page.addView(section.getView(page));
        section.onTabSelected();
        ContentServerFixture.await("the gate", () -> shown(activity) instanceof LiveAccessFragment);
        assertTrue(texts(page).toString(), texts(page).contains(com.pritelor.config.Strings.sessionLiveStreamLoginTitle()));

        SampleLogin.logIn(app);
        ContentServerFixture.await("the stream", () -> shown(activity) instanceof SessionLiveStreamFragment
                && texts(page).contains("Will the slides be shared after the session?"));
        section.onDestroy();
        rows.close();
    }

    private static Fragment shown(DualPanelActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.live_stream_container);
    }

    /** What the session page gives its sections. */
    private static final class SectionHost implements ContentHost {
        private final DualPanelActivity activity;

        SectionHost(DualPanelActivity activity) {
            this.activity = activity;
        }

        @Override
        public androidx.fragment.app.FragmentActivity getActivity() {
            return activity;
        }

        @Override
        public Nav getNavigation() {
            return new Nav(new Event2(1600));
        }

        @Override
        public java.lang.ref.WeakReference<Fragment> getWeakRef() {
            return new java.lang.ref.WeakReference<>(null);
        }

        @Override
        public android.os.IBinder getWindowToken() {
            return null;
        }

        @Override
        public BottomBarView getBottomBarView() {
            return null;
        }

        @Override
        public void setBottomBarVisible(boolean visible) {
        }

        @Override
        public LayoutMode getLayoutMode() {
            return LayoutMode.MASTER;
        }

        @Override
        public void register(LifecycleListener helper) {
        }
    }

    private static View findRowWithText(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view instanceof android.widget.Button ? view : parentRow(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findRowWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View parentRow(View view) {
        return view instanceof android.widget.CompoundButton || !(view.getParent() instanceof View) ? view : (View) view.getParent();
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
