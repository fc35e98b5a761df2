/*
 * Drives the game screen after login: entering a code by hand through its dialog, watching the
 * points and the action tiles, and reading the leaderboard. The second test goes from the
 * leaderboard to the game through the drawer, scores, and goes back to check that the leaderboard
 * shows the new points. The private helpers find the dialog's text field and read text views,
 * waiting for them to appear first.
 */
package com.selbero.azimov.game;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.Screens;
import com.selbero.azimov.model2.favorites.UserActionStore;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.util.ReplaceInfoUtil;
import com.selbero.azimov.t.Nav;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The game after login: its sections, a code entered by hand, the points, an action, the leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    /**
     * Depth-first search that returns the view itself if it is an EditText, else the first
     * EditText found among its descendants, else null.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Waits for the view with this id and returns its text as a String.
     */
    private String text(int id) throws InterruptedException {
        return ((TextView) app.awaitView(id)).getText().toString();
    }

    /** Types a code into the game's manual entry and sends it. */
    private void enterCode(String code) throws InterruptedException {
        app.awaitView(R.id.game_add_manual_btn).performClick();
        // The latest dialog is the one opened by the manual entry button; its first EditText
        // receives the code before the positive button sends it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void enteredCodeScoresAndShowsInTheActionAndTheLeaderboard() throws Exception {
        app.login();
        app.open("/game");
        RecyclerView actions = (RecyclerView) app.awaitView(R.id.rv_game_actions_grid);
        // At least three action tiles must be laid out before the test goes on.
        ContentServerFixture.await("the game's actions", () -> actions.getChildCount() >= 3);

        // The header is awaited before a code is entered, so the points view exists to be polled.
        app.awaitView(R.id.game_header_stats);
        enterCode("lantern");

        // Entering "lantern" brings the header's points to "10".
        ContentServerFixture.await("the points", () -> "10".equals(((TextView) app.getActivity()
                .findViewById(R.id.game_header_stats_my_points_value)).getText().toString()));
        // No user action is left pending in UserActionStore once the points show;
        // try-with-resources closes the cursor.
        try (Cursor pending = UserActionStore.getPendingCursor()) {
            assertEquals(0, pending.getCount());
        }

        ContentServerFixture.await("the action's count", () -> actions.findViewHolderForAdapterPosition(0) != null);
        // The first action tile opens its details, which are expected to be labelled "Find a
        // code".
        actions.findViewHolderForAdapterPosition(0).itemView.performClick();
        ContentServerFixture.await("the action", () -> app.getActivity().findViewById(R.id.game_action_details_label) != null);
        assertEquals("Find a code", text(R.id.game_action_details_label));

        ReplaceInfoUtil.post(new Nav("/leaderboard"));
        ListView board = (ListView) app.awaitView(android.R.id.list);
        // The sample leaderboard has three rows, with Tobin Arkwright in the first.
        ContentServerFixture.await("the leaderboard", () -> board.getChildCount() == 3);
        assertEquals("Tobin Arkwright", ((TextView) board.getChildAt(0).findViewById(R.id.game_leaderboard_name)).getText().toString());
    }

    @Test
    public void leaderboardBackFromTheBackStackShowsTheNewScore() throws Exception {
        app.login();
        app.open("/leaderboard");
        ListView board = (ListView) app.awaitView(android.R.id.list);
        ContentServerFixture.await("the leaderboard", () -> board.getChildCount() == 3);

        DrawerLayout drawer = app.getActivity().findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation around the navigation, as a drawer tap
        // would do.
        drawer.openDrawer(Gravity.LEFT, false);
        ReplaceInfoUtil.post(new Nav("/game"));
        drawer.closeDrawer(Gravity.LEFT, false);
        enterCode("lantern");
        ContentServerFixture.await("the points", () -> "10".equals(((TextView) app.getActivity()
                .findViewById(R.id.game_header_stats_my_points_value)).getText().toString()));

        // Going back returns to the leaderboard from the back stack. The list is looked up afresh
        // on each poll, and its third row's points must start with "10".
        Screens.back();
        ContentServerFixture.await("the new score on the leaderboard", () -> {
            ListView again = (ListView) app.getActivity().findViewById(android.R.id.list);
            return again != null && again.getChildCount() == 3 && ((TextView) again.getChildAt(2)
                    .findViewById(R.id.game_leaderboard_points)).getText().toString().startsWith("10");
        });
    }
}
