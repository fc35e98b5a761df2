/*
 * Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient, an ad
 * service. Play services is not here: the stand-in hands out a random id, made once per process, with
 * limit-ad-tracking on, so the app treats the user as having opted out.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    private static final String RANDOM_ID = UUID.randomUUID().toString();

    private AdvertisingIdClient() {
    }

    /** The advertising id and its limit-tracking flag. */
    public static final class Info {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        public Info(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    /** The random id of this process, with limit-ad-tracking on. */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException {
        return new Info(RANDOM_ID, true);
    }
}
