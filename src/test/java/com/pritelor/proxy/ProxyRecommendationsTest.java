package com.pritelor.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sqlcipher.Cursor;

import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.fragments.AttendeeTabsFragment;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.SampleLogin;
import com.selbero.azimov.stubserver.SampleContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The attendee directory's Matches tab opened with the source "proxy" in its link, in the proxy event:
 * the recommendations that the proxy computes for the user logged in through it are loaded
 * (ProxyRecommendationsApi) and kept (RecommendationsRepository, SqlRecommendationStore).
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyRecommendationsTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    @Test
    public void matchesTabLoadsAndKeepsTheProxysRecommendations() throws Exception {
        Event event = ProxyEventTest.listProxyEvent(app);
        assertTrue(ProxyEventTest.logIn(ProxyEventTest.choose(event), SampleContent.LOGIN, SampleContent.PASSWORD));
        // chosen again, the event links the proxy's identity to the user's account
        ProxyEventTest.choose(event);
        ContentServerFixture.await("the linked account", () -> AttendeeApi.getInstance().isLoggedIn());
        // the event's attendee stubs, as the proxy event's database has them (SampleContent.loadProxy)
        for (Object[] stub : SampleContent.attendeeStubs()) {
            Database.getOpenDatabase().getDatabase().execSQL("INSERT INTO attendee (serial, original_serial) VALUES (?, ?)", stub);
        }

        SampleLogin.open("/attendees?force_login=1&obj_types=a&sub_type=a&source=proxy&tab=matches",
                AttendeeTabsFragment.class);
        // the recommendations that the screen loaded from the proxy, as the user database keeps them
        List<String> kept = new ArrayList<>();
        ContentServerFixture.await("the proxy's recommendations", () -> {
            kept.clear();
            try (Cursor row = UserDatabase.getInstance().getWritableDatabase().rawQuery("SELECT object_id, phrase"
                    + " FROM recommendations WHERE source = ? ORDER BY object_id", new String[]{"proxy"})) {
                while (row.moveToNext()) {
                    kept.add(row.getString(0) + " " + row.getString(1));
                }
            }
            return kept.size() == 5;
        });
        // by the attendees' serials in the event (the proxy names them by their original serials)
        assertEquals(List.of("1301 Shares Navigation", "1302 Also in Visitors", "1800 Also in Visitors",
                "1801 Shares Navigation, Sailing", "1802 Also in Visitors"), kept);
    }
}
