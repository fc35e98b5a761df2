package com.pritelor.analytics.debug;

import static com.selbero.azimov.fragments.HomeScreensTest.withText;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.ListView;

import com.pritelor.core.product.DebugSettings;
import com.selbero.azimov.fragments.ActionLinksFragment;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.rules.RuleChain;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Debug mode (the /xomo_debug switch, kept in the debug settings) adds the debug analytics
 * provider when the app sets up its event, beside the default one.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugAnalyticsTest {

    public final ContentServerFixture app = new ContentServerFixture();

    /** Debug mode is on before the app opens the sample event. */
    @Rule
    public final RuleChain debugMode = RuleChain.outerRule(new ExternalResource() {
        @Override
        protected void before() {
            DebugSettings.getInstance().setDebugMode(true);
        }
    }).around(app);

    @Test
    public void tileTapIsTrackedWithTheSignedInUser() throws Exception {
        SampleLogin.logIn(app);
        // a debuggable build, whose log is written
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        ActionLinksFragment tiles = SampleLogin.open("/action_links", ActionLinksFragment.class);
        ContentServerFixture.await("the tiles", () -> tiles.getListView().getAdapter().getCount() > 1);
        ListView list = tiles.getListView();
        View venues = null;
        for (int i = 0; venues == null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            venues = withText(row, "Venues") == null ? null : row;
        }
        ShadowLog.clear();

        venues.performClick();
        ShadowLooper.idleMainLooper();

        List<String> tracked = ShadowLog.getLogsForTag("eb.Analytics.debug").stream()
                .map(log -> log.msg).collect(Collectors.toList());
        // the link click with the sample user's id (signed in, so not null)
        assertTrue(tracked.toString(), tracked.stream().anyMatch(line ->
                line.matches("category=null action=Venues label=/venues user=\\d+ type=LinkClickEvent")));
    }
}
