/*
 * Compresses a bitmap in a chosen format and quality into a named file in the images folder given
 * by StorageUtils, and can then register that file with the system media store. A lazily created
 * shared instance provides the method.
 */
package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves bitmaps as image files in the app's images folder.
 */
public class ImageSaver {

    private static final String TAG = "ImageSaver";

    private static ImageSaver instance;

    /**
     * Synchronized, so two threads asking at the same time for the first time still get a single
     * instance.
     */
    public static synchronized ImageSaver getInstance() {
        if (instance == null) {
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * @param addToGallery also list the image in the device's photo gallery
     * @return the saved file, or null when it could not be written
     */
    public File save(boolean addToGallery, Bitmap bitmap, String fileName, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return null;
        }
        Context context = Controller.getAppContext();
        // FileOutputStream truncates an existing file, so saving twice under one name replaces the
        // earlier image.
        File file = new File(StorageUtils.getImageDir(context), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false result means the bitmap could not be encoded, so null is returned, and the
            // finally block still closes the stream.
            if (!bitmap.compress(format, quality, out)) {
                return null;
            }
        } catch (IOException e) {
            Logger.warn(TAG, "save " + fileName, e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        // This runs only after the stream is closed, so the media store reads the whole file; a
        // gallery failure is only logged, and the saved file is still returned.
        if (addToGallery) {
            try {
                MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), fileName, null);
            } catch (IOException e) {
                Logger.warn(TAG, "gallery " + fileName, e);
            }
        }
        return file;
    }
}
