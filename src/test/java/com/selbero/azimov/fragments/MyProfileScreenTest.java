/*
 * A Robolectric test that loads the sample content into the server, logs in, and opens
 * /my_profile. It reads the screen's texts with AttendeeDirectoryTest's helpers. The Speaker role
 * can show after the screen itself, so the test waits for it before checking the other tiles. It
 * then clicks Speaker to reach the roles screen.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My profile shows the event's profile tiles, the roles tile with the user's roles, and opens a tile's screen. */
@RunWith(RobolectricTestRunner.class)
public class MyProfileScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void tilesAreShownAndOpenTheirScreens() throws Exception {
        // Sample content is loaded before logging in and opening, so the tiles and roles come from
        // it.
        SampleContent.load(app.server);
        DualPanelActivity activity = LoginScreenTest.openAfterLogin("/my_profile");
        // Waits for both the fragment class and its view, since getView stays null until the view
        // is created.
        ContentServerFixture.await("my profile", () -> activity.getPanelFragment(PanelSide.left) instanceof MyProfileFragment
                && activity.getPanelFragment(PanelSide.left).getView() != null);

        View profile = activity.getPanelFragment(PanelSide.left).getView();
        ContentServerFixture.await("the roles tile", () -> AttendeeDirectoryTest.texts(profile).contains("Speaker"));
        assertTrue(AttendeeDirectoryTest.texts(profile).contains("Notes"));
        assertTrue(AttendeeDirectoryTest.texts(profile).contains("Settings"));

        AttendeeDirectoryTest.clickText(profile, "Speaker");
        // Polled, because the roles screen opens some time after the click.
        ContentServerFixture.await("the roles screen", () -> Screens.screen() instanceof RolesFragment);
    }
}
