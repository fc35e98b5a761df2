/*
 * Keeps static synchronized caches of theme values by key (colors, dimensions, integers, strings,
 * flags and image values) and resolves UI values from them, falling back to app resources.
 * preloadTheme checks storage, the open database and the mode, fetches the pre-main URLs through
 * FileCache in the background, and then has loadPreMainTheme fill the caches from the pre-main
 * rows of the theme table. Each resolve method checks its cache first, then may look the name up
 * in resources and stores the answer, null included, until clearCaches. The builder classes try
 * several keys, with an optional prefix and suffix, before falling back to a resource id.
 */
package com.selbero.azimov.model2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.multievent.MultiEventModeManager;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.FileCache;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

/**
 * A simple theme manager that loads theme values out of the database and then provides access to them
 *
 */
public class ThemeManager extends DataObject {

    private final static String logTag = "Theme";

    /**
     * A key mapped to null means it was already looked up and not found; the resolve methods check
     * containsKey so they do not look it up again.
     */
    private static final Map<String, Integer> colorCache
            = Collections.synchronizedMap(new HashMap<String, Integer>());
    private static final Map<String, Float> dimenCache
            = Collections.synchronizedMap(new HashMap<String, Float>());
    private static final Map<String, Integer> intCache
            = Collections.synchronizedMap(new HashMap<String, Integer>());

    private static final Map<String, String> stringCache
            = Collections.synchronizedMap(new HashMap<String, String>());

    private static final Map<String, Boolean> flagCache
            = Collections.synchronizedMap(new HashMap<String, Boolean>());

    /**
     * Holds image values as given in the theme table. Each is either an http(s) URL read from
     * FileCache or a resource name, and is used by resolveDrawable.
     */
    private static final Map<String, String> imageCache
            = Collections.synchronizedMap(new HashMap<String, String>());

    @Override
    public String getTableName() {
        return "theme";
    }

    /**
     * Nothing is loaded per instance; all theme values live in the static caches.
     */
    @Override
    protected void loadFields() {

    }

    /**
     * Returns without calling the listener when the storage path is empty, the database is closed,
     * the open database file is not under the storage path, or multi-event mode is on. Callers
     * must not wait on the listener in those cases.
     */
    public static void preloadTheme(final FinishListener listener) {
        if (TextUtils.isEmpty(StorageUtils.getStoragePath())) {
            return;
        }

        if (!Database.isOpen()) {
            return;
        }

        DbHelper db = Database.getOpenDatabase();
        if (db == null || !(db.getDatabase().getPath().contains(StorageUtils.getStoragePath()))) {
            return;
        }

        if (MultiEventModeManager.isMultiEventMode()) {
            return;
        }

        // The check runs on the CPU pool. onPostExecute then runs on the main thread, where the
        // caches are filled and the listener is called.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return checkPreMainThemes(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                notifyListener(result);
            }

            protected Boolean checkPreMainThemes(Void[] params) {
                DbHelper db = Database.getOpenDatabase();
                Cursor cursor = null;
                // tableExistsUncached guards against databases without a theme table. A failing
                // query leaves the cursor null, so the result is false.
                if (db != null && DbHelper.tableExistsUncached(db, "theme")) {
                    try {
                        // Only pre-main rows whose value is an http or https URL are fetched.
                        cursor = db.rawQuery("SELECT value FROM theme WHERE (os='android' OR os='all') AND ("
                                + "value LIKE 'http://%' OR value LIKE 'https://%') "
                                + "AND requirement='pre-main'");
                    } catch (SQLException ex) {
                        cursor = null;
                    }
                }
                boolean preMain = false;
                if (cursor != null) {
                    try {
                        // preMain starts true only when such rows exist, and is ANDed with each
                        // fetch result. For example, three URLs with the second failing give
                        // false, and no rows give false as well.
                        if (cursor.getCount() > 0) {
                            preMain = true;
                            while (cursor.moveToNext()) {
                                String url = cursor.getString(0);
                                // &= always evaluates its right side, so every URL is fetched even
                                // after an earlier one fails.
                                preMain &= FileCache.getInstance().fetch(url) != null;
                            }
                        }
                    } finally {
                        CursorUtils.closeQuietly(cursor);
                    }
                }
                return preMain;
            }

