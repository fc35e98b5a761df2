/*
 * Checks that tapping a FavoriteView bound to event 1 stores the favourite in EventFavoriteStore
 * and marks it as waiting to be sent, and that a second tap removes it. The setup must follow its
 * order: a fresh install, a reset of FavConfig, the sample database, a favourites-tab setting
 * written into it, and only then Settings.initDefault, so the new setting is read.
 */
package com.selbero.azimov.data.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.model2.json.FavConfig;
import com.selbero.azimov.view.FavoriteView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** An event's favourite, set with its favourite button and kept in the user database. */
@RunWith(RobolectricTestRunner.class)
public class EventFavoriteStoreTest {

    /**
     * The app context, set in openEventDatabase before any test runs.
     */
    private Context context;

    @Before
    public void openEventDatabase() throws Exception {
        // Clears earlier state before FavConfig is reset, so neither keeps anything from another
        // test.
        ContentServerFixture.freshInstall();
        FavConfig.reset();
        context = Controller.getAppContext();

        ContentServerFixture.openSampleDatabase(context);

        // Events (details type "e") are listed on a favourites tab.
        Database.getOpenDatabase().getDatabase().execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[]{"CONFIG_fav_tabs", "[{\"tab_name\":\"My schedule\",\"type\":\"e\",\"sql_table\":\"event\"}]"});
        // Runs after the insert so that the settings it loads include CONFIG_fav_tabs. Called
        // before the insert, the setting would be missed.
        Settings.initDefault(context);
    }

    @Test
    public void favouriteButtonStoresTheEventInTheUserDatabase() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Built in code with no attribute set, then bound to the activity in the next step.
        FavoriteView button = new FavoriteView(activity, null);
        button.bind(new Event2(1), null, activity);

        // performClick returns true only when a click listener ran, so this also shows that bind
        // attached one.
        assertTrue(button.performClick());

        assertTrue(EventFavoriteStore.isEventFavorite(1));
        assertTrue(button.isSelected());
        // The cursor lists favourites not yet sent. After one tap it holds one row, whose column 1
        // holds serial 1.
        Cursor unsent = EventFavoriteStore.queryUnsynchronisedEvents();
        try {
            assertEquals(1, unsent.getCount());
            unsent.moveToFirst();
            assertEquals(1L, unsent.getLong(1));
        } finally {
            // Closed in finally so the cursor is released even when an assertion fails.
            unsent.close();
        }

        // A second tap on the same button undoes the favourite, in the store and in the button's
        // selected state.
        assertTrue(button.performClick());

        assertFalse(EventFavoriteStore.isEventFavorite(1));
        assertFalse(button.isSelected());
    }
}
