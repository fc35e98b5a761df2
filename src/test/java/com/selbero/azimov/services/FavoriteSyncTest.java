/*
 * Tests the favourite sync against the fixture's server after @Before logs the sample user in. The
 * helpers are public and static so other tests reuse them: logInAsSampleUser loads the sample
 * content and logs in, favourite stars an event by clicking a FavoriteView inside a throwaway
 * activity, upload posts a JSON body with the stored sync token as another device of the user
 * would, and sync runs FavoriteSync and waits for its result. The test puts session 3 on the
 * server, stars session 1 locally, syncs, then checks both sides and that no local change is left
 * unsent.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.data.favorites.EventFavoriteStore;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.stubserver.SampleContent;
import com.selbero.azimov.view.FavoriteView;

import com.selbero.azimov.model2.StorageUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The favourite sync of a logged-in user: local changes sent, the server's merged back. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteSyncTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Before
    public void logIn() throws Exception {
        logInAsSampleUser(app);
    }

    /** Logs in with the sample login, as the login dialog does. */
    public static void logInAsSampleUser(ContentServerFixture app) throws Exception {
        // The sample content goes onto the server first, so the server knows the sample login when
        // it arrives.
        SampleContent.load(app.server);
        assertTrue(app.logIn(SampleContent.LOGIN, SampleContent.PASSWORD));
    }

    public static void favourite(long event) {
        // setup() takes the activity through its lifecycle, which gives the view a started host to
        // work in.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FavoriteView star = new FavoriteView(activity, null);
        star.bind(new Event2(event), null, activity);
        // The click toggles the star as a user's tap would; session 1 is not a favourite yet, so
        // the click adds it.
        star.performClick();
    }

    /** Sends a sync body as another device of the logged-in user would; returns the answer. */
    public static String upload(ContentServerFixture app, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(app.server.getBaseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // The token is read under the current pid, the key the login stored it under, so the
        // server takes the request as the logged-in user.
        connection.setRequestProperty("Authorization-Token", SyncUserPrefs.getSyncToken(StorageUtils.getCurrentPid()));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static boolean sync() throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        // done::set receives the sync's Boolean result, and await polls until that result is
        // non-null.
        FavoriteSync.getInstance().sync(done::set);
        ContentServerFixture.await("the favourite sync", () -> done.get() != null);
        return done.get();
    }

    @Test
    public void favouritesOfAnotherDeviceAreMergedAndLocalOnesSent() throws Exception {
        // another device of the same user favourited session 3
        upload(app, "v1/favorite/sync/", "{\"favorites\":{\"schedule_list\":"
                + "[{\"object_id\":3,\"timestamp\":\"2027-05-01T10:00:00Z\",\"active\":1}]}}");
        // The upload changes only the server, so the local store does not know about session 3
        // until the sync runs.
        assertFalse(EventFavoriteStore.isEventFavorite(3));

        favourite(1);
        assertTrue(sync());

        assertTrue(EventFavoriteStore.isEventFavorite(3));
        assertTrue(EventFavoriteStore.isEventFavorite(1));
        // An upload of "{}" adds nothing and returns the server's list, which must now include
        // session 1 as sent by the sync.
        assertTrue(upload(app, "v1/favorite/sync/", "{}").contains("\"object_id\":1"));
        // A count of zero means the sync marked the local change as sent.
        Cursor unsent = EventFavoriteStore.queryUnsynchronisedEvents();
        try {
            assertEquals(0, unsent.getCount());
        } finally {
            unsent.close();
        }
    }
}
