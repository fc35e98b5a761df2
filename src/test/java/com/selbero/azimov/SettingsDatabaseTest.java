/*
 * Checks how Settings resolves keys once the sample event database is open. Each test starts from
 * a fresh install, writes rows into the open database's settings table, then calls
 * Settings.initDefault so that those rows are read. Results are checked through Settings getters
 * and through ApiEndpoint's base URL.
 */
package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.model2.Database;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings once the event database is open (Settings.initDefault): rows of its settings table,
 * the app's resources of the same name and the callers' defaults.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDatabaseTest {

    private Context context;

    @Before
    public void openEventDatabase() throws Exception {
        ContentServerFixture.freshInstall();
        context = Controller.getAppContext();

        ContentServerFixture.openSampleDatabase(context);
    }

    private static void putRow(String key, String value) {
        // INSERT OR REPLACE overwrites a key the table already holds, so a test can set a value
        // whether or not the sample database has it.
        Database.getOpenDatabase().getDatabase().execSQL(
                "INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)", new Object[]{key, value});
    }

    @Test
    public void tableRowIsReadThenResourceThenDefault() {
        Settings.initDefault(context);

        assertEquals("Azimov Demo Days 2027", Settings.getString("INFO_event_name", "def"));
        // No table row supplies this key, so the app resource of that name gives "settings".
        assertEquals("settings", Settings.getString("settings_db_table", "def"));
        assertEquals("def", Settings.getString("INFO_no_such_key", "def"));
    }

    @Test
    public void androidRowOverridesTheResourceAndPlainRowDoesNot() {
        putRow("ANDROID_API_url_prefix_secure", "http://127.0.0.1:9001");
        putRow("API_url_dev_prefix_secure", "http://127.0.0.1:9002/");
        Settings.initDefault(context);

        assertEquals("http://127.0.0.1:9001/", ApiEndpoint.getBaseUrl());
        assertEquals(context.getString(R.string.API_url_dev_prefix_secure),
                Settings.getString("API_url_dev_prefix_secure", "def"));
    }

    @Test
    public void stagingRowsAreIgnoredOnTheLiveApi() {
        putRow("ANDROID_API_url_prefix_secure", "http://127.0.0.1:9001/");
        putRow("ANDROID_API_url_prefix_secure.staging", "http://127.0.0.1:9003/");
        putRow("INFO_event_name.android", "Android name");
        putRow("INFO_event_name.staging", "Staging name");
        Settings.initDefault(context);

        // On the live API the .staging rows lose: the base URL and the event name come from the
        // ANDROID_ and .android rows.
        assertTrue(Settings.getBoolean("is_live_api", false));
        assertEquals("http://127.0.0.1:9001/", ApiEndpoint.getBaseUrl());
        assertEquals("Android name", Settings.getString("INFO_event_name", "def"));
    }
}
