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

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.fragments.FavoritesTabsFragmentTest;
import com.selbero.azimov.model.PanelSide;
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

/** Session feedback after login: a favourite session pending, answered on its page, uploaded, then completed. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackViewTest {

    private static final String SESSION = "Opening Keynote: Building Calm Software";

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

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

    private static View screen(DualPanelActivity activity) {
        return activity.getPanelFragment(PanelSide.left) == null ? null : activity.getPanelFragment(PanelSide.left).getView();
    }

    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    @Test
    public void favouriteSessionsFeedbackIsAnsweredUploadedAndCompleted() throws Exception {
        FavoriteSyncTest.logInAsSampleUser(app);
        long user = SyncUserPrefs.getUserId(StorageUtils.getCurrentPid());
        FavoriteSyncTest.favourite(1);
        DualPanelActivity activity = FavoritesTabsFragmentTest.open("/feedback");
        ContentServerFixture.await("the session pending feedback",
                () -> screen(activity) != null && StartProgram.texts(screen(activity)).contains(SESSION));

        AppUtil.LinkOpener.createForActivity(activity, "/event?serial=1").open();
        ContentServerFixture.await("the feedback form", () -> screen(activity) != null
                && !find(screen(activity), RatingBar.class).isEmpty());
        RatingBar stars = find(screen(activity), RatingBar.class).get(0);
        stars.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        stars.layout(0, 0, 500, 100);
        tap(stars, 380);
        for (RadioButton choice : find(screen(activity), RadioButton.class)) {
            if ("Just right".contentEquals(choice.getText())) {
                choice.performClick();
            }
        }
        for (Button button : find(screen(activity), Button.class)) {
            if ("Submit feedback".contentEquals(button.getText())) {
                button.performClick();
            }
        }

        ContentServerFixture.await("the answers uploaded", () -> app.server.feedback.answersOf(user).size() >= 2);
        List<String> uploaded = new ArrayList<>();
        for (JSONObject answer : app.server.feedback.answersOf(user)) {
            uploaded.add(answer.getString("event_id") + ":" + answer.getLong("question_id") + "=" + answer.getJSONArray("answer"));
        }
        assertTrue(uploaded.toString(), uploaded.contains("1:2200=[\"4\"]"));
        assertTrue(uploaded.toString(), uploaded.contains("1:2202=[\"Just right\"]"));
        assertTrue(uploaded.toString(), uploaded.contains("1:-1=[\"1\"]"));

        AppUtil.LinkOpener.createForActivity(activity, "/feedback").open();
        ContentServerFixture.await("the session completed", () -> screen(activity) != null
                && StartProgram.texts(screen(activity)).contains("No pending feedback")
                && StartProgram.texts(screen(activity)).contains(SESSION));
        assertEquals(1, StartProgram.texts(screen(activity)).stream().filter(SESSION::equals).count());
    }
}
