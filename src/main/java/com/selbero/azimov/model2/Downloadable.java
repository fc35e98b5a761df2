/*
 * Describes an item with a serial, name and URL that can download itself for a given orientation
 * setup, reporting to a ResourceCallback.
 */
package com.selbero.azimov.model2;

import android.content.Context;

import com.selbero.azimov.util.resources.ResourceCallback;

public interface Downloadable {

    public long getSerial();

    public String getName();

    public String getUrl();

    public void download(Context context, boolean isLandscape, boolean dualOrientation, ResourceCallback listener);
}
