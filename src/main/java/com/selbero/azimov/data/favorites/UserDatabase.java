package com.selbero.azimov.data.favorites;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.crypto.EventPreferencesManager;
import com.pritelor.core.product.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model2.CachePreferences;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.UUID;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

/**
 * Access to the encrypted user data DB
 *
 */

public final class UserDatabase {

    /**
     * Built lazily by getInstance and cleared by reset, so the next getInstance builds a new one.
     */
    private static UserDatabase instance;

    private static final String DB_PASS_PREFERENCE_KEY = "com.selbero.azimov.model.userData.UserData.PREF_DB_PASS_NEW";

    // legacy keys
    private static final String DB_ENC_PREFERENCE_KEY = "com.selbero.azimov.model.userData.UserData.PREF_DB_ENC_NEW";
    /**
     * Legacy salt and IV preference keys. Only getLegacyKey reads them, and they are removed once
     * migration succeeds.
     */
    private static final String DB_ENC_PREFERENCE_KEY_SALT = "vinegar";
    private static final String DB_ENC_PREFERENCE_KEY_IV = "dijon";

    // We'll only use legacy keys to decrypt/migrate existing DBs
    private static final String SQUIDCARD_IV_LABEL = ":sorry";

    /*
        The password for our sqlcipher DB
     */
    private static volatile String cachedPassword = null;
    /**
     * Serialises loading or generating the password so that concurrent callers cannot create two
     * different ones.
     */
    private static final Object lock = new Object();

    /*
        For SqlCipher
     */
    private UserDataOpenHelper database;

    private final PreferenceStore preferences;

    /**
     * Single object access only
     */
    private UserDatabase() {

        // this needs to happen before we use DBs
        SQLiteDatabase.loadLibs(Controller.getContext());

        // The current password lives in this PreferenceStore. The legacy encrypted values live in
        // GlobalPreferences.
        EventPreferencesManager eventPreferencesManager = Product.getInstance().getComponent(EventPreferencesManager.class);
        preferences = eventPreferencesManager.getGlobalPreferences();
    }

    public static synchronized UserDatabase getInstance() {

        // Synchronized so only one instance, and one open helper, is created. init closes any
        // previous helper first.
        if(instance == null) {
            instance = new UserDatabase();
            instance.init();
        }

        return instance;
    }

    public void withDatabase(TableDefinition fn) {
        // Recreates the helper if it is missing before running the action.
        if (database == null)
            database = new UserDataOpenHelper("user_data_crypt.db");

        database.run(getWritableDatabase(), fn);
    }

