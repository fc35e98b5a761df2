package com.selbero.azimov.model2.logging;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The shared event bus behind {@link Logger}: subscribers are called on the main thread, so an
 * event posted from a background thread is handed to the main thread first.
 */
class LoggerDelegate extends Bus {

    private final Handler mainThread = new Handler(Looper.getMainLooper());

    LoggerDelegate() {
        super(ThreadEnforcer.ANY);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainThread.post(() -> LoggerDelegate.super.post(event));
        }
    }
}
