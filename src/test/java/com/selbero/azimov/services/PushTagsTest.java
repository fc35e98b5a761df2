package com.selbero.azimov.services;

import static org.junit.Assert.assertTrue;

import com.selbero.azimov.stubserver.User;
import com.urbanairship.UAirship;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push service's tags that the app sets (TagManager through the Urban Airship stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PushTagsTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void startTagsTheDeviceAndEvent() throws Exception {
        ContentServerFixture.await("the device tags", () -> UAirship.shared().getPushManager().getTags()
                .containsAll(List.of("device/android", "xomo_pid/azimov_demo")));
    }

    @Test
    public void loginTagsTheUsersRoles() throws Exception {
        User user = app.server.addUser("tess.arnholm@example.org", "quiet-harbour-3");
        user.roles.put("7", "Speaker");
        AtomicBoolean done = new AtomicBoolean();
        SyncLoginRequest.login(app.context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean loggedIn, int responseCode) {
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
}
