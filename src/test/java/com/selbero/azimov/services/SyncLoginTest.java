/*
 * Tests logging in and renewing the sync token against the fixture's server, with one user added
 * before each test. Outcome records which callback ran, a result in loggedIn or a failure flag,
 * and done() lets await stop on either. The tests check the tokens, expiry and user id that
 * SyncUserPrefs holds under the current pid. A wrong password gives a false result rather than a
 * failure and stores no token, a refresh changes the sync token but keeps the refresh token, and
 * with no network a toast is shown and no result arrives.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selbero.azimov.R;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.stubserver.User;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Logging in and renewing the sync token against the content server. */
@RunWith(RobolectricTestRunner.class)
public class SyncLoginTest {

    private static final String LOGIN = "mira.quellen@example.org";
    private static final String PASSWORD = "harbour-lantern-7";

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private User user;

    /** What a login reports to its callback. */
    private static class Outcome implements SyncLoginRequest.LoginCallback {
        /**
         * Callbacks write these fields while the test thread polls them, and volatile makes each
         * write visible to it; a null loggedIn means no result yet.
         */
        volatile Boolean loggedIn;
        volatile boolean failed;

        @Override
        public void onResult(boolean loggedIn, int responseCode) {
            this.loggedIn = loggedIn;
        }

        @Override
        public void onFailure() {
            failed = true;
        }

        /**
         * This is true once either callback has run, so the wait in login ends on a refusal as
         * well as on a failure.
         */
        boolean done() {
            return loggedIn != null || failed;
        }
    }

    @Before
    public void addUser() {
        user = app.server.addUser(LOGIN, PASSWORD);
    }

    /**
     * The current pid is the key under which SyncUserPrefs stores the tokens and the user id.
     */
    private static String syncKey() {
        return StorageUtils.getCurrentPid();
    }

    /** Logs in as the login dialog does (not silent). */
    private Outcome login(String password) throws InterruptedException {
        Outcome outcome = new Outcome();
        SyncLoginRequest.login(app.context, outcome, LOGIN, password, false);
        ContentServerFixture.await("the login", outcome::done);
        return outcome;
    }

    @Test
    public void loginStoresToken() throws Exception {
        assertFalse(AttendeeApi.getInstance().isLoggedIn());

        Outcome outcome = login(PASSWORD);

        assertEquals(Boolean.TRUE, outcome.loggedIn);
        assertTrue(AttendeeApi.getInstance().isLoggedIn());
        assertFalse(SyncUserPrefs.getSyncToken(syncKey()).isEmpty());
        assertFalse(SyncUserPrefs.getRefreshToken(syncKey()).isEmpty());
        // The expiry is a time in epoch milliseconds, so a fresh token must expire after the
        // current clock.
        assertTrue(SyncUserPrefs.getSyncTokenExpires(syncKey()) > System.currentTimeMillis());
        // The stored id must equal the id the server gave the user added in @Before.
        assertEquals(user.id, SyncUserPrefs.getUserId(syncKey()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Outcome outcome = login("wrong-password");

        assertEquals(Boolean.FALSE, outcome.loggedIn);
        // A refused password comes back as a false result and not through onFailure.
        assertFalse(outcome.failed);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
        // With no token stored, the getter returns an empty string rather than null.
        assertEquals("", SyncUserPrefs.getSyncToken(syncKey()));
    }

    @Test
    public void refreshReplacesToken() throws Exception {
        login(PASSWORD);
        String oldToken = SyncUserPrefs.getSyncToken(syncKey());
        String refreshToken = SyncUserPrefs.getRefreshToken(syncKey());

        AtomicReference<Boolean> refreshed = new AtomicReference<>();
        // The lambda takes the success flag and the response code, and only the flag is kept.
        SyncRefreshTokenRequest.start(app.context, (success, code) -> refreshed.set(success));
        ContentServerFixture.await("the token refresh", () -> refreshed.get() != null);

        assertEquals(Boolean.TRUE, refreshed.get());
        String newToken = SyncUserPrefs.getSyncToken(syncKey());
        assertFalse(newToken.isEmpty());
        assertNotEquals(oldToken, newToken);
        // The refresh token must come out of the refresh unchanged.
        assertEquals(refreshToken, SyncUserPrefs.getRefreshToken(syncKey()));
    }

    @Test
    public void offlineLoginIsReported() throws Exception {
        Context context = app.context;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a disconnected Wi-Fi network as the active one.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false,
                NetworkInfo.State.DISCONNECTED));

        Outcome outcome = new Outcome();
        SyncLoginRequest.login(context, outcome, LOGIN, PASSWORD, false);
        // A single idle of the main looper is enough to show the toast, and loggedIn staying null
        // shows onResult was never called.
        ShadowLooper.idleMainLooper();

        assertEquals(context.getString(R.string.internet_connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(outcome.loggedIn);
        assertFalse(AttendeeApi.getInstance().isLoggedIn());
    }
}
