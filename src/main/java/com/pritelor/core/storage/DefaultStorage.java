/*
 * Reads the location on subscription, not when requestLocation is called. The check needs fine or
 * coarse permission. It then looks at the last known location of each enabled provider and keeps
 * the one with the smallest accuracy radius. It fails with a SecurityException carrying the
 * rationale, or with an IllegalStateException when nothing is known.
 */
package com.pritelor.core.storage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.pritelor.core.location.LocationProvider;

import io.reactivex.Single;

/**
 * Gives the device's last known location, from the most precise provider that knows one.
 */
public class DefaultStorage implements LocationProvider {

    private final Context context;

    public DefaultStorage(Context context) {
        this.context = context;
    }

    @Override
    public Single<Location> requestLocation(Activity activity, String rationale) {
        // fromCallable runs the body on the subscribing thread each time someone subscribes;
        // anything thrown inside reaches the subscriber as onError.
        return Single.fromCallable(() -> {
            // Either permission is enough; the request is refused only when both are missing.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(rationale);
            }
            final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            if (manager != null) {
                // getProviders(true) lists only enabled providers. With none enabled, or no
                // location service at all, best stays null and the request fails below.
                for (String provider : manager.getProviders(true)) {
                    final Location location = manager.getLastKnownLocation(provider);
                    // Accuracy is a radius in metres, so smaller wins: readings of 50 and then 20
                    // leave the 20 one as best.
                    if (location != null && (best == null || location.getAccuracy() < best.getAccuracy())) {
                        best = location;
                    }
                }
            }
            if (best == null) {
                throw new IllegalStateException("No location known");
            }
            return best;
        });
    }
}
