package com.pritelor.multievent.store;

import androidx.annotation.NonNull;

import com.selbero.azimov.model.Pid;

/**
 * Makes the product plugin for a chosen event.
 */
public final class EventPluginFactory {

    private EventPluginFactory() {
    }

    @NonNull
    public static Pid create(@NonNull EventRecord record) {
        return new Pid(record.getId(), record.isActive() ? 1 : 0, record.isLoginRequired());
    }
}
