/*
 * Checks that starting the Loader fetches the theme's files into the file cache and applies the
 * theme's colours. The test points the theme table's intro_bg row at a picture served by the
 * fixture's server and marks the terms of use accepted. It then drives the Loader until it starts
 * any next screen and checks the cached file and one themed colour.
 */
package com.selbero.azimov.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;

import com.selbero.azimov.Loader;
import com.selbero.azimov.R;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.util.FileCache;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The event's theme (the theme table) preloaded at start from the content server stand-in, and applied. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void startPreloadsTheThemesFilesAndAppliesIt() throws Exception {
        // the sample theme's picture, on this test's server
        String picture = app.server.addFile("intro_bg.png",
                Files.readAllBytes(new File("stubs/sample/intro_bg.png").toPath()), "image/png");
        // The row's value becomes the reference returned by the server, so the Loader can only get
        // the picture by fetching it from this test's server.
        Database.getOpenDatabase().getDatabase().execSQL("UPDATE theme SET value = ? WHERE name = 'intro_bg'",
                new Object[]{picture});
        GlobalPreferences.getInstance().putBooleanValue("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", true);
        // The flag is static, so it keeps its value from an earlier test in the same run; clearing
        // it makes this start route as a first start.
        Loader.firstActivityRouted = false;

        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, new Intent(Intent.ACTION_MAIN)).setup();
        // The checks below run only after the Loader has routed to its next screen, which the wait
        // detects as any started activity.
        ContentServerFixture.await("the first screen or intro", () -> shadowOf(loader.get()).getNextStartedActivity() != null);
        loader.pause().stop().destroy();

        // The picture must exist as a file in the cache under the reference written to the theme
        // table above.
        assertTrue(FileCache.getInstance().getCachedFile(picture).isFile());
        assertEquals(Color.parseColor("#1E4A8C"), ThemeManager.getColor(app.context, R.color.action_links_tile_textColor));
    }
}
