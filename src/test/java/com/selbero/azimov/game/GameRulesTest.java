/*
 * Checks that the game's Rules button loads the rules page into a WebView. The test reads the file
 * behind the last loaded URL from disk and looks for the event's rules HTML in it.
 */
package com.selbero.azimov.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.selbero.azimov.R;
import com.selbero.azimov.ScreenFixture;
import com.selbero.azimov.fragments.AttendeeDirectoryTest;
import com.selbero.azimov.services.ContentServerFixture;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's Game Rules button opens the rules page: the event's rules text under the game header. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    @Rule
    public final ScreenFixture app = new ScreenFixture();

    @Test
    public void rulesButtonShowsTheEventsRules() throws Exception {
        app.login();
        app.open("/game");
        AttendeeDirectoryTest.clickText(app.awaitView(R.id.bbv_bottom_bar), "Rules");

        WebView rules = (WebView) app.awaitView(R.id.game_rules);
        // The WebView loads a file; the test waits until Robolectric records a loaded URL.
        ContentServerFixture.await("the rules page", () -> shadowOf(rules).getLastLoadedUrl() != null);
        // The URL's path is read as a local file and decoded as UTF-8 so the HTML can be searched.
        String page = new String(Files.readAllBytes(new File(Uri.parse(shadowOf(rules).getLastLoadedUrl()).getPath()).toPath()),
                StandardCharsets.UTF_8);
        assertTrue(page, page.contains("<h2>How to play</h2><p>Find the codes hidden around the venue"));
        // The game header's stats view must still be found along with the rules.
        app.awaitView(R.id.game_header_stats);
    }
}
