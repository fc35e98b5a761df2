package com.pritelor.screen.login;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.fragments.ScheduleFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The passwordless link logs in with its tokens, without a password, and goes on to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordlessLoginTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private ActivityController<DualPanelActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void magicLinkLogsIn() throws Exception {
        SampleContent.load(app.server);
        String link = app.server.magicLinks.issueLink(app.server.getUser(SampleContent.LOGIN));
        String linkToken = Uri.parse(link).getQueryParameter("token");

        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(DualPanelActivity.EXTRA_NAVIGATION, Uri.parse(link));
        controller = Robolectric.buildActivity(DualPanelActivity.class, intent).setup();
        DualPanelActivity activity = controller.get();

        ContentServerFixture.await("the login", () -> AttendeeApi.getInstance().isLoggedIn()
                && SyncUserPrefs.getSyncTokenExpires(StorageUtils.getCurrentPid()) > System.currentTimeMillis());
        // the link's token was renewed with its refresh token
        assertNotEquals(linkToken, SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
        ContentServerFixture.await("the first screen", () -> activity.getPanelFragment(PanelSide.left) instanceof ScheduleFragment);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
    }
}
