/*
 * Loads the sample content, goes through the login screen into /roles, waits until the left
 * panel's RolesFragment lists "Speaker", and checks that the synced user roles are exactly that
 * one role.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;


import com.pritelor.screen.login.LoginScreenTest;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The roles that the login answer grants are synced and listed on the roles screen. */
@RunWith(RobolectricTestRunner.class)
public class RolesScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void grantedRolesAreListed() throws Exception {
        // The sample content is loaded before the login, so the login answer can carry the user's
        // roles.
        SampleContent.load(app.server);
        DualPanelActivity activity = LoginScreenTest.openAfterLogin("/roles");

        ContentServerFixture.await("the roles", () -> activity.getPanelFragment(PanelSide.left) instanceof RolesFragment
                && AttendeeDirectoryTest.texts(activity.getPanelFragment(PanelSide.left).getView()).contains("Speaker"));
        // Comparing with a one-element list also fails on any extra or repeated role.
        assertEquals(Collections.singletonList("Speaker"), SyncUserPrefs.getUserRoles());
    }
}
