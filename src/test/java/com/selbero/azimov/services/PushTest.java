/*
 * Checks the push tags the app sets and what a tapped push opens. Tags are read back from the
 * UAirship push manager and awaited, because they are set asynchronously after the fixture starts
 * the app or after a login. The tap test builds the PendingIntent that a Nav link creates, starts
 * Loader with its saved intent, and follows the activity Loader starts into a DualPanelActivity.
 * It then waits until the venue list fills the left panel.
 */
package com.selbero.azimov.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.fragments.VenueListFragment;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.stubserver.User;
import com.selbero.azimov.t.Nav;
import com.urbanairship.UAirship;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

/** The push service's tags that the app sets (TagManager through the Urban Airship stand-in), and a push's tap. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void startTagsTheDeviceAndEvent() throws Exception {
        // Both tags must be present at once: the device platform tag and the tag naming the
        // event's pid.
        ContentServerFixture.await("the device tags", () -> UAirship.shared().getPushManager().getTags()
                .containsAll(List.of("device/android", "xomo_pid/azimov_demo")));
    }

    @Test
    public void loginTagsTheUsersRoles() throws Exception {
        User user = app.server.addUser("tess.arnholm@example.org", "quiet-harbour-3");
        // The role is stored under key "7" with the name "Speaker", and the tag awaited below is
        // "role/" followed by that name.
        user.roles.put("7", "Speaker");
        AtomicBoolean done = new AtomicBoolean();
        SyncLoginRequest.login(app.context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean loggedIn, int responseCode) {
                // done is set on either outcome, so this wait only marks the end of the login, and
                // the tag wait decides the test.
                done.set(true);
            }

            @Override
            public void onFailure() {
                done.set(true);
            }
        }, "tess.arnholm@example.org", "quiet-harbour-3", false);
        ContentServerFixture.await("the login", done::get);

        ContentServerFixture.await("the role tag", () -> UAirship.shared().getPushManager().getTags().contains("role/Speaker"));
    }

    @Test
    public void pushTapOpensItsInAppLink() throws Exception {
        // a user who accepted the terms of use and saw the intro pages before
        GlobalPreferences.getInstance().putBooleanValue("com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED", true);
        Intro.getIntros(Intro.IntroTrigger.STARTUP).forEach(Intro::markShown);
        // The flag is static, so it keeps whatever an earlier test in the same process left in it
        // unless it is reset here.
        Loader.firstActivityRouted = false;
        PendingIntent tap = new Nav("/venues").createPendingIntent(7);
        // The saved intent is the one the PendingIntent wraps, which is what a tap would deliver.
        Intent opened = shadowOf(tap).getSavedIntent();

        ActivityController<Loader> loader = Robolectric.buildActivity(Loader.class, opened).setup();
        Intent[] next = new Intent[1];
        // A lambda cannot assign a local variable, so the started intent is captured in a
        // one-element array.
        ContentServerFixture.await("the main screen", () -> (next[0] = shadowOf(loader.get()).getNextStartedActivity()) != null);
        ActivityController<DualPanelActivity> main = Robolectric.buildActivity(DualPanelActivity.class, next[0]).setup();
        try {
            ContentServerFixture.await("the link's screen",
                    () -> main.get().getPanelFragment(PanelSide.left) instanceof VenueListFragment);
        } finally {
            // Both activities are torn down in finally, so they go away even when the wait times
            // out.
            main.pause().stop().destroy();
            loader.pause().stop().destroy();
        }
    }
}
