/*
 * Builds a RecommendationFilter over three session items with serials 1 to 3, with filtering by
 * time and by access switched on through an anonymous MatchSettings. The filter also gets the
 * DeviceInfo2 preferences, a clock set from a session's start date, the product's validator and a
 * lookup that loads each item's data object by type and serial. The tests check that show-on-now
 * narrows the list only while something is on now and that the choice carries over to a new filter
 * with the same key. They also check that an access restriction and the allowed serials each drop
 * sessions.
 */
package com.pritelor.library.feature.recommendation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.product.DeviceInfo2;
import com.pritelor.core.product.Product;
import com.pritelor.library.feature.recommendations.data.MatchSettings;
import com.selbero.azimov.model.DataObjectType;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.services.ContentServerFixture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RecommendationFilter over the sample event's sessions: happening now, allowed serials, access restrictions. */
@RunWith(RobolectricTestRunner.class)
public class RecommendationFilterTest {

    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private static final List<AttendeeItem> SESSIONS = Arrays.asList(session("1"), session("2"), session("3"));

    private static AttendeeItem session(String serial) {
        // The items differ only in serial, which the lookup uses to load the matching event from
        // the database.
        return new AttendeeItem(serial, new CellInfo("e", null), "cell", null, new ArrayList<>());
    }

    /** A filter by time and access, at ten minutes into the given session (or a day before the event). */
    private static RecommendationFilter filterAt(long sessionOrNone) {
        Calendar now = Calendar.getInstance();
        // Serial 0 means before the event: the date is taken from session 1 and moved back a day.
        // filterAt(2) gives session 2's start plus 10 minutes, and filterAt(0) gives session 1's
        // start minus 1440 minutes.
        now.setTime(new Event2(sessionOrNone == 0 ? 1 : sessionOrNone).getStartDate());
        now.add(Calendar.MINUTE, sessionOrNone == 0 ? -24 * 60 : 10);
        MatchSettings settings = new MatchSettings() {
            @Override
            public boolean isFilterByTime() {
                return true;
            }

            @Override
            public boolean isFilterByAccess() {
                return true;
            }
        };
        // The key "test" ties the filter's saved show-on-now choice in these preferences to every
        // filter built here.
        return new RecommendationFilter("test", settings, new DeviceInfo2().getPreferences(), now,
                Product.getInstance().createValidator(),
                item -> DataObjectType.getFromShortType(item.getType().getType()).getDataObjectFromSerial(item.getId()));
    }

    private static List<String> ids(List<AttendeeItem> items) {
        List<String> ids = new ArrayList<>();
        for (AttendeeItem item : items) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Test
    public void showOnNowKeepsWhatIsHappeningNowUnlessNothingIs() {
        RecommendationFilter filter = filterAt(2);
        assertEquals(Arrays.asList("1", "2", "3"), ids(filter.filterItems(SESSIONS)));
        assertTrue(filter.getAnyVisible());

        filter.setShowOnNow(true);
        assertEquals(Arrays.asList("2"), ids(filter.filterItems(SESSIONS)));
        // the choice is kept for the next filter of the same key
        assertEquals(Arrays.asList("2"), ids(filterAt(2).filterItems(SESSIONS)));

        RecommendationFilter before = filterAt(0);
        // Show-on-now is still saved from above, yet all three stay because nothing is on a day
        // before the event, as getAnyVisible false confirms.
        assertEquals(Arrays.asList("1", "2", "3"), ids(before.filterItems(SESSIONS)));
        assertFalse(before.getAnyVisible());
    }

    @Test
    public void allowedSerialsAndAccessRestrictionsLeaveMatchesOut() {
        // Session 3 gets the "vip" restriction with effect "hidden", which the access filter
        // removes.
        Database.getOpenDatabase().getDatabase().execSQL(
                "UPDATE event SET access_restriction = ?, access_effect = ? WHERE serial = 3", new Object[]{"vip", "hidden"});
        // A day before the event the time filter removes nothing, so only the access rule acts.
        RecommendationFilter filter = filterAt(0);
        assertEquals(Arrays.asList("1", "2"), ids(filter.filterItems(SESSIONS)));

        // The allowed serials combine with the access rule: 2 and 3 are allowed, 3 is restricted,
        // so only 2 is left.
        filter.setAllowedSerials(Arrays.asList("2", "3"));
        assertEquals(Arrays.asList("2"), ids(filter.filterItems(SESSIONS)));
    }
}
