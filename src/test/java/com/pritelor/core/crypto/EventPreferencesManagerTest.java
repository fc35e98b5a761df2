package com.pritelor.core.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.stubkeystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The per-event secure preferences encrypt their strings with a key held in the Android
 * keystore (here the stand-in provider) and read them back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPreferencesManagerTest {

    private Context context;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        context = Controller.getAppContext();
    }

    /** The raw text SecurePreference keeps in its file for this event and key. */
    private String stored(String eventCode, String key) {
        return context.getSharedPreferences("com.pritelor.core.preferences." + eventCode,
                Context.MODE_PRIVATE).getString(key, null);
    }

    @Test
    public void secureValueIsStoredEncryptedAndReadsBack() {
        PreferenceStore prefs = new EventPreferencesManager(context).getEventPreferences("evt-secure");
        prefs.putStringValue("db_key", "plain secret");

        String raw = stored("evt-secure", "db_key");
        assertNotNull(raw);
        assertNotEquals("plain secret", raw);
        assertTrue(raw, raw.contains(":"));
        assertEquals("plain secret", prefs.getStringValue("db_key", null));
    }

    @Test
    public void valueReadsBackAfterRestartWithTheKeptKey() {
        new EventPreferencesManager(context).getEventPreferences("evt-restart")
                .putStringValue("db_key", "kept secret");

        // A new manager (as after an app restart) finds the keystore key instead of making one.
        PreferenceStore again = new EventPreferencesManager(context).getEventPreferences("evt-restart");
        assertEquals("kept secret", again.getStringValue("db_key", null));
    }

    @Test
    public void clearingAnEventForgetsOnlyItsValues() {
        EventPreferencesManager manager = new EventPreferencesManager(context);
        manager.getEventPreferences("evt-a").putStringValue("token", "a-token");
        manager.getEventPreferences("evt-b").putStringValue("token", "b-token");

        manager.clearEventPreferences("evt-a");

        assertNull(manager.getEventPreferences("evt-a").getStringValue("token", null));
        assertNull(stored("evt-a", "token"));
        assertEquals("b-token", manager.getEventPreferences("evt-b").getStringValue("token", null));
    }

    @Test
    public void clearingAnEventAfterRestartForgetsItsValues() {
        new EventPreferencesManager(context).getEventPreferences("evt-c").putStringValue("token", "c-token");

        // A new manager (as after an app restart) has not opened the event's store yet.
        new EventPreferencesManager(context).clearEventPreferences("evt-c");

        assertNull(stored("evt-c", "token"));
    }
}
