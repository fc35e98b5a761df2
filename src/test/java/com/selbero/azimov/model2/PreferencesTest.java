/*
 * Checks that Preferences keeps a separate store for each pid selected through StorageUtils, while
 * GlobalPreferences is one store for all of them. The tests switch pids between writes and reads
 * to show which values carry over. clearCache empties only the store of the pid currently
 * selected.
 */
package com.selbero.azimov.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each event (pid) has its own preference store; GlobalPreferences are shared by all. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @After
    public void tearDown() {
        // The stores are process-wide singletons: leave no event selected for other tests.
        StorageUtils.clearCurrentEvent();
    }

    @Test
    public void eventValuesAreKeptApartByPidAndGlobalOnesShared() {
        // A value put under pid-one is not visible under pid-two, while the global flag is.
        StorageUtils.setCurrentPid("pid-one");
        Preferences.getInstance().putStringValue("last_tab", "schedule");
        GlobalPreferences.getInstance().putStringValue("shared_flag", "on");

        StorageUtils.setCurrentPid("pid-two");
        assertNull(Preferences.getInstance().getStringValue("last_tab", null));
        assertEquals("on", GlobalPreferences.getInstance().getStringValue("shared_flag", null));
        // Writing under pid-two leaves pid-one's "schedule" value unchanged.
        Preferences.getInstance().putStringValue("last_tab", "speakers");

        StorageUtils.setCurrentPid("pid-one");
        assertEquals("schedule", Preferences.getInstance().getStringValue("last_tab", null));
    }

    @Test
    public void clearCacheEmptiesOnlyTheCurrentEvent() {
        StorageUtils.setCurrentPid("pid-keep");
        Preferences.getInstance().putStringValue("cached", "keep");
        StorageUtils.setCurrentPid("pid-clear");
        Preferences.getInstance().putStringValue("cached", "drop");

        // Called while pid-clear is selected, so only its "cached" value is removed and pid-keep's
        // survives.
        Preferences.clearCache();

        assertNull(Preferences.getInstance().getStringValue("cached", null));
        StorageUtils.setCurrentPid("pid-keep");
        assertEquals("keep", Preferences.getInstance().getStringValue("cached", null));
    }
}
