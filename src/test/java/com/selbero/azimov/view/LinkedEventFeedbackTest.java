/*
 * Drives a session's details page through its feedback form under Robolectric and checks what
 * reaches the fixture's server. It signs in as the sample user, opens event 1 and waits for the
 * radio buttons listing the session's parts. It then rates the session, picks one part and
 * submits. Last, it waits for an answer to question 2207 for that user and checks the answer names
 * the chosen entry.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RatingBar;

import com.selbero.azimov.fragments.DetailsFragment;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.FavoriteSyncTest;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.services.SyncUserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A session's feedback question about its linked events offers its child events; the one chosen is uploaded. */
@RunWith(RobolectricTestRunner.class)
public class LinkedEventFeedbackTest {

    /**
     * Uploaded answers are read back through app.server.feedback, keyed by user id.
     */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void linkedEventAnswerOffersTheSessionsPartsAndIsUploaded() throws Exception {
        FavoriteSyncTest.logInAsSampleUser(app);
        // This must run after sign-in, because this id is what the server's answers are looked up
        // by.
        long user = SyncUserPrefs.getUserId(StorageUtils.getCurrentPid());
        DetailsFragment page = SampleLogin.open("/event?serial=1", DetailsFragment.class);
        // The page and its question load asynchronously, so the test polls until the view exists
        // and holds the wanted part.
        ContentServerFixture.await("the parts of the session", () -> page.getView() != null
                && FeedbackViewTest.find(page.getView(), RadioButton.class).stream().anyMatch(b -> "Keynote part 2: Calm Notifications".contentEquals(b.getText())));

        // the required star rating, then the part attended
        RatingBar stars = FeedbackViewTest.find(page.getView(), RatingBar.class).get(0);
        // The bar gets an explicit 500x100 size so a touch has a width to land in. At x=480 the
        // tap falls 96% across, toward the top rating.
        stars.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stars.layout(0, 0, 500, 100);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap that the bar turns into a
        // rating.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 480, 5, 0));
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 480, 5, 0));
        for (RadioButton part : FeedbackViewTest.find(page.getView(), RadioButton.class)) {
            if ("Keynote part 2: Calm Notifications".contentEquals(part.getText())) {
                part.performClick();
            }
        }
        // Submitting comes last so the required rating and the chosen part are both set.
        for (Button button : FeedbackViewTest.find(page.getView(), Button.class)) {
            if ("Submit feedback".contentEquals(button.getText())) {
                button.performClick();
            }
        }

        // The upload runs asynchronously, so the test polls for question 2207 before reading the
        // whole list.
        ContentServerFixture.await("the linked event uploaded", () -> app.server.feedback.answersOf(user).stream()
                .anyMatch(a -> a.optLong("question_id") == 2207));
        // Each answer becomes "event:question=answerArray", for example 1:2207=["2221"], so a
        // failure message lists everything uploaded.
        List<String> uploaded = new ArrayList<>();
        for (JSONObject answer : app.server.feedback.answersOf(user)) {
            uploaded.add(answer.getString("event_id") + ":" + answer.getLong("question_id") + "=" + answer.getJSONArray("answer"));
        }
        assertTrue(uploaded.toString(), uploaded.contains("1:2207=[\"2221\"]"));
    }
}
