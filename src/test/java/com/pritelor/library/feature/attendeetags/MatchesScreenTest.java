/*
 * Logs in the sample user, opens the attendee tabs on the matches tab, and waits until the
 * MatchesFragment child has a view and its list holds four rows. rows() idles the main looper,
 * then turns each adapter group (an ItemBucket) into a "[KIND name, ...]" string. views() builds
 * one row through the adapter and collects its MatchItemView descendants for the tests to click.
 * The tests check the row layout and the texts on screen, hiding the first match with a long click
 * and the delete menu item, and the outcome of the rating dialog's positive button.
 */
package com.pritelor.library.feature.attendeetags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.HeaderViewListAdapter;

import androidx.fragment.app.Fragment;

import com.pritelor.core.product.DeviceInfo2;
import com.pritelor.library.feature.items.ItemBucket;
import com.pritelor.library.feature.items.Match;
import com.pritelor.library.feature.recommendations.R;
import com.selbero.azimov.StartProgram;
import com.selbero.azimov.fragments.AttendeeTabsFragment;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.view.AzimovAdListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The attendee directory's Matches tab: the matches that the content server computes for the
 * sample user from the attendee list, in rows of tiles, cells and tags; hiding them; the "want to
 * meet" rating.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchesScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Set inside the await poll in openMatchesTab and null until the child fragment has a view.
     */
    private MatchesFragment matches;

    @Before
    public void openMatchesTab() throws Exception {
        SampleLogin.logIn(app);
        AttendeeTabsFragment tabs = SampleLogin.open("/attendees?obj_types=a&sub_type=a&tab=matches", AttendeeTabsFragment.class);
        ContentServerFixture.await("the matches tab", () -> {
            // The child fragments are scanned again on every poll because the matches fragment may
            // be added after open returns.
            for (Fragment child : tabs.getChildFragmentManager().getFragments()) {
                if (child instanceof MatchesFragment && child.getView() != null) {
                    matches = (MatchesFragment) child;
                }
            }
            // The short-circuit keeps rows() from running before the fragment is found, and
            // requiring exactly four rows means each test starts with the full list.
            return matches != null && rows().size() == 4;
        });
    }

    @Test
    public void matchesShowInRowsOfTilesCellsAndTags() {
        assertEquals(Arrays.asList("[TAG Bram Ostrander]", "[TILE Pascoe Lindqvist, TILE Sela Mirren]",
                "[TAG Odile Fenwarren]", "[CELL Wren Halloway]"), rows());
        List<String> shown = StartProgram.texts(matches.getView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Bram Ostrander", "Navigation", "Sailing",
                "Pascoe Lindqvist", "Also in Visitors")));
    }

    @Test
    public void hiddenMatchLeavesTheList() throws Exception {
        // The first view of row 0 is the Bram Ostrander tag, so the long click and the delete act
        // on that match.
        View bram = views(0).get(0);
        assertTrue(bram.performLongClick());
        matches.requireActivity().findViewById(R.id.menu_item_delete).performClick();

        // Hiding takes effect later, so the test waits. The hidden match was alone in its row, so
        // the whole row goes and the tile row moves to index 0.
        ContentServerFixture.await("the list without the hidden match", () -> rows().size() == 3);
        assertEquals("[TILE Pascoe Lindqvist, TILE Sela Mirren]", rows().get(0));
        // The hidden match's serial stays in the preferences under deleted_matches after the list
        // is rebuilt.
        assertTrue(new DeviceInfo2().getPreferences().getStringSet("deleted_matches", null).contains("1801"));
    }

    @Test
    public void wantToMeetRatingGoesToTheMatchSource() throws Exception {
        // Row 3 holds the single CELL match, and the cast exposes the rating icon that the click
        // needs.
        MatchCellView wren = (MatchCellView) views(3).get(0);
        wren.findViewById(R.id.iv_rating).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(StartProgram.texts(dialog.getWindow().getDecorView()).contains("Want to meet?"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server source (ServerMatchLoader) stores no ratings, so the screen says so.
        ContentServerFixture.await("the rating's outcome", () -> StartProgram.texts(
                matches.requireActivity().getWindow().getDecorView()).contains("The ratings feature is not supported by this source"));
    }

    private MatchGroupAdapter adapter() {
        Object adapter = ((AzimovAdListView<?>) matches.getView().findViewById(com.selbero.azimov.R.id.lv_matches)).getAdapter();
        // A list with header or footer views wraps its adapter in a HeaderViewListAdapter, so the
        // wrapped adapter is unwrapped either way to reach MatchGroupAdapter.
        return (MatchGroupAdapter) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** Each row of the list as its matches' kinds and names. */
    private List<String> rows() {
        // Idling the main looper runs posted UI work first, so each call, including each await
        // poll, sees the current groups.
        ShadowLooper.idleMainLooper();
        List<String> rows = new ArrayList<>();
        MatchGroupAdapter adapter = adapter();
        // A list with no adapter yet gives an empty result, so a poll simply retries.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ItemBucket bucket = adapter.getGroup(i);
            List<String> row = new ArrayList<>();
            for (int j = 0; j < bucket.size(); j++) {
                Match match = bucket.get(j);
                row.add(match.getKind() + " " + match.getModel().getName());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** The match views of a row. */
    private List<View> views(int row) {
        List<View> views = new ArrayList<>();
        // A null convertView makes the adapter build a new row view, independent of the list's own
        // children on screen.
        collect(adapter().getView(row, null, matches.getView().findViewById(com.selbero.azimov.R.id.lv_matches)), views);
        return views;
    }

    private static void collect(View view, List<View> into) {
        // The walk stops at a match view, so views nested inside it are not collected, and matches
        // come out in child order.
        if (view instanceof MatchItemView) {
            into.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
