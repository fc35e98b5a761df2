/*
 * Robolectric test that opens the action links screen in DualPanelActivity over the content server
 * fixture, taps the Venues tile and checks the analytics log. It waits until the left panel holds
 * the tile list with more than one row, finds the Venues row by its text, and clears the log so
 * only the tap's events remain. It then clicks, waits for the venue list screen and reads the
 * messages logged under the analytics tag.
 */
package com.pritelor.analytics;

import static com.selbero.azimov.fragments.HomeScreensTest.withText;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.fragments.ActionLinksFragment;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The app's analytics (AnalyticsImpl with its default provider, which writes to the log) over the sample event. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    /**
     * Set by the test and torn down in close, so close relies on the test having built an
     * activity.
     */
    private ActivityController<DualPanelActivity> controller;

    @After
    public void close() {
        // Walking through pause, stop and destroy ends the activity's lifecycle so it does not
        // carry into the next test.
        controller.pause().stop().destroy();
    }

    private static List<String> tracked() {
        // Keeps only messages under the analytics tag, in logged order, so the assertion can match
        // one whole line.
        return ShadowLog.getLogsForTag("eb.Analytics").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void tileTapIsTracked() throws Exception {
        // a debuggable build, whose log is written
        app.context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse("/action_links"));
        controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        DualPanelActivity activity = controller.get();
        // A count above one means the tiles have loaded, not just that the screen exists.
        ContentServerFixture.await("the tiles", () -> activity.getPanelFragment(PanelSide.left) instanceof ActionLinksFragment
                && ((ActionLinksFragment) activity.getPanelFragment(PanelSide.left)).getListView().getAdapter().getCount() > 1);
        ListView list = ((ActionLinksFragment) activity.getPanelFragment(PanelSide.left)).getListView();
        ListAdapter adapter = list.getAdapter();
        View venues = null;
        for (int i = 0; venues == null && i < adapter.getCount(); i++) {
            // Rows are built from the adapter with no convert view, so the search does not depend
            // on which rows the ListView has laid out.
            View row = adapter.getView(i, null, list);
            venues = withText(row, "Venues") == null ? null : row;
        }
        // Drops the events logged while the screen opened, leaving only those from the tap.
        ShadowLog.clear();

        venues.performClick();
        ContentServerFixture.await("the venues", () -> Screens.screen() instanceof VenueListFragment);
        // Runs the work still posted on the main looper, so tracking queued after navigation is
        // logged before the check.
        ShadowLooper.idleMainLooper();

        // the link click: the tile's title and its link
        assertTrue(tracked().toString(), tracked().contains("null / Venues / /venues"));
    }
}
