package com.selbero.azimov;

import static org.junit.Assert.assertEquals;

import com.selbero.azimov.model2.CachePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a setting is resolved before any event database is applied: the cached value first, then
 * the app resource of that name, then the caller's default. (Settings read from the database's
 * settings table are tested with the database.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void cachedValueWinsOverTheResource() {
        CachePreferences.getInstance().putStringValue(
                Settings.cacheKey("settings_db_table", "def-cache"), "from cache");

        assertEquals("from cache", Settings.getString("settings_db_table", "def-cache"));
    }

    @Test
    public void resourceIsUsedWhenTheDatabaseHasNone() {
        assertEquals("settings", Settings.getString("settings_db_table", "def-resource"));
    }

    @Test
    public void defaultComesLast() {
        assertEquals("def-none", Settings.getString("no_such_setting_anywhere", "def-none"));
    }
}
