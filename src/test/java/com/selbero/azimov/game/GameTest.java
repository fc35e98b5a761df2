package com.selbero.azimov.game;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;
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

    private String text(int id) throws InterruptedException {
        return ((TextView) app.awaitView(id)).getText().toString();
    }

    @Test
    public void enteredCodeScoresAndShowsInTheActionAndTheLeaderboard() throws Exception {
        app.login();
        app.open("/game");
        RecyclerView actions = (RecyclerView) app.awaitView(R.id.rv_game_actions_grid);
        ContentServerFixture.await("the game's actions", () -> actions.getChildCount() >= 3);

        app.awaitView(R.id.game_header_stats);
        app.awaitView(R.id.game_add_manual_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editTextIn(dialog.getWindow().getDecorView()).setText("lantern");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ContentServerFixture.await("the points", () -> "10".equals(((TextView) app.getActivity()
                .findViewById(R.id.game_header_stats_my_points_value)).getText().toString()));
        try (Cursor pending = UserActionStore.getPendingCursor()) {
            assertEquals(0, pending.getCount());
        }

        ContentServerFixture.await("the action's count", () -> actions.findViewHolderForAdapterPosition(0) != null);
        actions.findViewHolderForAdapterPosition(0).itemView.performClick();
        ContentServerFixture.await("the action", () -> app.getActivity().findViewById(R.id.game_action_details_label) != null);
        assertEquals("Find a code", text(R.id.game_action_details_label));

        ReplaceInfoUtil.post(new Nav("/leaderboard"));
        ListView board = (ListView) app.awaitView(android.R.id.list);
        ContentServerFixture.await("the leaderboard", () -> board.getChildCount() == 3);
        assertEquals("Tobin Arkwright", ((TextView) board.getChildAt(0).findViewById(R.id.game_leaderboard_name)).getText().toString());
    }
}
