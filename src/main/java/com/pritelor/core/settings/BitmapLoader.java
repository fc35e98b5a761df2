package com.pritelor.core.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;

/**
 * Utility for loading bitmaps from either database resources or application resources
 */
public class BitmapLoader {
    /**
     * Both fields are stored as given; a null settings table is allowed and skips straight to the
     * drawable lookup.
     */
    private final Context context;
    private final KeyValueTable settings;

    public BitmapLoader(Context context, KeyValueTable settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Load a bitmap, scaled to fit the given max width and max height
     *
     * @param name      the name
     * @param maxWidth  the max. width
     * @param maxHeight the max. height
     * @return the bitmap or null
     */
    public synchronized Bitmap loadScaled(final String name, final int maxWidth, final int maxHeight) {
        // Order matters: the database blob wins over a bundled drawable of the same name. Any
        // exception while reading or decoding the blob is swallowed and falls through to the
        // resource.
        Bitmap bitmap = null;
        if (settings != null && settings.isOpen()) {
            try {
                final byte[] blob = settings.getBlob(name);
                bitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
            } catch (Exception ex) {
                // Do nothing
            }
        }

        // If the setting was not found -> fallback to resource
        if (bitmap == null) {
            // A zero id means no drawable of that name exists, so the result stays null.
            final int resId = ResourceUtils.getResourceId("drawable", name);
            if (resId != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            }
        }

        // Scale the bitmap
        if (bitmap != null) {
            int currentWidth = bitmap.getWidth();
            int currentHeight = bitmap.getHeight();

            if (currentWidth > maxWidth || currentHeight > maxHeight) {
                final int targetWidth;
                final int targetHeight;

                // When the width is further over the limit it drives the scale; e.g. 800x600 with max
                // 400x400 gives 400x300. Integer division truncates.
                if ((long) currentWidth * maxHeight > (long) currentHeight * maxWidth) {
                    targetWidth = maxWidth;
                    targetHeight = (currentHeight * maxWidth) / currentWidth;
                } else {
                    // Otherwise the height drives; e.g. 300x800 with max 400x400 gives 150x400.
                    targetWidth = (currentWidth * maxHeight) / currentHeight;
                    targetHeight = maxHeight;
                }

                bitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            }
        }

        return bitmap;
    }
}
