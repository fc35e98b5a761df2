package com.pritelor.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.model2.StorageUtils;

/**
 * Preferences kept in a named preference file, either for the whole app or for the current event.
 */
public class PrefsStore implements PreferenceStore {

    private final Context context;
    private final String name;
    private final boolean perEvent;

    /**
     * @param name the preference file's name
     * @param perEvent true to keep a separate file for each event, false for one file for the app
     */
    public PrefsStore(Context context, String name, boolean perEvent) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        this.name = name;
        this.perEvent = perEvent;
    }

    @Override
    public SharedPreferences getPreferences() {
        final String fileName = perEvent ? name + "_" + StorageUtils.getCurrentPid() : name;
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }
}
