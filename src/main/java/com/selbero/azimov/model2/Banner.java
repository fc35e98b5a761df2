package com.selbero.azimov.model2;

import android.content.Context;

import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.resources.ResourceCallback;

/**
 * A banner of the multi-event catalog: an image and the link it opens. As a Downloadable its name
 * is the link (what a tap opens) and its URL the image.
 */
public class Banner implements Downloadable {

    private final String imageUrl;
    private final String actionLink;

    public Banner(String imageUrl, String actionLink) {
        this.imageUrl = imageUrl;
        this.actionLink = actionLink;
    }

    /**
     * Catalog banners have no serial.
     */
    @Override
    public long getSerial() {
        return -1;
    }

    @Override
    public String getName() {
        return actionLink;
    }

    @Override
    public String getUrl() {
        return imageUrl;
    }

    /**
     * Loads the image; the orientation flags do not apply to catalog banners.
     */
    @Override
    public void download(Context context, boolean isLandscape, boolean dualOrientation, ResourceCallback listener) {
        ImageUtils.ImageLoader.load(imageUrl, listener).start();
    }
}