            // Fills the caches even when result is false, then passes result to the listener.
            protected void notifyListener(Boolean result) {
                super.onPostExecute(result);
                // the event's theme applies once its files are here
                loadPreMainTheme();
                if (listener != null) {
                    listener.onFinish(result);
                }
            }
        }.executeOnExecutor(TaskExecutor.getCpuPool().getExecutorService(), new Void[0]);
    }

    /**
     * Stores the value of every pre-main row for android or all in the cache for its type. A later
     * row with the same name overwrites an earlier one. Entries from earlier loads stay unless
     * clearCaches is called.
     */
    public static void loadPreMainTheme() {

        DbHelper db = Database.getOpenDatabase();
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT name, type, value, resolution FROM theme WHERE (os='android' OR os='all')"
                        + " AND requirement='pre-main'");
                while (cursor.moveToNext()) {
                    String key = cursor.getString(0);
                    String sType = cursor.getString(1);
                    String value = cursor.getString(2);
                    cursor.getString(3);

                    ThemeType type = ThemeType.parse(sType);
                    if (type == null) {
                        Logger.warn(logTag, "Unrecognised theme type " + sType);
                        continue;
                    }

                    switch (type) {
                        case color:
                            // A color that fails to parse is stored as null. That marks the key as
                            // resolved, so resolveColor will not fall back to resources for it.
                            colorCache.put(key, parseColor(value));
                            break;
                        case image:
                            imageCache.put(key, value);
                            break;
                        case flag:
                            // Unparseable flags are not stored, so resolveBoolean can still fall
                            // back for that key.
                            Boolean flag = parseBoolean(value);
                            if (flag != null) {
                                flagCache.put(key, flag);
                            }
                            break;
                        case string:
                            stringCache.put(key, value);
                            break;
                        case dimen:
                            // A dimen value goes into each cache it parses for: "12" stores 12.0
                            // in dimenCache and 12 in intCache, while "12.5" fills only
                            // dimenCache.
                            try {
                                float f = Float.valueOf(value);
                                dimenCache.put(key, f);
                            } catch (NumberFormatException ex) {
                            }
                            try {
                                int i = Integer.parseInt(value);
                                intCache.put(key, i);
                            } catch (NumberFormatException ex) {
                            }
                            break;
                        case font:
                        case font_spec:
                            // unsupported
                            break;
                        case size:

                            break;
                    }

                }
            } catch (SQLiteException ex) {
                Logger.debug(logTag, ex.getMessage());
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        }
    }

    /**
     * A themed state list built from the resource's entry name wins; otherwise the packaged
     * drawable is loaded, or null if it is missing. useResources is false, so only the theme
     * caches feed the state list.
     */
    public static Drawable getDrawable(Context context, int resId) {
        String resName = getResourceName(resId);
        StateListDrawable stateList = buildStateDrawable(resName, false);
        if (stateList == null) {
            Drawable drawable;
            try {
                drawable = ContextCompat.getDrawable(context, resId);
            } catch (Resources.NotFoundException ex) {
                drawable = null;
            }
            return drawable;
        } else {
            return stateList;
        }
    }

    /**
     * Looks up the name with the suffixes _pressed, _checked, _selected, _focused, _disabled and
     * _normal, adding each one found as a state. StateListDrawable uses the first state set that
     * matches, so _normal, whose empty set matches everything, must stay last. Returns null when
     * no suffix resolves.
     */
    public static StateListDrawable buildStateDrawable(String resName, boolean useResources) {
        boolean hasAny = false;
        StateListDrawable stateSelected = new StateListDrawable();
        Drawable selected = resolveDrawable(resName + "_pressed", useResources);
        if (selected != null) {
            stateSelected.addState(new int[] {android.R.attr.state_pressed}, selected);
            hasAny = true;
        }
        selected = resolveDrawable(resName + "_checked", useResources);
        if (selected != null) {
            stateSelected.addState(new int[] {android.R.attr.state_checked}, selected);
            hasAny = true;
        }
        selected = resolveDrawable(resName + "_selected", useResources);
        if (selected != null) {
            stateSelected.addState(new int[] {android.R.attr.state_selected}, selected);
            hasAny = true;
        }
        selected = resolveDrawable(resName + "_focused", useResources);
        if (selected != null) {
            stateSelected.addState(new int[] {android.R.attr.state_focused}, selected);
            hasAny = true;
        }
        selected = resolveDrawable(resName + "_disabled", useResources);
        if (selected != null) {
            // A negated attribute matches when the state is absent, so this entry applies to views
            // that are not enabled.
            stateSelected.addState(new int[] {-android.R.attr.state_enabled}, selected);
            hasAny = true;
        }
        selected = resolveDrawable(resName + "_normal", useResources);
        if (selected != null) {
            stateSelected.addState(new int[] {}, selected);
            hasAny = true;
        }
        if (hasAny) {
            // if we have any
            return stateSelected;
        } else {
            // return null
            return null;
        }
    }

    public static String getResourceName(int resId) {
        return resourceEntryName(Controller.getContext(), resId);
    }

    public static String resourceEntryName(Context context, int resId) {
        // Returns null without a context; the resources throw NotFoundException for an unknown id.
        return context != null ? context.getResources().getResourceEntryName(resId) : null;
    }

    public static String resourceTypeName(Context context, int resId) {
        // Gives the type part of the id, such as "drawable" or "color", which ThemeDrawableBuilder
        // uses to choose its fallback.
        return context.getResources().getResourceTypeName(resId);
    }

    /**
     * Tries, in order: a literal color key, the image cache and the color cache. With
     * useResources, it then tries a drawable resource and a color resource named by key. A null or
     * empty key skips the cache steps.
     */
    public static Drawable resolveDrawable(String key, boolean useResources) {
        Drawable drawable = null;
        Context context = Controller.getContext();
        if (!TextUtils.isEmpty(key)) {
            // if we are using a color value
            if (key.startsWith("#") || key.startsWith("0x")) {
                // For example, "0xff0000" becomes "#ff0000". A literal color that fails to parse
                // returns null at once, skipping the resource fallback.
                String color = key.replace("0x", "#");
                try {
                    // return the value straight away
                    return new ColorDrawable(Color.parseColor(color));
                } catch (IllegalArgumentException ex) {
                    Logger.error(logTag, "Illegal color", ex);
                    return null;
                }
            }
            String uri = imageCache.get(key);
            if (uri != null) {
                // A cached image that cannot be loaded, such as a URL with no file in the cache,
                // falls through to the color cache.
                drawable = loadDrawable(context, uri);
            }
            if (drawable == null) {
                // if we have a color rather than an image
                Integer color = colorCache.get(key);
                if (color != null) {
                    drawable = new ColorDrawable(color);
                }
            }
        }
        // fall back to the resources
        if (useResources) {
            if (drawable == null) {
                drawable = ResourceUtils.lookupDrawable(context, key);
            }
            if (drawable == null) {
                // if we have a color rather than an image
                Integer color = ResourceUtils.lookupColor(context, key);
                // A looked-up color of 0 is treated like a missing one.
                if (color != null && color != 0) {
                    drawable = new ColorDrawable(color);
                }
            }
        }
        return drawable;
    }

    public static Drawable loadDrawable(Context ctx, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Drawable drawable;
        // Remote images are read through FileCache.getCachedFile; any other value is looked up as
        // a drawable resource name.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            Bitmap bit = loadBitmap(uri);
            if (bit != null) {
                drawable = ImageUtils.toDrawable(ctx, bit);
            } else {
                drawable = null;
            }
        } else {
            drawable = ResourceUtils.lookupDrawable(ctx, uri);
        }
        return drawable;
    }

    private static Bitmap loadBitmap(String uri) {
        if (uri != null) {
            // load the bitmap directly from the disk cache
            File file = FileCache.getInstance().getCachedFile(uri);
            if (file != null) {
                try {
                    return ImageUtils.decodeFile(file.getPath(), ImageUtils.getDecodeOptions());
                } catch (Throwable ex) {
                    Logger.error(logTag, ex.getMessage());
                }
            }
        }
        return null;
    }

    public static String getString(String key) {
        return resolveString(key, true);
    }

    /**
     * The first lookup of a key caches its answer, null included, so later calls return the cached
     * value until clearCaches.
     */
    public static String resolveString(String key, boolean useResources) {
        String value = stringCache.get(key);
        if (value == null && !stringCache.containsKey(key)) {
            // resolve resources
            if (useResources && value == null) {
                value = ResourceUtils.lookupString(key);
            }
            // only put it once
            stringCache.put(key, value);
        }
        return value;
    }

    public static void clearCaches() {
        colorCache.clear();
        dimenCache.clear();
        intCache.clear();
        stringCache.clear();
        flagCache.clear();
        imageCache.clear();
    }

    /**
     * A lookup with useResources false still stores null. A later call for the same key with
     * useResources true then returns null without checking resources; resolveFloat and resolveInt
     * behave the same way.
     */
    public static Integer resolveColor(Context context, String key, boolean useResources) {
        Integer color = colorCache.get(key);
        // if we have an unresolved value
        if (color == null && !colorCache.containsKey(key)) {
            // resolve resources
            if (useResources) {
                color = ResourceUtils.lookupColor(context, key);
            }
            // only put it once
            colorCache.put(key, color);
        }
        return color;
    }

    public static Integer parseColor(String value) {
        if (value != null) {
            // Adds a leading # when missing, so "ff0000" becomes "#ff0000". Returns null for null
            // or unparseable input.
            String parse = value.startsWith("#") ? value : "#" + value;
            try {
                return Color.parseColor(parse);
            } catch (IllegalArgumentException ex) {
                Logger.debug(logTag, "parseColor:" + ex.getMessage());
            }
        }
        return null;
    }

    public static int getColor(Context context, int resId) {
        // resolve theme colors
        Integer color = resolveColor(context, getResourceName(resId), false);
        // The theme color under the resource's entry name wins; otherwise the packaged color is
        // used.
        return color == null ? ContextCompat.getColor(context, resId) : color;
    }

    /**
     * The fallback is the resource dimension converted from pixels to dp, so that theme values and
     * the default are both in dp.
     */
    public static float getDimen(String key, int id) {
        // if we have a theme defined we will return it in DP
        return getFloat(key, AppUtil.pxToDp((float) Controller.getContext().getResources().getDimensionPixelSize(id)));
    }


    public static Float resolveFloat(String key, boolean useResources) {
        Float fV = dimenCache.get(key);
        // if we have an unresolved value
        if (fV == null && !dimenCache.containsKey(key)) {
            // resolve resources
            if (useResources) {
                fV = ResourceUtils.lookupDimen(key);
            }
            // only put it once
            dimenCache.put(key, fV);
        }
        return fV;
    }

    public static Integer resolveInt(String key, boolean useResources) {
        Integer fV = intCache.get(key);
        // if we have an unresolved value
        if (fV == null && !intCache.containsKey(key)) {
            // resolve resources
            if (useResources) {
                fV = ResourceUtils.lookupInteger(key);
            }
            // only put it once
            intCache.put(key, fV);
        }
        return fV;
    }

    /**
     * A null resolution, including one cached earlier, gives defaultValue.
     */
    public static float getFloat(String key, float defaultValue) {
        Float fV = resolveFloat(key, true);
        return fV == null ? defaultValue : fV;
    }

    public static int getInt(String key, int defaultValue) {
        Integer fV = resolveInt(key, true);
        return fV == null ? defaultValue : fV;
    }

    /**
     * The resource integer is read first and used only when the theme and resource lookups by key
     * give null. An unknown resIdField throws from getInteger.
     */
    public static int getIntRes(String key, int resIdField) {
        int retInt = Controller.getContext().getResources().getInteger(resIdField);
        return getInt(key, retInt);
    }

    /**
     * Uses the resource's own entry name as the theme key.
     */
    public static int getIntForResource(int resIdField) {
        int retInt = Controller.getContext().getResources().getInteger(resIdField);
        String resName = getResourceName(resIdField);
        return getInt(resName, retInt);
    }

    public static void tintDrawable(Context context, Drawable icon, int resId) {
        ViewUtils.tintDrawable(icon, getColor(context, resId));
    }

    public static int getIntOrDefault(Context context, String theThemeName, int resId) {
        // simply load from the theme overiding manager
        return getIntRes(theThemeName, resId);
    }

    /**
     * Falls back from the flag cache to a string theme value parsed as a flag, and then to a
     * resource boolean. Whatever that gives is cached, so later calls for the key skip both steps.
     */
    public static boolean resolveBoolean(String key, boolean defaultValue) {
        Boolean fV = flagCache.get(key);
        // if we have an unresolved value
        if (fV == null && !flagCache.containsKey(key)) {
            // Reads stringCache directly, so only strings already loaded or resolved count; for
            // example, a theme string "Yes" gives true.
            fV = parseBoolean(stringCache.get(key));
            if (fV == null) {
                // resolve resources
                fV = ResourceUtils.lookupBoolean(key, defaultValue);
            }
            flagCache.put(key, fV);
        }
        return fV == null ? defaultValue : fV;
    }

    private static final String[] trueValues = {"1", "true", "yes"};
    private static final String[] falseValues = {"0", "false", "no"};

    /**
     * Matches case-insensitively against the lists above: "TRUE" gives true and "0" gives false.
     * Any other text gives null.
     */
    private static Boolean parseBoolean(String value) {
        Boolean bool = null;
        if (AppUtil.isNotEmpty(value)) {
            for (String trueValue : trueValues) {
                if (value.equalsIgnoreCase(trueValue)) {
                    bool = true;
                    break;
                }
            }
            if (bool == null) {
                for (String falsePart : falseValues) {
                    if (value.equalsIgnoreCase(falsePart)) {
                        bool = false;
                        break;
                    }
                }
            }
        }
        return bool;
    }

    public enum ThemeType {
        color,
        dimen,
        font_spec,
        font,
        image,
        size,
        string,
        flag;

        /**
         * Lower-cases the name with Locale.US so the match does not depend on the device locale;
         * "COLOR" gives color. Empty or unknown names give null, which loadPreMainTheme skips with
         * a warning.
         */
        static ThemeType parse(String type) {
            ThemeType value = null;
            if (!TextUtils.isEmpty(type)) {
                try {
                    value = valueOf(type.toLowerCase(Locale.US));
                } catch (Exception ex) {
                    // unknown type
                    Logger.debug(logTag, "Unknown theme type " + type);
                }
            }
            return value;
        }
    }

    /**
     * Simple builder that tries to load an object from theme values using multiple theme keys
     */
    public static class ThemeDrawableBuilder {

        private Context context;
        /**
         * Candidate theme keys, tried in the order they were added.
         */
        private ArrayList<String> keys = new ArrayList();
        private String prefix = "";
        private String suffix = "";
        private int resId;
        private int tint;
        /**
         * Set only from a nonzero resId. While it is null, build lets every bare key fall back to
         * resources.
         */
        private String lastKey;

        private ThemeDrawableBuilder(Context context) {
            this.context = context;
        }

        public static ThemeDrawableBuilder of(Context context) {
            return new ThemeDrawableBuilder(context);
        }

        public static ThemeDrawableBuilder ofKey(String key) {
            ThemeDrawableBuilder builder = new ThemeDrawableBuilder(Controller.getContext());
            builder.withKey(key);
            return builder;
        }

        public static ThemeDrawableBuilder ofResId(int resId) {
            ThemeDrawableBuilder builder = new ThemeDrawableBuilder(Controller.getContext());
            builder.withResId(resId);
            return builder;
        }

        /**
         * A zero id adds no key and leaves build with no resource fallback.
         */
        public ThemeDrawableBuilder withResId(int defaultDrawableRes) {
            this.resId = defaultDrawableRes;
            if (defaultDrawableRes != 0) {
                lastKey = ThemeManager.getResourceName(this.resId);
                keys.add(lastKey);
            }
            return this;
        }

        public ThemeDrawableBuilder withKey(String key) {
            keys.add(key);
            return this;
        }

        public ThemeDrawableBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public ThemeDrawableBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public ThemeDrawableBuilder withTint(int tintColorRes) {
            tint = tintColorRes;
            return this;
        }

        /**
         * For each key in order, tries prefix+key+suffix with resource fallback, then the bare
         * key. The bare key may use resources only when resId is a color or no resId was given.
         * For example, prefix "header_" and key "icon" try "header_icon" first, then "icon".
         */
        public Drawable build() {
            Drawable value = null;
            if (context == null) {
                context = Controller.getContext();
            }
            String type = null;
            if (resId != 0) {
                type = resourceTypeName(context, resId);
            }
            for (String key : keys) {
                // A null prefix or suffix from the setters is turned into empty text.
                if (prefix == null) {
                    prefix = "";
                }
                if (suffix == null) {
                    suffix = "";
                }
                value = resolveDrawable(prefix + key + suffix, true);
                if (value == null) {
                    boolean useResources =
                            TextUtils.equals(type, "color") || lastKey == null;
                    value = resolveDrawable(key, useResources);
                }
                if (value != null) {
                    break;
                }
            }
            // Falls back to the resource id itself according to its type; any type other than
            // drawable or color gives null.
            if (value == null && resId != 0) {
                if (TextUtils.equals(type, "drawable")) {
                    value = AppCompatResources.getDrawable(context, resId);
                } else if (TextUtils.equals(type, "color")) {
                    Integer color = ResourceUtils.lookupColorById(context, resId);
                    if (color != null) {
                        value = new ColorDrawable(color);
                    }
                }
            }
            // The drawable is wrapped and mutated before tinting so the tint does not change other
            // drawables that share its state.
            if (value != null && tint != 0) {
                value = DrawableCompat.wrap(value);
                DrawableCompat.setTint(value.mutate(), tint);
            }
            return value;
        }
    }

    /**
     * Simple builder that tries to load an object from theme values using multiple theme keys
     * <p/>
     */
    public static class ThemeIntBuilder {

        Context context;
        ArrayList<String> keys = new ArrayList();
        String prefix = "";
        String suffix = "";
        int resId;

        private ThemeIntBuilder(Context context) {
            this.context = context;

        }

        public static ThemeIntBuilder of(Context context) {
            return new ThemeIntBuilder(context);
        }

        @Deprecated
        public ThemeIntBuilder withKey(String key) {
            keys.add(key);
            return this;
        }

        /**
         * Adds the resource's entry name as a candidate key.
         */
        public ThemeIntBuilder withResId(int defaultColorRes) {
            this.resId = defaultColorRes;
            keys.add(getResourceName(this.resId));

            return this;
        }

        public ThemeIntBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public ThemeIntBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        /**
         * Resolves colors: for each key, tries prefix+key+suffix when either part is set, then the
         * bare key. The bare key may use resources only when no resId was given. Finally it takes
         * the color of resId.
         */
        public Integer getInt() {
            Integer value = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    value = resolveColor(context, prefix + key + suffix, true);
                }
                if (value == null) {
                    value = resolveColor(context, key, resId == 0);
                }
                if (value != null) {
                    break;
                }
            }
            if (value == null) {
                value = ResourceUtils.lookupColorById(context, resId);
            }
            return value;
        }
    }

    /**
     * Simple builder that tries to load an object from theme values using multiple theme keys
     * <p/>
     */
    public static class ThemeFloatBuilder {

        private String lastKey;
        int resId;

        Context context;
        ArrayList<String> keys = new ArrayList();
        String prefix = "";
        String suffix = "";
        /**
         * Checked after the theme keys and before resId, by getFloat and getDimen.
         */
        Float fallbackFloat;

        private ThemeFloatBuilder(Context context) {
            this.context = context;
        }

        public static ThemeFloatBuilder of(Context context) {
            return new ThemeFloatBuilder(context);
        }

        public ThemeFloatBuilder withResId(int resId) {
            this.resId = resId;
            if (resId != 0) {
                // Uses the builder's context; a null context gives a null name.
                lastKey = resourceEntryName(context, this.resId);
                keys.add(lastKey);
            }
            return this;
        }

        public ThemeFloatBuilder withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public ThemeFloatBuilder withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        /**
         * The resource fallback uses getDimension, which returns pixels, while getDimen returns
         * dp. Returns null when nothing matches and resId is 0.
         */
        public Float getFloat() {
            Float value = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    value = resolveFloat(prefix + key + suffix, true);
                }
                if (value == null) {
                    value = resolveFloat(key, resId == 0);
                }
                if (value != null) {
                    break;
                }
            }
            if (value == null && fallbackFloat != null) {
                value = fallbackFloat;
            }
            if (value == null && resId != 0) {
                value = context.getResources().getDimension(resId);
            }
            return value;
        }

        /**
         * The prefixed key is read from intCache and the bare key from dimenCache, truncated
         * toward zero, so 12.7 gives 12. fallbackFloat is not used, and the resource fallback uses
         * getInteger.
         */
        public Integer getInt() {
            Integer value = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    value = resolveInt(prefix + key + suffix, true);
                }
                if (value == null) {
                    Float fV = resolveFloat(key, resId == 0);
                    value = fV == null ? null : (int) (float) fV;
                }
                if (value != null) {
                    break;
                }
            }
            if (value == null && resId != 0) {
                value = context.getResources().getInteger(resId);
            }
            return value;
        }

        /**
         * @return Float representing a DP
         */
        public Float getDimen() {
            Float value = null;
            for (String key : keys) {
                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    value = resolveFloat(prefix + key + suffix, true);
                }
                if (value == null) {
                    value = resolveFloat(key, resId == 0);
                }
                if (value != null) {
                    break;
                }
            }
            if (value == null && fallbackFloat != null) {
                value = fallbackFloat;
            }
            if (value == null && resId != 0) {
                value = AppUtil.pxToDp((float) context.getResources().getDimensionPixelSize(resId));
            }
            return value;
        }

        /**
         * Truncates toward zero, and throws NullPointerException when getFloat finds nothing.
         */
        public int getIntValue() {
            return getFloat().intValue();
        }
    }

}
