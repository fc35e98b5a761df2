package com.selbero.azimov.model2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;

/**
 * Looks up the app's resources by type and name, and small view and storage helpers.
 * Names are resolved in the app package through the application context.
 */
public class ResourceUtils {

    /**
     * @param type the resource type, e.g. "drawable", "bool", "string"
     * @param name the resource name
     * @return the resource id, or 0 when there is no such resource
     */
    public static int getResourceId(final String type, final String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        final Context context = Controller.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getIdentifier(final String type, final String name) {
        return getResourceId(type, name);
    }

    /**
     * @return the bool resource of that name, or defaultValue when there is none
     */
    public static boolean getBoolean(final String name, final boolean defaultValue) {
        return lookupBoolean(name, defaultValue);
    }

    /**
     * @return the string resource of that name, or null when there is none
     */
    public static String lookupString(final String name) {
        final int id = getResourceId("string", name);
        return id == 0 ? null : Controller.getAppContext().getString(id);
    }

    /**
     * @return the bool resource of that name, or defaultValue when there is none
     */
    public static Boolean lookupBoolean(final String name, final boolean defaultValue) {
        final int id = getResourceId("bool", name);
        return id == 0 ? defaultValue : Controller.getAppContext().getResources().getBoolean(id);
    }

    /**
     * @return the integer resource of that name, or null when there is none
     */
    public static Integer lookupInteger(final String name) {
        final int id = getResourceId("integer", name);
        return id == 0 ? null : Controller.getAppContext().getResources().getInteger(id);
    }

    /**
     * @return the dimension resource of that name in dp, or null when there is none
     */
    public static Float lookupDimen(final String name) {
        final int id = getResourceId("dimen", name);
        if (id == 0) {
            return null;
        }
        final Resources resources = Controller.getAppContext().getResources();
        return resources.getDimension(id) / resources.getDisplayMetrics().density;
    }

    /**
     * @return the color resource of that name, or null when there is none
     */
    public static Integer lookupColor(final Context context, final String name) {
        return lookupColorById(context, getResourceId("color", name));
    }

    /**
     * @return the color of the resource id, or null for id 0
     */
    public static Integer lookupColorById(final Context context, final int resId) {
        return resId == 0 ? null : ContextCompat.getColor(context, resId);
    }

    /**
     * @return the drawable resource of that name, or null when there is none
     */
    public static Drawable lookupDrawable(final Context context, final String name) {
        return getDrawable(context, getResourceId("drawable", name));
    }

    public static Drawable getDrawableByName(final Context context, final String name) {
        return lookupDrawable(context, name);
    }

    /**
     * @return the drawable of the resource id, or null for id 0
     */
    public static Drawable getDrawable(final Context context, final int resId) {
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }

    /**
     * Sets the drawable, or none for null, as the background of the view.
     */
    public static void setBackground(final View view, final Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setImage(final ImageView view, final Drawable drawable) {
        view.setImageDrawable(drawable);
    }

    /**
     * @return the width of the slider's thumb in pixels, 0 without a thumb
     */
    public static int getThumbWidth(final Context context, final SeekBar slider) {
        final Drawable thumb = slider.getThumb();
        return thumb == null ? 0 : thumb.getIntrinsicWidth();
    }

    public static long getBlockSize(final StatFs stat) {
        return stat.getBlockSizeLong();
    }

    public static long getAvailableBlocks(final StatFs stat) {
        return stat.getAvailableBlocksLong();
    }
}
