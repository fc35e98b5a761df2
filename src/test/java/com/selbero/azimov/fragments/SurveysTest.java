/*
 * Checks the surveys linked to sessions, speakers and exhibitors through the Surveys row of each
 * page. Surveys are synced from the fixture's server, answered, saved in the user database,
 * submitted and uploaded. logIn points the surveys address at the fixture and openSurveys taps the
 * page's Surveys row, returning the activity that opens over the page. The find and storedAnswer
 * helpers read the view tree and the answer table. The tests cover one full answer and submission,
 * which page shows which survey, answers and definition changes pulled from the server, surveys
 * after a logout and new login, and the screen shown to a user who is not logged in.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.Settings;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The surveys linked to a session, speaker or exhibitor: the Surveys row of its page opens them,
 * synced from the content server stand-in, answered, saved on the device, submitted and uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /** The sample user logged in, with the app's surveys address naming the fixture's server. */
    private void logIn() throws Exception {
        SampleLogin.logIn(app);
        // The surveys address is written after the login, and the settings are reloaded, so the
        // app reads the fixture's address.
        Database.getOpenDatabase().getDatabase().execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"CONFIG_surveys_base_url", app.server.getBaseUrl()});
        Settings.reload();
        CachePreferences.getInstance().clearAll();
    }

    /** Opens the object's page and taps its Surveys row; returns the activity of the surveys, over the page. */
    private static DualPanelActivity openSurveys(String link) throws Exception {
        DualPanelActivity activity = (DualPanelActivity) SampleLogin.open(link, DetailsFragment.class).getActivity();
        View row = DetailsFragmentTest.awaitText(activity, "Tell us what you think");
        // Walks up from the text to the nearest ancestor with a click listener, because the text
        // view itself need not be the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        assertTrue(row.performClick());
        // the surveys open over the page
        return Screens.awaitOver(activity);
    }

    /**
     * Depth-first search for the first view of the given type whose text equals text, or of that
     * type at all when text is null; a non-null text needs a TextView type, because of the cast.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the value of the first answer row for the item in the user database, or null when
     * there is none.
     */
    private static String storedAnswer(String itemId) {
        try (Cursor cursor = UserDatabase.getInstance().getWritableDatabase()
                .rawQuery("SELECT value FROM answer WHERE survey_item_id = ?", new String[]{itemId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Test
    public void sessionSurveyIsAnsweredSavedSubmittedAndUploaded() throws Exception {
        logIn();
        DualPanelActivity activity = openSurveys("/event?serial=1");
        DetailsFragmentTest.awaitText(activity, "Keynote survey", "Which topic should come next year?");

        // Choosing the Accessibility option saves answer 2204 for item 2202 on the device, while
        // the server still has no answers for survey 2200.
        find(activity.findViewById(R.id.frame_master), RadioButton.class, "Accessibility").performClick();
        ContentServerFixture.await("the answer saved on the device", () -> "2204".equals(storedAnswer("2202")));
        assertTrue(app.server.surveys.answersOf("2200").isEmpty());

        RecyclerView list = find(activity.findViewById(R.id.frame_master), RecyclerView.class, null);
        // Scrolling to the last item makes the RecyclerView bind the Submit button before it is
        // searched for.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        DetailsFragmentTest.awaitText(activity, "Submit").performClick();

        ContentServerFixture.await("the survey uploaded", () -> !app.server.surveys.answersOf("2200").isEmpty());
        JSONObject uploaded = app.server.surveys.answersOf("2200").get(0);
        // The upload's first link is checked as "session:1", made from its object_type and
        // object_id; its first question carries id 2202 and value 2204.
        assertEquals("session:1", uploaded.getJSONArray("links").getJSONObject(0).getString("object_type")
                + ":" + uploaded.getJSONArray("links").getJSONObject(0).getString("object_id"));
        assertEquals("2202", uploaded.getJSONArray("questions").getJSONObject(0).getString("id"));
        assertEquals("2204", uploaded.getJSONArray("questions").getJSONObject(0).getJSONObject("answer").getString("values"));
        // The scroll is repeated inside the wait because the list can rebind; a disabled Submitted
        // button marks the survey as done.
        ContentServerFixture.await("the survey shown as submitted", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Button submitted = find(list, Button.class, "Submitted");
            return submitted != null && !submitted.isEnabled();
        });
        // The answer_survey row's submitted column is 1 after the upload.
        try (Cursor cursor = UserDatabase.getInstance().getWritableDatabase().rawQuery("SELECT submitted FROM answer_survey", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(1, cursor.getInt(0));
        }
    }

    @Test
    public void speakerAndExhibitorPagesShowTheSurveysLinkedToThemOrToTheirTopCategory() throws Exception {
        logIn();
        // Speaker 1 and exhibitor 4 each show only their own survey; the other's title must not
        // appear.
        DualPanelActivity speaker = openSurveys("/index?serial=1");
        DetailsFragmentTest.awaitText(speaker, "Speaker survey", "How clear was the speaker?");
        assertNull(find(speaker.findViewById(R.id.frame_master), TextView.class, "Exhibitor survey"));
        // All screens are closed so the next page opens on a clean stack.
        Screens.closeAll();

        DualPanelActivity exhibitor = openSurveys("/index?serial=4");
        DetailsFragmentTest.awaitText(exhibitor, "Exhibitor survey", "Did you visit this stand?");
        assertNull(find(exhibitor.findViewById(R.id.frame_master), TextView.class, "Speaker survey"));
    }

    @Test
    public void answersFromTheServerAndChangedDefinitionsAreSynced() throws Exception {
        logIn();
        // the user answered the speaker survey on another device
        HttpURLConnection post = (HttpURLConnection) new URL(app.server.getBaseUrl() + "v1/surveys/answers").openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"surveys\": [{\"id\": \"2220\", \"links\": [{\"object_id\": \"1\", \"object_type\": \"entity\"}],"
                + " \"questions\": [{\"id\": \"2222\", \"answer\": {\"values\": \"Where do you find calm?\"}}]}]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());

        DualPanelActivity speaker = openSurveys("/index?serial=1");
        // The page shows the server's answer text and the Submitted state after its sync.
        DetailsFragmentTest.awaitText(speaker, "Speaker survey", "Where do you find calm?", "Submitted");
        Screens.closeAll();

        // the survey hidden on the server: the next sync brings that change
        JSONObject speakerSurvey = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/sample/surveys.json")),
                StandardCharsets.UTF_8)).getJSONObject(1);
        assertEquals("Speaker survey", speakerSurvey.getString("name"));
        app.server.surveys.addSurvey(speakerSurvey.put("is_visible", false));
        // After the change, the speaker's Surveys row leads to "No surveys".
        DetailsFragmentTest.awaitText(openSurveys("/index?serial=1"), "No surveys");
    }

    @Test
    public void surveysShowAgainAfterALogoutAndANewLogin() throws Exception {
        logIn();
        DualPanelActivity keynote = openSurveys("/event?serial=1");
        DetailsFragmentTest.awaitText(keynote, "Keynote survey");
        // the logout makes the user database anew
        AttendeeApi.getInstance().logout(keynote);
        Screens.closeAll();

        assertTrue(app.logIn(SampleContent.LOGIN, SampleContent.PASSWORD));
        DetailsFragmentTest.awaitText(openSurveys("/event?serial=1"), "Keynote survey", "Which topic should come next year?");
        Screens.closeAll();
        DetailsFragmentTest.awaitText(openSurveys("/index?serial=1"), "Speaker survey");
        Screens.closeAll();
        DetailsFragmentTest.awaitText(openSurveys("/index?serial=4"), "Exhibitor survey");
    }

    @Test
    public void surveysAskForALoginFirst() throws Exception {
        // Without a login, the Surveys row shows "Log in required" and a Log in button.
        DetailsFragmentTest.awaitText(openSurveys("/event?serial=1"), "Log in required", "Log in");
    }
}
