package com.pritelor.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

/**
 * The device's id.
 */
public class DeviceIdProvider {

    private DeviceIdProvider() {
    }

    /**
     * @return the Android id of the device, or null when the device has none
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
