package com.selbero.azimov;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.core.settings.BitmapLoader;
import com.pritelor.core.settings.BooleanSettings;
import com.pritelor.core.settings.DoubleSettings;
import com.pritelor.core.settings.FloatSettings;
import com.pritelor.core.settings.IntegerSettings;
import com.pritelor.core.settings.LongSettings;
import com.pritelor.core.settings.Setting;
import com.pritelor.core.settings.StringSettings;
import com.pritelor.core.product.DebugSettings;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.KeyValueTable;
import com.selbero.azimov.model2.ResourceUtils;
import com.selbero.azimov.multievent.MultiEventModeManager;
import com.selbero.azimov.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The <b>Settings</b> class provides access to app setting values, resolved from a database,
 * the app resources and a cache.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Settings {

    /**
     * Initialize the settings class
     *
     * @param context
     */
    public static void initialize(Context context) {
        // init instance
        if (context == null) {
            // Fails early, so a missing context surfaces here and not later inside the stores.
            throw new NullPointerException("context == null");
        }

        //  initialise instance, without any database
        instance = new Settings(context);
    }

    /**
     * Checks if settings is initialized
     */
    private static void checkInitialized() {
        if (instance == null) {
            throw new NullPointerException("Settings instance is not initialized. "
                    + "Please initialize with Settings.initialize(context)");
        }
    }

    // Needs initialize() and an applied config first, since it dereferences instance.dbConfig.
    public static void reload() {
        instance.dbConfig.rebuildCache();
    }

    /**
     * Init the default configuration using a database
     */
    public static void initDefault(Context context) {
        // The table and column names are themselves settings, read through the stores as they
        // stand before this call replaces them.
        setConfig(new KeyValueTable(Database.getOpenDatabase().getDatabase(),
                Settings.getString("settings_db_table"),
                Settings.getString("settings_db_field_key"),
                Settings.getString("settings_db_field_value"),
                Settings.getString("settings_db_field_default")));
    }

    /**
     * Set the configuration
     *
     * @param config
     */
    public static void setConfig(KeyValueTable config) {
        checkInitialized();
        instance.applyConfig(config);
    }

    /**
     * Get a JSON object value
     *
     * @param key the key
     * @return the JSON object, empty if not found or not parsable
     */
    public static JSONObject getJSONObject(String key) {
        // Missing, empty and unparsable values all yield a new empty object. The raw string is
        // still cached, so a bad value is re-parsed and re-logged on every call.
        try {
            String jsonString = getString(key, null);
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            Logger.error("Settings", "getJSONObject", e);
        }

        return new JSONObject();
    }

    // Returns def for a missing, empty or unparsable value; def may be null.
    public static JSONObject getJSONObject(String key, JSONObject def) {
        try {
            String jsonString = getString(key, null);
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONObject(jsonString);
            }
        } catch (JSONException e) {
            Logger.error("Settings", "getJSONObject", e);
        }

        return def;
    }

    /**
     * Get a JSON array value
     *
     * @param key key the key
     * @return the JSON array
     */
    public static JSONArray getJSONArray(String key) {

        // Null default: a missing key gives an empty array, never null.
        return getJSONArray(key, (String) null);
    }

    /**
     * Get a JSON array value
     *
     * @param key key the key
     * @param def string value
     * @return the JSON array
     */
    public static JSONArray getJSONArray(String key, String def) {
        // def is a JSON string. It takes part in the cache key and is parsed itself when the key
        // is missing, so an invalid def also gives an empty array.
        try {
            String jsonString = getString(key, def);
            if (!TextUtils.isEmpty(jsonString)) {
                return new JSONArray(jsonString);
            }
        } catch (JSONException e) {
            Logger.error("Settings", "getJSONArray", e);
        }

        return new JSONArray();
    }

    /**
     * Gets the cache key
     *
     * @return the cache key
     */
    public static String cacheKey(String key, String def) {
        // The default is part of the key, so one setting read with different defaults gets
        // separate entries, e.g. ("theme", "dark") -> "SettingsKV_theme__dark"; a null default
        // gives "SettingsKV_theme__null".
        return "SettingsKV_" + key + "__" + def;
    }

    /**
     * Get a string value, if not found use null
     *
     * @param key the key
     * @return the string
     */
    public static String getString(String key) {
        return getString(key, null);
    }

    /**
     * Gets a string
     *
     * @param key the key
     * @param def the default resource id in the curret language
     * @return the string
     */
    public static String getString(String key, int def) {
        // The default is looked up in the current locale, and that text goes into the cache key,
        // so each language caches its own entry.
        return getString(key, Controller.getAppContext().getString(def));
    }

    /**
     * Gets a string
     *
     * @param key the key
     * @param def the default value
     * @return the string
     */
    public static String getString(String key, String def) {
        // A key found in CachePreferences is returned without asking the stores, so a newly
        // applied config only affects keys not cached yet.
        checkInitialized();

        String cacheKey = cacheKey(key, def);

        // try from cache preferences first
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            String cachedString = CachePreferences.getInstance().getStringValue(cacheKey, def);
            // log that we got the value from cache
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", cachedString, true));
            return cachedString;
        }

        // get the value without referring to cache preferences
        String value = instance.resolve(instance.getStringStore(), key, def);
        CachePreferences.getInstance().putStringValue(cacheKey, value);

        return value;
    }

    /**
     * Gets a string array from a string
     *
     * @param key key the key
     * @return the string
     */
    public static String[] getStringArray(String key, String[] def) {
        checkInitialized();

        // Unlike getString, this key has no default suffix, so every default for this setting
        // shares one entry.
        String cacheKey = "SettingsKV_" + key;

        // try from cache preferences first
        String value;
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            value = CachePreferences.getInstance().getStringValue(cacheKey, null);
            // log that we found the value in shared preferences
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", value, true));
        } else {
            // get the actual string
            value = instance.resolve(instance.getStringStore(), key, null);
            // we get in the value, we always write it to shared prefs
            CachePreferences.getInstance().putStringValue(cacheKey, value);
        }

        // if null, return the default value
        if (value != null) {
            // return the array
            return value.split(",");
        } else {
            return def;
        }
    }

    /**
     * Gets a boolean
     *
     * @param key the key
     * @param def the default value, should not be null, because it is auto-unboxed
     * @return boolean value
     */
    public static Boolean getBoolean(String key, Boolean def) {
        checkInitialized();

        // A null def is unboxed when reading the cache and would throw.
        String cacheKey = "SettingsKV_" + key + "__" + def;
        // try from cache preferences first
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            boolean booleanValue = CachePreferences.getInstance().getBooleanValue(cacheKey,
                    def);
            // log that we found the value in shared preferences
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", booleanValue, true));
            // return cached value
            return booleanValue;
        }

        // read from setting store
        Boolean value = instance.resolve(instance.getBooleanStore(), key, def);
        // Only non-null results are cached; a null result falls back to def and is resolved again
        // on the next call.
        if (value != null) {
            CachePreferences.getInstance().putBooleanValue(cacheKey, value);
            // parse
            return value;
        }

        // fallback to default
        return def;
    }

    /**
     * Gets an integer
     *
     * @param key the key
     * @param def the default int value
     * @return the integer
     */
    public static Integer getInteger(String key, int def) {
        checkInitialized();

        // This format equals getLong's and getString's, so the same setting and default read as
        // int, long or string share one cache entry, e.g. "SettingsKV_k__5".
        String cacheKey = "SettingsKV_" + key + "__" + def;

        // try from cache preferences first
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            def = CachePreferences.getInstance().getIntValue(cacheKey,
                    def);
            // log that we found the value in shared preferences
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", def, true));
        } else {
            // get the value from actual setting store
            Integer value = instance.resolve(instance.getIntegerStore(), key, def);
            // def doubles as the result; a null resolve leaves the caller's default uncached.
            if (value != null) {
                def = value;
                CachePreferences.getInstance().putIntValue(cacheKey, value);
            }
        }

        return def;
    }

    /**
     * Gets a double
     *
     * @param key the key
     * @param def the default double value, should not be null, because it is auto-unboxed
     * @return the double
     */
    public static Double getDouble(String key, Double def) {
        checkInitialized();

        // The default goes in via Double.toString, e.g. 1.0 -> "SettingsKV_k__1.0".
        String cacheKey = "SettingsKV_" + key + "__" + def;

        // try from cache preferences first
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            def = CachePreferences.getInstance().getDoubleValue(cacheKey,
                    def);
            // log that we found the value in shared preferences
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", def, true));
        } else {
            // get the value from actual setting store
            Double value = instance.resolve(instance.getDoubleStore(), key, def);
            if (value != null) {
                def = value;
                CachePreferences.getInstance().putDoubleValue(cacheKey, value);
            }
        }

        return def;
    }

    /**
     * Gets a float
     *
     * @param key the key
     * @param def the default float value, should not be null, because it is auto-unboxed
     * @return the float
     */
    public static Float getFloat(String key, Float def) {
        checkInitialized();

        String cacheKey = "SettingsKV_" + key + "__" + def;
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            def = CachePreferences.getInstance().getFloatValue(cacheKey, def);
            // log that we found the value in shared preferences
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", def, true));
        } else {
            // get the value from actual setting store
            Float value = instance.resolve(instance.getFloatStore(), key, def);
            if (value != null) {
                def = value;
                CachePreferences.getInstance().putFloatValue(cacheKey, value);
            }
        }

        return def;
    }

    /**
     * Gets a the scaled bitmap
     *
     * @param key the key
     * @param def the default int value
     * @return the bitmap
     */
    public static Bitmap getBitmap(String key, int def, int maxSize) {
        checkInitialized();

        // Bitmaps are never cached in CachePreferences; each call loads and scales again.
        return instance.getBitmapStore().loadScaled(key, def, maxSize);
    }

    /**
     * Get a string value and split it
     *
     * @param key       the key
     * @param separator split string
     * @return the string
     */
    public static String[] getSplitStrings(String key, String separator) {
        // Checked before the init check, so an empty separator returns null even when
        // uninitialized.
        if (TextUtils.isEmpty(separator)) {
            return null;
        }

        checkInitialized();
        // Not cached. With "" as default, a missing key returns null, not an empty array.
        String res = instance.resolve(instance.getStringStore(), key, "");

        if (TextUtils.isEmpty(res)) {
            return null;
        }

        // The separator is a regular expression, so "|" or "." need escaping.
        return res.split(separator);
    }

    /**
     * Gets a long
     *
     * @param key the key
     * @param def the default long value
     * @return the long
     */
    public static long getLong(String key, long def) {
        checkInitialized();

        long theReturn;
        String cacheKey = "SettingsKV_" + key + "__" + def;

        // try from cache preferences first
        if (CachePreferences.getInstance().containsKey(cacheKey)) {
            theReturn = CachePreferences.getInstance().getLongValue(cacheKey, def);
            // log that we found the value in shared preferences
            logValue(Log.VERBOSE, new Setting.Result<>(key, "cache", theReturn, true));
        } else {
            // get the value from actual setting store
            Long value = instance.resolve(instance.getLongStore(), key, def);
            if (value != null) {
                theReturn = value;
                CachePreferences.getInstance().putLongValue(cacheKey, value);
            } else {
                theReturn = def;
            }
        }

        return theReturn;
    }

    /**
     * Indicates whether or not the settings is initialized
     *
     * @return true if initialized, false otherwise
     */
    public static boolean isInitialized() {
        return instance != null
                && instance.dbConfig != null
                && instance.fallbackConfig != null;
    }

    /**
     * This is to ensure that the settings have been initialized, reloading the cache otherwise
     */
    public static void ensureReady() {
        // initDefault needs the database open; reload needs a config already applied.
        if (!Settings.isInitialized()) {
            Settings.initDefault(Controller.getAppContext());
        } else {
            Settings.reload();
        }
    }

    /**
     * Indicates if this is to run against live API or not
     *
     * @return the inverse of the {@code is_live_api} boolean resource
     */
    public static boolean isLiveApi() {
        Context c = Controller.getAppContext();
        // -1 means not read yet. Only a stored 1 returns early; a stored 0 reads the resource
        // again.
        if (liveApiState > 0) {
            return liveApiState == 1;
        }

        int ident = ResourceUtils.getIdentifier("bool", "is_live_api");
        // Inverted: a true is_live_api resource means not live.
        boolean value = !c.getResources().getBoolean(ident);
        liveApiState = value ? 1 : 0;
        return value;
    }

    /**
     * The cache state for determining if this is a live API or not
     */
    private static int liveApiState = -1;

    /**
     * The settings sections
     */
    public final static String[] sections
            = new String[]{"info_auth", "config", "info"};
    /**
     * The db configuration
     */
    private KeyValueTable dbConfig;
    /**
     * The fallback configuration
     */
    private KeyValueTable fallbackConfig;
    /**
     * The float store
     */
    private FloatSettings floatStore;
    /**
     * The integer store
     */
    private IntegerSettings integerStore;
    /**
     * The long store
     */
    private LongSettings longStore;
    /**
     * The double store
     */
    private DoubleSettings doubleStore;
    /**
     * The boolean store
     */
    private BooleanSettings booleanStore;
    /**
     * The string store
     */
    private StringSettings stringStore;
    /**
     * The bitmap store
     */
    private BitmapLoader bitmapStore;
    /**
     * The application context
     */
    private final Context context;

    /**
     * The singleton instance for settings
     */
    private static Settings instance;

    /**
     * Instantiates a settings object
     *
     * @param context the app context
     */
    private Settings(Context context) {
        this.context = context;

        // prebuild store
        rebuildStores(dbConfig);
    }

    /**
     * Assign the settings configuration
     *
     * @param config the config
     */
    public void applyConfig(KeyValueTable config) {
        // Stores are rebuilt but CachePreferences is not cleared; values cached earlier still win.
        this.dbConfig = config;
        // rebuild all stores
        rebuildStores(this.dbConfig);
    }

    /**
     * Rebuild all the settings stores
     *
     * @param config the config
     */
    private void rebuildStores(KeyValueTable config) {
        // init stores
        floatStore = new FloatSettings(context, config);
        // All stores share one config; each one is replaced here, so callers must not keep old
        // store references.
        integerStore = new IntegerSettings(context, config);
        longStore = new LongSettings(context, config);
        doubleStore = new DoubleSettings(context, config);
        booleanStore = new BooleanSettings(context, config);
        stringStore = new StringSettings(context, config);
        bitmapStore = new BitmapLoader(context, config);
    }

    /**
     * Get the float setting
     *
     * @return the float setting
     */
    private Setting<Float> getFloatStore() {
        return floatStore;
    }

    /**
     * Get the double store
     *
     * @return the double store
     */
    private Setting<Double> getDoubleStore() {
        return doubleStore;
    }

    /**
     * Get the integer store
     *
     * @return the integer store
     */
    private Setting<Integer> getIntegerStore() {
        return integerStore;
    }

    /**
     * Get the string store
     *
     * @return the string store
     */
    private Setting<String> getStringStore() {
        return stringStore;
    }

    /**
     * Get the boolean store
     *
     * @return the boolean store
     */
    private Setting<Boolean> getBooleanStore() {
        return booleanStore;
    }

    /**
     * Get the long store
     *
     * @return the long store
     */
    private Setting<Long> getLongStore() {
        return longStore;
    }

    /**
     * Get the bitmap store
     *
     * @return the bitmap store
     */
    private BitmapLoader getBitmapStore() {
        return bitmapStore;
    }

    /**
     * Resolves a specific setting from all configs
     *
     * @param setting      the setting type
     * @param key          the setting key
     * @param defaultValue the default value
     * @param <T>          the the value type
     * @return the resource value
     */
    private <T> T resolve(Setting<T> setting, String key, T defaultValue) {
        // In multi-event mode both resource lookups are skipped and only the database and the
        // default apply.
        boolean skipResStrings = MultiEventModeManager.isMultiEventMode();

        // first try from the actual from the database
        Setting.Result<T> result = setting.getFromDatabase("ANDROID_" + key, null);

        // skip resource strings, when we're in multi-event mode
        if (!skipResStrings) {
            // try from from the android resources
            if (!result.getFound()) {
                result = setting.getFromResource("ANDROID_" + key, defaultValue);
            }
            // try from the from the android resources without prefix
            if (!result.getFound()) {
                result = setting.getFromResource(key, defaultValue);
            }
        }

        // try from the actual from the database
        if (!result.getFound()) {
            result = setting.getFromDatabase(key, defaultValue);
        }

        // use default value, if not found until now
        if (!result.getFound()) {
            // Marked not found with source "default" so the log shows nothing matched.
            result = new Setting.Result<>(key, "default", defaultValue, false);
        }

        // log setting value
        logValue(Log.INFO, result);
        // return final found value
        return result.getValue();

    }


    /**
     * Logs the value for debug purpose
     *
     * @param level  the lvl
     * @param result the result to log
     * @param <T>    the type
     */
    private static <T> void logValue(int level, Setting.Result<T> result) {
        // Logs only with debug enabled. Line breaks and tabs become spaces to keep one log line,
        // and levels other than INFO, DEBUG and VERBOSE are dropped.
        if (DebugSettings.getInstance().isDebugEnabled()) {
            String toLog = result.getKey()
                    + ", (" + result.getSource() + "): " + result.getValue();
            toLog = toLog.replaceAll("[\n\r\t]", " ");

            switch (level) {
                case Log.INFO:
                    Log.i("Settings", toLog);
                    break;
                case Log.DEBUG:
                    Log.d("Settings", toLog);
                    break;
                case Log.VERBOSE:
                    Log.v("Settings", toLog);
                    break;
            }

        }
    }

}
