package com.pritelor.screen.login;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.selbero.azimov.Screens;
import com.selbero.azimov.fragments.ScheduleFragment;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passwordless link logs in with its tokens, without a password, and goes on to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class PasswordlessLoginTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void magicLinkLogsIn() throws Exception {
        SampleContent.load(app.server);
        String link = app.server.magicLinks.issueLink(app.server.getUser(SampleContent.LOGIN));
        String linkToken = Uri.parse(link).getQueryParameter("token");

        Screens.open(link);

        ContentServerFixture.await("the login", () -> AttendeeApi.getInstance().isLoggedIn()
                && SyncUserPrefs.getSyncTokenExpires(StorageUtils.getCurrentPid()) > System.currentTimeMillis());
        // the link's token was renewed with its refresh token
        assertNotEquals(linkToken, SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
        // the first screen, opened over the login's
        ContentServerFixture.await("the first screen", () -> Screens.screen() instanceof ScheduleFragment);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
    }
}
