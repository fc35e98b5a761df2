package com.pritelor.core.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.selbero.azimov.Loader;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.services.ContentServerFixture;
import com.selbero.azimov.services.TaskExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Launcher shortcuts, published from the sample event database's application_shortcut table as the
 * Loader does once the database is open.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutPublisherTest {

    /** The sample event database, opened as the Loader opens it. */
    @Rule
    public final ContentServerFixture app = new ContentServerFixture();

    private ShortcutManager shortcutManager() {
        return app.context.getSystemService(ShortcutManager.class);
    }

    /** Publishes as Loader.onDatabaseOpened does, and waits for the app's queue to finish it. */
    private List<ShortcutInfo> publish() throws Exception {
        new ShortcutPublisher(app.context, Loader.getMainActivityClass())
                .publishShortcuts(new ShortcutLoader(Database.getOpenDatabase()));
        TaskExecutor.getDefault().getExecutorService().submit(() -> { }).get(10, TimeUnit.SECONDS);
        return shortcutManager().getDynamicShortcuts();
    }

    /** The shortcut manager keeps no order: the published shortcuts by id. */
    private static Map<String, ShortcutInfo> byId(List<ShortcutInfo> shortcuts) {
        Map<String, ShortcutInfo> byId = new HashMap<>();
        for (ShortcutInfo shortcut : shortcuts) {
            byId.put(shortcut.getId(), shortcut);
        }
        return byId;
    }

    @Test
    public void tableRowsArePublishedAsShortcutsThatOpenTheirLinks() throws Exception {
        Map<String, ShortcutInfo> shortcuts = byId(publish());

        assertEquals(Set.of("1", "2"), shortcuts.keySet());
        assertEquals("Schedule", shortcuts.get("1").getShortLabel().toString());
        assertEquals("Favorites", shortcuts.get("2").getShortLabel().toString());
        Intent intent = shortcuts.get("1").getIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("/schedule", intent.getDataString());
        assertEquals(Loader.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void untitledRowsAreSkippedAndTheLimitKeepsTheFirstInSortOrder() throws Exception {
        String insert = "INSERT INTO application_shortcut (serial, title, subtitle, picture_url, link_url, sort_order)"
                + " VALUES (?, ?, ?, ?, ?, ?)";
        Database.getOpenDatabase().getDatabase().execSQL(insert, new Object[]{3, "", "", "", "/about", 0});
        Database.getOpenDatabase().getDatabase().execSQL(insert, new Object[]{4, "Venues", "", "", "/venues", 0});
        shadowOf(shortcutManager()).setMaxShortcutCountPerActivity(2);

        // sort_order, then title: "" (skipped), Venues, Schedule; Favorites is over the limit
        assertEquals(Set.of("4", "1"), byId(publish()).keySet());
    }
}
