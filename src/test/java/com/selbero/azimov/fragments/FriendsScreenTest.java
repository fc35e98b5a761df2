/*
 * Logs in, opens /friends, and follows the connect prompt to the Facebook sign-in activity. It
 * checks that the activity is started with the login action. The activity is then run with the
 * captured intent and no account. The test expects the prompt to return and finds no sharing state
 * in the user prefs, the global preferences or the server's profile for the sample login.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.selbero.azimov.FacebookDialogActivity;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.stubserver.SampleContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Friends and share my schedule: sharing starts with the Facebook sign-in, where nobody is signed in,
 * so nothing is shared and the screen keeps asking to connect.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsScreenTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void connectGoesToTheFacebookSignInAndSharesNothingWithoutIt() throws Exception {
        SampleLogin.logIn(app);
        FriendsFragment friends = SampleLogin.open("/friends", FriendsFragment.class);
        View screen = friends.getActivity().getWindow().getDecorView();
        ContentServerFixture.await("the connect prompt",
                () -> AttendeeDirectoryTest.texts(screen).contains("Connect Facebook"));
        assertTrue(AttendeeDirectoryTest.texts(screen).contains("Connect with Facebook"));

        AttendeeDirectoryTest.clickText(screen, "Connect Facebook");
        // A one-element array lets the lambda store the intent it saw, because a captured local
        // must be effectively final. Robolectric's getNextStartedActivity removes the intent it
        // returns, so it is read only once, inside the wait.
        Intent[] started = new Intent[1];
        ContentServerFixture.await("the Facebook sign-in", () ->
                (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Intent signIn = started[0];
        assertEquals(FacebookDialogActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals("login", signIn.getAction());
        // Drives the sign-in activity through its lifecycle with the intent the app sent, as the
        // system would have started it.
        Robolectric.buildActivity(FacebookDialogActivity.class, signIn).setup();

        ContentServerFixture.await("the prompt again",
                () -> AttendeeDirectoryTest.texts(screen).contains("Connect Facebook"));
        // Sharing is checked in three places, in order: the local sync pref, the stored social
        // network id, and the share_my_schedule entry in the server's profile.
        assertFalse(SyncUserPrefs.isShareMyScheduleEnabled());
        assertNull(GlobalPreferences.getInstance().getStringValue("Sync_social_network_id", null));
        assertNull(app.server.getUser(SampleContent.LOGIN).profile.get("share_my_schedule"));
    }
}
