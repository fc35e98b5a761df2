package com.pritelor.core.location;

import android.app.Activity;
import android.location.Location;

import io.reactivex.Single;

/**
 * Gives the device's location.
 */
public interface LocationProvider {

    /**
     * @param activity the activity asking
     * @param rationale why the app wants the location, to tell the user when it may not read it
     * @return the location, or an error when it is not known or may not be read
     */
    Single<Location> requestLocation(Activity activity, String rationale);
}