    /**
     * Check whether a table exists, if not code should create it.
     * The result is cached in the cache preferences.
     */
    public static boolean tableExists(SQLiteDatabase db, String tableName) {

        // The result is cached per table name, including a false result. A table created later
        // keeps reporting false until this cache entry is removed.
        final String preferenceName = "tableExists_" + tableName;
        final CachePreferences cachePreferences = CachePreferences.getInstance();
        boolean retVal = false;
        if(!cachePreferences.containsKey(preferenceName)) {

            String query = "SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?";

            Cursor cursor = db.rawQuery(query, new String[]{tableName});
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    retVal = true;
                }
                cursor.close();
            }
            cachePreferences.putBooleanValue(preferenceName, retVal);
        }
        else {
            retVal = cachePreferences.getBooleanValue(preferenceName, false);
        }
        return retVal;
    }

    /**
     * Test if column exists
     * @param database
     * @param table
     * @param column
     * @return
     */
    public static boolean columnExists(SQLiteDatabase database, String table, String column) {
        boolean found = false;

        // Only tests that the column can be selected. Any exception, such as an unknown table or
        // column, is swallowed and yields false.
        String selectSql = "SELECT "+column+" FROM "+table+" LIMIT 0,1";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectSql, null);
            if(cursor != null) {
                found = true;
                cursor.close();
            }
        } catch(Throwable ex) {
        }

        return found;
    }

    /**
     * Execute SQL
     * @param database
     * @param sql
     */
    public static void executeSql(SQLiteDatabase database, String sql) {

        // SQL errors are logged and swallowed, so callers cannot tell whether the statement ran.
        try {
            database.execSQL(sql);
        }
        catch(SQLException sqx) {
            Logger.error("UserData", "updateDB: " + sqx.getMessage());
        }
    }

    private void init() {
        close();
        database = new UserDataOpenHelper("user_data_crypt.db");
    }

    /**
     * Deletes the database file and forgets its password
     */
    public void reset() {

        // The stored password is removed before the file is deleted, and the cached one is cleared
        // afterwards. Together these make the next getPassword generate a new password for the new
        // file.
        File file = Controller.getContext().getDatabasePath("user_data_crypt.db");
        // attempt to delete file
        if (file != null){

            // remove the stored password so a new one is generated
            preferences.remove(DB_PASS_PREFERENCE_KEY);

            file.delete();
        }
        close();
        instance = null;
        cachedPassword = null;
    }

    private void close() {
        if(database != null){
            database.close();
        }
    }

    /**
     * Gets a writable version of this DB
     * @return
     */
    public synchronized SQLiteDatabase getWritableDatabase() {
        // make sure the password is loaded
        getPassword(Controller.getContext());
        // If opening fails, the file is deleted and recreated under a new password, and all
        // existing user data is lost. A second failure propagates to the caller.
        try {
            return database.getWritableDatabase(cachedPassword);
        } catch (SQLiteException ex) {

            // the DB can't be opened, so destroy and reset it
            reset();

            // keep this object as the singleton so no second helper is built
            synchronized (UserDatabase.class) {
                instance = this;
            }

            // load a new db password
            getPassword(Controller.getContext());

            //re-initialize - as now reset
            init();

            // attempt again
            return database.getWritableDatabase(cachedPassword);
        }
    }

    /**
     * Generated/retrieves a password from App Settings preferences
     * @param context
     * @return
     */
    public static String getPassword(Context context) {

        synchronized(lock) {

            // The volatile field is read once into a local, so the check and the return use the
            // same value.
            String localPassword = cachedPassword;
            if(AppUtil.isNotEmpty(localPassword))
                return localPassword;

            final PreferenceStore preferences = UserDatabase.getInstance().preferences;
            String dbPass = preferences.getString(DB_PASS_PREFERENCE_KEY, (String) null);

            // Lookup order: current key, then legacy migration, then a new random UUID. The new
            // UUID is persisted before it is cached.
            if (TextUtils.isEmpty(dbPass)) {
                dbPass = migrateLegacyPassword(preferences);
            }

            if (TextUtils.isEmpty(dbPass)) {

                dbPass = UUID.randomUUID().toString();
                preferences.put(DB_PASS_PREFERENCE_KEY, dbPass);
            }

            cachedPassword = dbPass;
            return dbPass;
        }
    }

    /**
     * Favorite state of a record
     * @param context
     * @param entityjson_type
     * @param parentSerial
     * @return -1 for an unknown type
     */
    public static int getFavoriteState(Context context, String entityjson_type, long parentSerial) {

        int rsp;
        // A null type throws NullPointerException from the string switch.
        switch (entityjson_type) {

            case "event":
                rsp = EventFavoriteStore.getActiveState(parentSerial);
                break;

            case "event_type":
                rsp = FavoritesIndex.getActiveState(parentSerial);
                break;

            case "venue":
                rsp = FavoriteVenues.getActive(parentSerial);
                break;

            case "attendee":
                rsp = AttendeeFavoriteStore.getActive(parentSerial);
                break;

            default:
                rsp = -1;
                break;
        }

         return rsp;
    }

    /**
     * Joins the values in a database table
     * @param tableName
     * @param valueColumn
     * @param pidColumn
     * @param activeColumn
     * @return
     */
    protected static String queryJoinedValues(String tableName, String valueColumn, String pidColumn, String activeColumn) {

        SQLiteDatabase db = UserDatabase.getInstance().getWritableDatabase();

        // Only rows for the current pid with an active value of 1 or more are included.
        Cursor cursor = db.query(tableName, new String[]{valueColumn}, pidColumn + " = ? AND " + activeColumn + " >= 1", new String[]{StorageUtils.getPid()},
                null, null, null);

        String rsp = UserDatabase.joinFirstColumn(cursor);

        cursor.close();

        return rsp;
    }

    /**
     * Joins the values in a database table, while excluding some values
     * @param tableName
     * @param valueColumn
     * @param pidColumn
     * @param activeColumn
     * @return
     */
    protected static String queryValuesExcluding(String tableName, String valueColumn, String pidColumn, String activeColumn, String exclude) {

        SQLiteDatabase db = UserDatabase.getInstance().getWritableDatabase();

        // exclude is bound as one value, so exactly one value is excluded. For example, "1,2" is
        // compared as the single string "1,2", not as two values.
        Cursor cursor = db.query(tableName, new String[]{valueColumn}, pidColumn + " = ? AND " + activeColumn + " >= 1 and "+valueColumn+" NOT IN ( ? )", new String[]{StorageUtils.getPid(), exclude},
                null, null, null);

        String rsp = UserDatabase.joinFirstColumn(cursor);

        cursor.close();

        return rsp;
    }

    /**
     * Joins the first column of the result set
     * @param cursor
     * @return
     */
    public static String joinFirstColumn(Cursor cursor) {

        // Rows "a", "b", "c" give "a,b,c", and no rows give "". The cursor is not closed here.
        StringBuilder rsp = new StringBuilder();
        while (cursor.moveToNext()) {
            if (rsp.length() > 0)
                rsp.append(",");
            rsp.append(cursor.getString(0));
        }
        return rsp.toString();
    }

    /**
     * Migrate old password storage into new storage
     * @param preferences
     * @return
     */
    private static String migrateLegacyPassword(PreferenceStore preferences) {
        final GlobalPreferences globalPreferences = GlobalPreferences.getInstance();

        String dbPass = null;
        // Returns null when there is no legacy value or decryption fails or yields nothing.
        // getPassword then generates a new password.
        String oldDbPass = globalPreferences.getStringValue(DB_ENC_PREFERENCE_KEY, (String) null);
        if (AppUtil.isNotEmpty(oldDbPass)) {
            try {

                com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys key = getLegacyKey();
                if (key == null)
                    return null;

                // get plain text
                dbPass = com.tozny.crypto.android.AesCbcWithIntegrity.decryptString(new com.tozny.crypto.android.AesCbcWithIntegrity.CipherTextIvMac(oldDbPass), key);

                if (AppUtil.isNotEmpty(dbPass)) {

                    // migrate plain-text to preferences
                    preferences.put(DB_PASS_PREFERENCE_KEY, dbPass);
                    // Legacy entries are removed only after the plain value has been stored under
                    // the new key.
                    globalPreferences.removeKey(DB_ENC_PREFERENCE_KEY);

                    // end legacy storage
                    globalPreferences.removeKey(DB_ENC_PREFERENCE_KEY_SALT);
                    globalPreferences.removeKey(DB_ENC_PREFERENCE_KEY_IV);
                }
            } catch (UnsupportedEncodingException uee) {
                Logger.error("UserData", "updateDB: " + uee.getMessage());
            } catch (GeneralSecurityException gse) {
                Logger.error("UserData", "updateDB: " + gse.getMessage());
            }
        }
        return dbPass;
    }

    /**
     * Legacy key built from the stored salt and IV values
     * @deprecated
     * @return
     */
    @Deprecated
    private static com.tozny.crypto.android.AesCbcWithIntegrity.SecretKeys getLegacyKey() {

        final GlobalPreferences globalPreferences = GlobalPreferences.getInstance();
        String saltString = globalPreferences.getStringValue(DB_ENC_PREFERENCE_KEY_SALT, (String) null);
        String ivString = globalPreferences.getStringValue(DB_ENC_PREFERENCE_KEY_IV, (String) null);

        // Returns null when either the salt or the IV is missing, or when building the key throws.
        if (saltString != null && ivString != null) {
            try {
                return com.tozny.crypto.android.AesCbcWithIntegrity.generateKeyFromPassword(saltString + SQUIDCARD_IV_LABEL, ivString);
            } catch (Exception e) {
                Logger.error("UserData", e.getMessage());
            }
        }

        return null;
    }
}
