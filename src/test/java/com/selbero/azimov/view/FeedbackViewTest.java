/*
 * Drives the session feedback screens through Robolectric views after the sample user logs in. The
 * helpers collect views of a type by walking the tree recursively, read the top screen's view
 * through Screens, synthesise a tap at an x position, wait for a form holding a RatingBar, and
 * pick "Just right" then press "Submit feedback". The first test stars session 1, sees it pending,
 * rates it with a tap and submits. It then checks the answers on the server and sees the session
 * listed once as completed. The second submits with no rating and checks that the prompt turns the
 * error colour and nothing is uploaded.
 */
package com.selbero.azimov.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.Screens;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.fragments.FavoritesTabsFragmentTest;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.FavoriteSyncTest;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Session feedback after login: a favourite session pending, answered on its page, uploaded, then completed; a required answer missing stops the sending. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackViewTest {

    private static final String SESSION = "Opening Keynote: Building Calm Software";

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * The walk is depth-first with each parent before its children, and the starting view counts
     * if it is of the type.
     */
    static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The view of the screen on top. */
    private static View screen() {
        // The result is null when no screen is on top, so callers test it for null before
        // searching it.
        return Screens.screen() == null ? null : Screens.screen().getView();
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        // Down and up land at the same point, with y at 5 and 50 ms apart, so the RatingBar takes
        // them as one tap at x.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static void awaitForm() throws InterruptedException {
        ContentServerFixture.await("the feedback form", () -> screen() != null
                && !find(screen(), RatingBar.class).isEmpty());
    }

    private static void chooseJustRightAndSubmit() {
        for (RadioButton choice : find(screen(), RadioButton.class)) {
            // contentEquals compares the CharSequence that getText returns without converting it
            // first, and every matching radio button is clicked.
            if ("Just right".contentEquals(choice.getText())) {
                choice.performClick();
            }
        }
        for (Button button : find(screen(), Button.class)) {
            if ("Submit feedback".contentEquals(button.getText())) {
                button.performClick();
            }
        }
    }

    @Test
    public void favouriteSessionsFeedbackIsAnsweredUploadedAndCompleted() throws Exception {
        FavoriteSyncTest.logInAsSampleUser(app);
        long user = SyncUserPrefs.getUserId(StorageUtils.getCurrentPid());
        FavoriteSyncTest.favourite(1);
        DualPanelActivity activity = FavoritesTabsFragmentTest.open("/feedback");
        ContentServerFixture.await("the session pending feedback",
                () -> screen() != null && StartProgram.texts(screen()).contains(SESSION));

        AppUtil.LinkOpener.createForActivity(activity, "/event?serial=1").open();
        awaitForm();
        RatingBar stars = find(screen(), RatingBar.class).get(0);
        // No layout pass has run on the bar, so it is measured and laid out at 500 by 100 px by
        // hand; without a width the tap's x would map to no star.
        stars.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stars.layout(0, 0, 500, 100);
        // A tap at x 380 across the 500 px bar gives the rating expected below as "4".
        tap(stars, 380);
        chooseJustRightAndSubmit();

        // Waits until the server holds answers for this user before reading them.
        ContentServerFixture.await("the answers uploaded", () -> app.server.feedback.answersOf(user).size() >= 2);
        List<String> uploaded = new ArrayList<>();
        for (JSONObject answer : app.server.feedback.answersOf(user)) {
            // Each answer is formatted as event id, then question id, then the JSON array of
            // answers, e.g. 1:2202=["Just right"].
            uploaded.add(answer.getString("event_id") + ":" + answer.getLong("question_id") + "=" + answer.getJSONArray("answer"));
        }
        assertTrue(uploaded.toString(), uploaded.contains("1:2200=[\"4\"]"));
        assertTrue(uploaded.toString(), uploaded.contains("1:2202=[\"Just right\"]"));
        assertTrue(uploaded.toString(), uploaded.contains("1:-1=[\"1\"]"));

        // The feedback list is reopened on the activity that is now on top.
        AppUtil.LinkOpener.createForActivity(Screens.top(), "/feedback").open();
        ContentServerFixture.await("the session completed", () -> screen() != null
                && StartProgram.texts(screen()).contains("No pending feedback")
                && StartProgram.texts(screen()).contains(SESSION));
        // The session title appears exactly once, so it is not listed as both pending and
        // completed.
        assertEquals(1, StartProgram.texts(screen()).stream().filter(SESSION::equals).count());
    }

    @Test
    public void submitWithTheRequiredRatingEmptyMarksItAndSendsNothing() throws Exception {
        FavoriteSyncTest.logInAsSampleUser(app);
        long user = SyncUserPrefs.getUserId(StorageUtils.getCurrentPid());
        // The event page is opened directly, without starring the session first.
        FavoritesTabsFragmentTest.open("/event?serial=1");
        awaitForm();
        chooseJustRightAndSubmit();

        TextView rating = null;
        // The last text that starts with the prompt wins; if none does, rating stays null and the
        // test fails at the colour check.
        for (TextView text : find(screen(), TextView.class)) {
            if (text.getText().toString().startsWith("How would you rate this session?")) {
                rating = text;
            }
        }
        assertEquals(ContextCompat.getColor(app.context, R.color.feedback_error_color), rating.getCurrentTextColor());
        // Idling runs anything the submit posted, so an upload would reach the server before the
        // check that it is empty.
        ShadowLooper.idleMainLooper();
        assertTrue(app.server.feedback.answersOf(user).isEmpty());
    }
}
