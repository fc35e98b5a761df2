/*
 * Holds one app-shortcut row as ShortcutLoader reads it, with the link kept as a parsed Uri.
 */
package com.pritelor.core.product;

import android.net.Uri;
import android.text.TextUtils;

public class ShortcutEntry {
    /**
     * ShortcutPublisher turns this into the shortcut ID string, so two rows with the same serial
     * map to the same ID.
     */
    private final long serial;
    private final String title;
    private final String subtitle;
    private final String pictureUrl;
    private final Uri linkUri;

    public ShortcutEntry(final long serial, final String title, final String subtitle, final String pictureUrl, final String linkUri) {
        this.serial = serial;
        this.title = title;
        this.subtitle = subtitle;
        this.pictureUrl = pictureUrl;
        // A null or empty link is parsed from an empty string, so getLinkUri never returns null.
        this.linkUri = Uri.parse(TextUtils.isEmpty(linkUri) ? "" : linkUri);
    }

    public long getSerial() {
        return serial;
    }

    public Uri getLinkUri() {
        return linkUri;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getTitle() {
        return title;
    }
}
