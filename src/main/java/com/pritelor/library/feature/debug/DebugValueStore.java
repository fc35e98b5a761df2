package com.pritelor.library.feature.debug;

/**
 * Keeps named debug values that are reported along with a crash.
 */
public interface DebugValueStore {

    void put(String key, Object value);

    void remove(String key);
}
