package com.pritelor.core.crash;

import android.content.Context;

import com.pritelor.core.product.DeviceInfo;
import com.pritelor.core.product.DeviceInfoFormatter;
import com.selbero.azimov.util.Logger;

/**
 * Catches the app's uncaught exceptions: each crash is logged with the device and event
 * information last handed in, then passed on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "eb.CrashHandler";

    private final Thread.UncaughtExceptionHandler previous;

    private volatile DeviceInfo deviceInfo;

    public CrashHandler(Context context) {
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * @param deviceInfo the information to write with a crash
     */
    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        final DeviceInfo info = deviceInfo;
        Logger.error(TAG, "Crash in thread " + thread.getName()
                + (info == null ? "" : DeviceInfoFormatter.format(info)), error);
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
