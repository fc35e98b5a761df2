package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Screens;
import com.selbero.azimov.model.PanelSide;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The start command's content (SampleContent) on the fixture's server, the sample user logged in
 * as the login dialog does it (the login, then the attendee list fetched and attached), and a
 * screen opened by its link.
 */
public final class SampleLogin {

    private SampleLogin() {
    }

    public static void logIn(ContentServerFixture app) throws Exception {
        SampleContent.load(app.server);
        AtomicReference<Boolean> loggedIn = new AtomicReference<>();
        SyncLoginRequest.login(app.context, new SyncLoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean success, int responseCode) {
                loggedIn.set(success);
            }

            @Override
            public void onFailure() {
                loggedIn.set(false);
            }
        }, SampleContent.LOGIN, SampleContent.PASSWORD, true);
        ContentServerFixture.await("the login", () -> loggedIn.get() != null);
        assertEquals(Boolean.TRUE, loggedIn.get());

        AtomicBoolean synced = new AtomicBoolean();
        AttendeeApi.getInstance().syncAttendees(app.context, result -> synced.set(true));
        ContentServerFixture.await("the attendee list", synced::get);
        assertTrue("attendee list attached", AttendeeApi.getInstance().isDbAttached());
    }

    /** Opens the link in the main activity and waits for its screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T open(String link, Class<T> screen) throws InterruptedException {
        DualPanelActivity activity = Screens.open(link);
        ContentServerFixture.await("a " + screen.getSimpleName(),
                () -> screen.isInstance(activity.getPanelFragment(PanelSide.left)));
        return (T) activity.getPanelFragment(PanelSide.left);
    }
}
