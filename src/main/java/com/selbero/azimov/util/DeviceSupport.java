package com.selbero.azimov.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.selbero.azimov.Controller;

/**
 * Whether the running build is a debug one, which turns on logging and the debug settings.
 */
public class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * @return true when the app is debuggable; false before the application context exists
     */
    public static boolean isDebuggable() {
        if (Controller.getInstance() == null) {
            return false;
        }
        Context context = Controller.getAppContext();
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
