/*
 * Holds debug key/value entries in memory only. Its constructor registers HockeyApp crash
 * reporting with a CrashReportDescriber bound to this store, so entries left by put and remove
 * appear in each crash report.
 */
package com.pritelor.core.crash;

import android.content.Context;

import com.pritelor.library.feature.debug.DebugValueStore;
import com.selbero.azimov.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores debug values in memory. Not persisted.
 */
public class DebugLogStore implements DebugValueStore {

    /**
     * ConcurrentHashMap rejects null keys and values, so put with either null throws
     * NullPointerException.
     */
    public Map<String, Object> map = new ConcurrentHashMap<>();


    public DebugLogStore(Context context) {
        // Configure hockeyapp to collect debug data on crashes
        net.hockeyapp.android.CrashManager.register(context, context.getString(R.string.AUTH_hockeyapp_id), new CrashReportDescriber(context, this));
    }

    @Override
    public void put(String key, Object value) {
        map.put(key, value);
    }

    @Override
    public void remove(String key) {
        map.remove(key);
    }

    public String toDebugString() {
        StringBuilder buffer = new StringBuilder();
        // Lines follow HashMap iteration order, not insertion order; an entry "a" → 1 yields "a:
        // 1\n".
        Map<String, Object> copy = new HashMap<>(map);
        for (Map.Entry<String, Object> item : copy.entrySet()) {
            buffer.append(item.getKey()).append(": ").append(item.getValue()).append('\n');
        }
        return buffer.toString();
    }

}
