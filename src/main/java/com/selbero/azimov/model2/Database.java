package com.selbero.azimov.model2;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;

import com.pritelor.config.AppSettings;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.model2.reporting.WarningReporter;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.t.NextDatabaseHolder;
import com.selbero.azimov.schedule.ScheduleSync;
import com.selbero.azimov.schedule.warnings.DownloadWarning;
import com.selbero.azimov.services.ApiClient;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.CursorUtils;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.selbero.azimov.util.StreamUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class Database {

    private static final String LOG_TAG = "com.selbero.azimov.model.Database";

    private static final Lock lock = new ReentrantLock();

    private static final Set<DatabaseListener> listeners = Collections
            .synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    private static boolean downloading;

    private static final NextDatabaseHolder nextDatabaseHolder = new NextDatabaseHolder();

    private static volatile DbHelper database = new DbHelper();

    private static String versionKey() {
        return "pref_version_number" + StorageUtils.getPid();
    }

    private static String dbPathKey() {
        return "db_path_key" + StorageUtils.getPid();
    }

    private static String languageKey() {
        return "db_language_key" + StorageUtils.getPid();
    }

    public static synchronized boolean isDownloading() {
        return downloading;
    }

    public static synchronized void setDownloading() {
        Logger.debug(LOG_TAG, "DATABASE ::  set status downloading");
        downloading = true;
    }

    public static synchronized void clearDownloading() {
        Logger.debug(LOG_TAG, "DATABASE ::  remove status downloading");
        downloading = false;
    }

    public static DbHelper getOpenDatabase() {

        DbHelper dbRef = database;

        boolean databaseOk = true;

        if (dbRef == null) {
            databaseOk = false;
            Logger.info(LOG_TAG, "DB=null");
        } else {

            SQLiteDatabase sqldbRef = dbRef.getDatabase();
            if (sqldbRef == null) {
                databaseOk = false;
                Logger.info(LOG_TAG, "DB.getSQLiteDatabase()=null");
            } else if (!sqldbRef.isOpen()) {
                databaseOk = false;
                Logger.info(LOG_TAG, "DB.getSQLiteDatabase() is closed");
            }
        }

        if (!databaseOk) {
            Logger.info(LOG_TAG, "DB not ready, opening...");
            boolean opened = openDB();
            Logger.info(LOG_TAG, "DB open=" + opened);

            if (!opened) {
                Logger.info(LOG_TAG, "DB failed to open");
                database = null;
            }

            dbRef = database;
        }

        return dbRef;
    }

    public static boolean isDatabaseEmpty() {

        try {
            return getDbVersion() <= 0;
        } catch (final Exception e) {
        }

        return false;
    }

    public static DatabaseVersion newVersionCandidate() {

        final int version = nextVersion();

        final File file = new File(getDatabaseDir(Controller.getAppContext()) + getDatabaseFileName()
                + "_" + version);

        // Wrap and return all together
        return new DatabaseVersion(version, file);
    }

    public static File getVersionFile() {
        final int version = currentVersion();
        return new File(getDatabaseDir(Controller.getAppContext()) + getDatabaseFileName()
                + "_" + version);
    }

    /**
     * Next Database version
     *
     * @return int
     */
    private static synchronized int nextVersion() {
        return GlobalPreferences.getInstance().getIntValue(versionKey(), 0) + 1;
    }

    /**
     * Current Database version
     *
     * @return int
     */
    private static synchronized int currentVersion() {
        return GlobalPreferences.getInstance().getIntValue(versionKey(), 0);
    }

    /**
     * Set Database version
     *
     * @param version The database version to set
     */
    private static synchronized void setVersion(final int version) {
        GlobalPreferences.getInstance().putIntValue(versionKey(), version);
    }

    /**
     * Preferred Database language
     *
     * @return the language as string
     */
    private static synchronized String getLanguage() {
        return GlobalPreferences.getInstance().getStringValue(languageKey(), Locale.getDefault().getLanguage());
    }

    /**
     * Preferred Database language
     *
     * @param language The language as string
     */
    private static synchronized void setLanguage(final String language) {
        GlobalPreferences.getInstance().putStringValue(languageKey(), language);
    }

    /**
     * Delete all versions of the database older than the one before the current one
     */
    public static void deleteOldVersions() {
        deleteVersionsBelow(currentVersion() - 1);
    }

    /**
     * Delete all versions of the database that are below, but not equal to, the
     * given version.
     */
    private static void deleteVersionsBelow(final int version) {
        deleteMatchingFiles(version, StorageUtils.getPid()
                + ".sqlite", Pattern.compile(StorageUtils.getPid() + "\\.sqlite_(\\d+).*"));
    }

    public static void deleteMatchingFiles(final int version, final String filterPrefix, final Pattern versionPattern) {

        deleteMatchingFiles(version, filterPrefix, versionPattern, null);
    }

    public static void deleteMatchingFiles(final int version, final String filterPrefix, final Pattern versionPattern, final PreferenceStore preferenceStore) {

        final File[] filteredFiles = new File(getDatabaseDir(Controller.getAppContext())).listFiles(file ->
                matchesOlderVersion(filterPrefix, versionPattern, version, file));

        // Files?
        if (filteredFiles != null) {

            // Delete all filtered files
            for (final File file : filteredFiles) {

                final String path = file.getPath();
                boolean result = new File(path).delete();

                if (result && preferenceStore != null) {
                    preferenceStore.remove(Hashing.hash(path));
                    preferenceStore.remove(path);
                }

                Logger.debug(LOG_TAG, path + " is deleted? " + result);
            }
        }
    }

    private static boolean matchesOlderVersion(String filterPrefix, Pattern versionPattern, int version, File file) {
        String fileName = file.getName();
        if (fileName.startsWith(filterPrefix)) {
            Matcher versionMatcher = versionPattern.matcher(fileName);
            String currentVersionAsString = "";
            if (versionMatcher.find()) {
                currentVersionAsString = versionMatcher.group(1);
            }
            int currentVersionAsInt = Integer.MAX_VALUE;
            try {
                currentVersionAsInt = Integer.parseInt(currentVersionAsString);
            } catch (NumberFormatException nfe) {}

            // Remove all old versions except the newest (version)
            return currentVersionAsInt < version;
        }
        return false;
    }

    private static DatabaseUpdateCallback createUpdateConnector(final boolean forceCheck) {
        // Only use this if the endpoint is explicitly enabled, otherwise default to new behavior
        if (Controller.getAppContext().getResources().getBoolean(R.bool.CONFIG_legacy_database_endpoint_enable)) {
            return createLegacyConnector();
        }
        return createSqlUpdateHandler(forceCheck);
    }

    private static void runUpdateAsync(boolean forceCheck, boolean ok, String result, boolean cached) {
        TaskExecutor.getDefault().execute(() -> applyUpdate(result, ok, forceCheck));
    }

    private static DatabaseUpdateCallback createSqlUpdateHandler(final boolean forceCheck) {
        return (ok, result, cached) -> runUpdateAsync(forceCheck, ok, result, cached);
    }

    private static void applyUpdate(String result, boolean ok, boolean forceCheck) {
        JSONObject resultJson = null;
        Context app = Controller.getAppContext();
        try {
            resultJson = new JSONObject(result);
        } catch (JSONException e) {
            Logger.debug(LOG_TAG, "DATABASE :: " + e.getMessage());
        }

        final int defaultErrorCode = 0;
        int errorCode = (resultJson != null) ? resultJson.optInt("error_code") : defaultErrorCode;

        if (ok && resultJson != null) {
            try {
                String type = resultJson.optString("type", "");
                String content = resultJson.getString("content");
                if (!forceCheck) {
                    switch (type) {
                        case "sqlite":
                            downloadOrUpdate(content);
                            break;
                        case "changelist":
                            startScheduleDownload(content);
                            break;
                        default:
                            clearDownloading();
                    }
                } else {
                    downloadOrUpdate(content);
                }

            } catch (JSONException e) {
                Logger.debug(LOG_TAG, "DATABASE :: " + e.getMessage());
                clearDownloading();
            }
        } else {
            if (4016 == errorCode) {
                notifyAuthError();
            } else {
                // Failed to obtain information
                notifyErrors(app.getString(R.string.error_database_unknown));
            }

            clearDownloading();
        }
    }

    private static void runLegacyUpdate(boolean ok, String result, boolean cached) {
        if (!ok || result == null) {
            notifyErrors(Controller.getAppContext().getString(R.string.error_database_unknown));
            clearDownloading();
            return;
        }
        TaskExecutor.getDefault().execute(() -> applyScheduleUpdate(result));
    }

    @Deprecated
    private static DatabaseUpdateCallback createLegacyConnector() {
        // Handle result when update request is complete
        return (ok, result, cached) -> runLegacyUpdate(ok, result, cached);
    }

    private static void applyScheduleUpdate(String result){
        try {
            switch (result) {
                case "FULL DOWNLOAD": {
                    Logger.debug(LOG_TAG, "Schedule update requires full database download");
                    Resources r = Controller.getAppContext().getResources();
                    String path = r.getString(R.string.API_legacy_database_path);
                    // Use legacy database path
                    path = path.replace("{:pid:}", StorageUtils.getPid());
                    String url = Uri.parse(ApiEndpoint.getBaseUrl()).buildUpon().path(path).build().toString();
                    downloadOrUpdate(url);
                    break;
                }
                case "DO NOTHING":
                    Logger.debug(LOG_TAG, "No schedule update");
                    clearDownloading();
                    break;
                default:
                    Logger.debug(LOG_TAG, "Incremental schedule update...");
                    applyIncrementalUpdate(result);
                    break;
            }
        } catch (Throwable t) {
            Logger.error("com.selbero.azimov.model.Database.checkForUpdate()", t.toString());

            clearDownloading();
        }
    }

    /**
     * Check if you need to delete the schedule dir
     *
     * @param c The Context
     */
    public static void checkLanguage(final Context c) {

        // Language change
        if (!Locale.getDefault().getLanguage().equals(getLanguage())) {

            // Delete the schedule dir
            deleteDatabaseDir(c);

            GlobalPreferences.getInstance().removeKey("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            CachePreferences.getInstance().clearAll();
            Preferences.reset();

            StorageUtils.flushFileUrls();
        }

        nextDatabaseHolder.set(null);
    }

    /**
     * Delete the database folder
     *
     * @param context The Context used to delete the folder
     */
    public static void deleteDatabaseDir(final Context context) {

        // Check and delete db folder
        final File db = new File(getDatabaseDir(context));
        if (db.exists()) {
            FileUtils.deleteRecursive(db);
        }
    }

    public static String getDatabaseDir(final Context c) {
        return StorageUtils.getStorageDir(c) + File.separator + "databases" + File.separator;
    }

    public static String getDatabaseFileName() {
        return StorageUtils.getPid() + ".sqlite";
    }

    private static String getDatabasePath(final Context context) {
        return getDatabaseDir(context) + getDatabaseFileName();
    }

    private static File getDatabaseFile(final Context context) {
        return new File(getDatabasePath(context));
    }

    /**
     * Get preferred Database file path
     */
    public static File getPreferredFile() {
        return new File(GlobalPreferences.getInstance().getStringValue(dbPathKey(), ""));
    }

    /**
     * Set preferred Database file
     */
    private static void setPreferredPath(final String path) {
        GlobalPreferences.getInstance().putStringValue(dbPathKey(), path);
    }

    /**
     * Gets the db version, or 0 if the database can't be read.
     *
     * @return db version
     */
    public static int getDbVersion() {
        int version = 0;
        DbHelper db = getOpenDatabase();

        if (db != null) {
            try {
                final String sql = "SELECT db_version FROM info WHERE serial = 1";
                final Cursor c = db.rawQuery(sql);
                try {
                    if (c != null && c.moveToFirst()) {
                        version = c.getInt(0);
                    }
                } finally {
                    CursorUtils.closeQuietly(c);
                }
            } catch (Exception e) {
                // The database may not be readable; log instead of crashing
                Logger.error(LOG_TAG, "Database error", e);
            }
        }
        return version;
    }

    /**
     * Prepare the db
     *
     * @param context The context
     */
    public static boolean prepareDatabase(final Context context) {

        // Ok?
        boolean result = false;

        // Cleanup any invalid preferred db, before
        // anything else is done
        File preferred = getPreferredFile();
        if (isValidFile(preferred)) {
            // First, check the preferred database, if
            // it exists and is valid we're good to go.
            result = true;
        } else if (preferred.exists()) {
            preferred.delete();
        }

        // Compute the file based on the current version
        File newCandidate = getVersionFile();

        if (newCandidate.equals(preferred)) {
            // Skip this candidate, already checked above
        } else if (isValidFile(newCandidate)) {
            result = true;
            nextDatabaseHolder.set(newCandidate);
        } else if (newCandidate.exists()) {
            // Delete invalid file
            newCandidate.delete();
        }

        // If result is invalid, then we may try to get
        // an asset db instead.
        if (!result) {
            // And all locking needed
            if (lock.tryLock()) {
                try {

                    // Ensure we have any bundled databases copied...
                    copyAssetDatabases(context);

                    final File oldFile = getDatabaseFile(context);
                    final DatabaseVersion version = newVersionCandidate();
                    final File assetFile = version.file;

                    if (oldFile.renameTo(assetFile) && assetFile.exists()) {
                        Logger.info(LOG_TAG, "Database exists: " + assetFile);
                        // Valid or not?
                        if ((result = isValidDatabase(assetFile))) {
                            nextDatabaseHolder.set(assetFile);

                            version.saveAsCurrentVersion();
                        } else {
                            assetFile.delete(); // Remove invalid file
                        }
                        Logger.info(LOG_TAG, result ? "Existing database is valid." : "Existing database is invalid.");
                    } else {
                        Logger.info(LOG_TAG, "No database found at " + assetFile);
                    }
                } finally {
                    lock.unlock();
                }
            }
        }

        // Return ok flag
        return result;
    }

    private static boolean isValidFile(File file) {
        return file.exists() && isValidDatabase(file);
    }

    /**
     * Copies bundled database to the right location
     *
     * @param context context to be used
     */
    private static void copyAssetDatabases(final Context context) {

        // Get the asset manager from the context
        final AssetManager assetManager = context.getAssets();

        // Compute the dbDir location
        final String dbDir = getDatabaseDir(context);
        final File dbDirFile = new File(dbDir);
        if (!dbDirFile.exists()) {
            // Try to create folder
            if (!dbDirFile.mkdirs()) {
                Logger.info(LOG_TAG, "copyAssetsDatabases: Create folder failed: " + dbDirFile);
                return;
            }
        }


        try {
            // Now from reading the list of assets in the db sub folder
            final String[] folderList = assetManager.list("databases");
            for (String folderItem : folderList) {

                // Ok, copy the asset now
                final File file = new File(dbDir + folderItem);
                FileUtils.copy(assetManager.open("databases/" + folderItem), file);
            }
        } catch (IOException e) {
            // Log it but does not cause any error
            Logger.debug(LOG_TAG + ".copyAssetsDatabases()",
                    "Failed to copy assets DB");
        }
    }

    /**
     * Opens the next or preferred database and, once it is open, runs on the main thread the
     * start-up work that needs it: the settings table is applied, the product is set up the first
     * time (once per loaded product), and DbInitEvent is posted.
     *
     * @return true if the database was opened
     */
    public static boolean tryOpen(Context context) {
        boolean opened = applyNextDatabase(context);
        if (opened) {
            AppUtil.runOnMainThread(() -> {
                com.selbero.azimov.Settings.ensureReady();
                com.pritelor.core.product.Product product = com.pritelor.core.product.Product.getInstance();
                if (setUpProduct != product) {
                    setUpProduct = product;
                    product.setUp();
                }
                com.selbero.azimov.model2.logging.Logger.post(new com.selbero.azimov.schedule2.DbInitEvent());
            });
        }
        return opened;
    }

    /** The product that tryOpen has set up; a product loaded anew (a new Application) is set up again. */
    private static com.pritelor.core.product.Product setUpProduct;

    public static boolean applyNextDatabase(Context context) {
        lock.lock();

        boolean result = false;
        try {
            File newDatabaseFile = nextDatabaseHolder.get();

            boolean cleanupVersions = false;

            if ((newDatabaseFile != null) && (newDatabaseFile.exists())) {
                if (isValidDatabase(newDatabaseFile)) {
                    String newPath = newDatabaseFile.getPath();
                    Logger.debug(LOG_TAG, "DATABASE ::  setting next db path to " + newPath);
                    cleanupVersions = true;

                    setPreferredPath(newPath);

                } else {
                    Logger.debug(LOG_TAG, "DATABASE ::  new invalid database is removed " + newDatabaseFile.delete());
                }
            }

            File databaseFile = getPreferredFile();
            Logger.debug(LOG_TAG, "DATABASE ::  opening " + databaseFile.toURI());
            if (!databaseFile.exists() || !isValidDatabase(databaseFile)) {
                Logger.debug(LOG_TAG, "DATABASE ::  database is not valid and was removed " + databaseFile.delete());
            } else {

                result = openDB();

                Logger.debug(LOG_TAG, "DATABASE ::  Database is attached? " + result);
                if (result) {
                    Logger.debug(LOG_TAG, "DATABASE ::  AttendeeDB is attached ? " + AttendeeApi.getInstance().attachDb());

                    boolean finalCleanupVersions = cleanupVersions;
                    TaskExecutor.getSecondSerial().execute(new Runnable() {
                        @Override
                        public void run() {
                            new ScheduleSync().sync(finalCleanupVersions);
                            StorageUtils.updateLocalFiles(context, finalCleanupVersions);
                            deleteVersionsBelow(currentVersion());
                        }
                    });
                }
            }

            nextDatabaseHolder.set(null);
        } finally {
            lock.unlock();
        }

        return result;
    }

    public static boolean hasNextDatabase() {
        File file = nextDatabaseHolder.get();
        return file != null && file.exists();
    }

    /**
     * Open the Database
     *
     * @return true if the database was opened, false otherwise
     */
    public static boolean openDB() {

        Logger.info(LOG_TAG, "Opening database");
        File databaseFile = getPreferredFile();
        if (databaseFile.exists()) {
            try {
                resetDatabase();
                database = new DbHelper();
                database.open(databaseFile);
                Logger.info(LOG_TAG, "Database open");
                return true;
            } catch (Throwable e) {
                Logger.warn(LOG_TAG + ".openDB()", e.toString());
            }
        }

        return false;
    }

    public static void resetDatabase() {
        database = new DbHelper();
    }

    /**
     * Check for the DB updates
     *  @param schedulePath The base url to use for the database update request
     */
    public static void downloadOrUpdate(String schedulePath) {
        if(NetworkUtils.isWifiConnected(Controller.getAppContext()) || AppSettings.isMobileDownloadAllowed()){
            updateSchedule(schedulePath);
        } else {
            clearDownloading();
            deferUrlPrompt(schedulePath);
        }
    }


    /**
     * Start download or check for update
     * @param schedulePath download path
     */
    public static void updateSchedule(String schedulePath) {
        boolean downloadNow = getDbVersion() == 0;
        downloadDb(schedulePath, downloadNow);
    }

    private static void deferUrlPrompt(String url) {
        Preferences.getInstance().putStringValue("pref_waiting_db_url_prompt", url);
        AppUtil.runOnMainThread(() -> notifyUrlListeners(url));
    }

    private static void notifyUrlListeners(String url){
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onUrlPrompt(url);
                }
            }
        }
    }

    /**
     * Checks if the database is valid for reading
     *
     * @param test File to try to read
     * @return boolean
     */
    public static boolean isValidDatabase(final File test) {
        boolean result = false;
        DbHelper test_db = new DbHelper();
        Cursor cursor = null;
        try {
            Logger.debug(LOG_TAG, "DATABASE ::  running  validity check");
            test_db.open(test);
            test_db.rawQuery("SELECT * FROM info").close();
            cursor = test_db.rawQuery("PRAGMA QUICK_CHECK");
            cursor.moveToFirst();
            String response = cursor.getString(0);
            boolean valid = TextUtils.equals(response, "ok");
            Logger.debug(LOG_TAG, "DATABASE ::  DB is valid ?" + response);
            result = valid;
        } catch (Throwable e) {
            Logger.error(LOG_TAG, "DATABASE ::  FAILED valid check for " + test, e);
        } finally {
            CursorUtils.closeQuietly(cursor);
            if (test_db.getDatabase() != null) {
                test_db.close();
            }
        }

        return result;
    }

    /**
     * Determine if there is enough free space to store the data in ext or int storage
     */
    private static boolean hasFreeSpace() {

        final long maxSize;
        File path = null;

        // If we have the SDCARD use it
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {

            // We use the sdcard
            maxSize = 100 * 1024 * 1024L; // 100MB

            try {
                path = Environment.getExternalStorageDirectory();
            } catch (IllegalArgumentException e) {
                // Ignore
            }
        } else {
            // We want 60MB minimum of space
            maxSize = 60 * 1024 * 1024L;

            // Also we use the local storage
            path = Environment.getDataDirectory();
        }

        // Did we manage to compute a valid path?
        if (path != null) {
            final StatFs stat = new StatFs(path.getPath());
            stat.restat(path.getAbsolutePath());
            final long blockSize = ResourceUtils.getBlockSize(stat);
            final long availableBlocks = ResourceUtils.getAvailableBlocks(stat);

            return blockSize * availableBlocks > maxSize;
        }

        // Failed to find free space
        return false;
    }

    /**
     * Open the database and register the listener
     *
     * @param context  The activity's context
     * @param listener The listener for the open database call
     */
    public static void open(final Context context, final DatabaseListener listener) {
        open(context, listener, false);
    }

    /**
     * Open the database and register the listener
     *  @param context  The activity's context
     * @param listener The listener for the open database call
     */
    public static void open(final Context context, final DatabaseListener listener, boolean forceCheck) {

        // Listener not null, register it
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }

        // Is downloading or has new db ready?
        // Mark as downloading, unless already downloading or a new db is ready
        if (!tryStartDownloading()) {
            // Ignore request
            return;
        }

        boolean nextDatabaseMissing = isNextDatabaseMissing();
        boolean preferredFileExists = getPreferredFile().exists();

        final boolean updateDue = isUpdateDue();
        if ((updateDue && nextDatabaseMissing) || !preferredFileExists || forceCheck) {
            Logger.info(LOG_TAG, "Checking for update...");

            // Update last update
            markUpdateChecked();

            // Internet available
            if (NetworkUtils.isConnected()) {

                DatabaseUpdateCallback connector = createUpdateConnector(forceCheck);

                // Messages
                String pid = StorageUtils.getPid();
                if (!AppUtil.isNotEmpty(pid)) {
                    notifyErrors(context.getString(R.string.error_database_unknown));
                } else {
                    // the open database is another event's while this one has none yet
                    BannerUrls.requestPage(pid, preferredFileExists ? getDbVersion() : 0, connector);
                }
            } else {
                // Clear the update state
                clearDownloading();

                notifyErrors(context.getString(R.string.discover_click_to_retry));
            }
        } else {
            clearDownloading();
        }
    }

    private static synchronized boolean tryStartDownloading() {
        if (downloading || nextDatabaseHolder.hasFile()) {
            return false;
        }
        setDownloading();
        return true;
    }

    private static void notifyAuthError() {
        AppUtil.runOnMainThread(() -> notifyAuthErrorListeners());
    }

    private static void notifyAuthErrorListeners() {
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onAuthError();
                }
            }
        }
    }

    private static void startScheduleDownload(String url) {
        Context app = Controller.getAppContext();
        ApiClient.create(app, url).useGet().setListener(Database::handleScheduleResult).execute();
    }

    private static void handleScheduleResult(boolean ok, String result, boolean cached){
        Context app = Controller.getAppContext();

        if (ok) {
            applyIncrementalUpdate(result);
        } else {
            // Messages
            notifyErrors(app.getString(R.string.error_database_unknown));

            // We can finally mark the database as downloaded
            clearDownloading();
        }
    }

    public static void applyIncrementalUpdate(String result) {
        boolean success = false;
        int currentDbVersion = -1;
        Context app = Controller.getAppContext();
        String[] sqlStatements = result.split("\n*;;;;;\n*");
        int progressSum = 0;
        DbHelper db = getOpenDatabase();
        if (db != null) {
            db.beginTransaction();
            try {
                // Read a list of querys from the result
                currentDbVersion = getDbVersion();
                int totalQueries = sqlStatements.length;
                for (String query : sqlStatements) {
                    reportProgress(++progressSum * 100 / totalQueries);
                    if (!TextUtils.isEmpty(query)) {
                        db.execSql(query);
                    }
                }
                db.setTransactionSuccessful();

                success = true;

            } catch (Exception e) {
                Logger.debug(LOG_TAG, "Error while executing incremental database update (query, current=" +
                        currentDbVersion + ")");
            } finally {
                try {
                    db.endTransaction();
                } catch (IllegalStateException e) {
                    Logger.debug(LOG_TAG, "Error while executing incremental database update (endTransaction, current=" +
                            currentDbVersion + ")");
                }
            }
        }

        // We can finally mark the database as downloaded
        clearDownloading();

        if (success) {
            Logger.info(LOG_TAG, "Incremental schedule update successful");
            new ScheduleSync().sync(true);

            StorageUtils.updateLocalFiles(app, true);

            notifySuccess();
        } else {
            // Messages
            notifyErrors("Incremental update skipped");

            // Perform full update
            open(app, null, true);
        }
    }

    /**
     * Reset last schedule check.
     */
    public static void resetLastCheck() {
        CachePreferences p = CachePreferences.getInstance();
        p.putLongValue("lastCheckUpdate", 0);
    }

    /**
     * Check whether or not the configured time has passed since the last update check.
     *
     * @return True if enough time have passed since the last check, false otherwise.
     */
    private static boolean isUpdateDue() {
        int schedule_check_update = AppSettings.getScheduleCheckInterval() * 1000;
        return System.currentTimeMillis() > CachePreferences.getInstance().getLongValue("lastCheckUpdate", 0) + schedule_check_update;
    }

    /**
     * Check if no new database is waiting to be applied
     *
     * @return True if there is no pending database file or it does not exist, false
     * otherwise.
     */
    private static boolean isNextDatabaseMissing() {
        File file = nextDatabaseHolder.get();
        return file == null || !file.exists();
    }

    /**
     * Initiate the db download
     *
     * @param url           The download url
     * @param firstDownload True if the download is the first, false
     *                      otherwise
     */
    public static void downloadDb(final String url, final boolean firstDownload) {

        //Guard
        if (TextUtils.isEmpty(url)) return;

        // Download is executed, so we can remove it from the queue...
        // This also ensures we don't accidentally reuse the same URL at some
        // later point in time.
        Preferences.getInstance().removeKey("pref_waiting_db_url_prompt");

        // Log that the DB will download
        WarningReporter.report(new DownloadWarning());

        // Init
        Context c = Controller.getAppContext();
        Logger.info(LOG_TAG, "downloadDb(): first db download? " + firstDownload);

        // Notify the download
        setDownloading();

        if (NetworkUtils.isConnected()) {

            // Mark the update as executed
            markUpdateChecked();

            if (firstDownload && !hasFreeSpace()) {

                // Failed to download the db
                notifyErrors(c.getString(R.string.could_not_download_database_free_space));

                // Mark it as downloaded
                clearDownloading();

            } else {

                // Compute the first candidate, to download
                final DatabaseVersion candidate = newVersionCandidate();
                final File file = candidate.file;

                BannerUrls.downloadFile(c,
                        file,
                        url,
                        (step, total) -> reportDownloadProgress(step, total),
                        success -> onDatabaseDownloaded(file, candidate, firstDownload, success));
            }
        } else // Mark it as not downloaded
        {
            if (firstDownload) {
                // Fail to download the db
                notifyErrors(c.getString(R.string.internet_connection_required_schedule));
            }

            // Mark it as downloaded
            clearDownloading();

            return;
        }
    }

    private static void reportDownloadProgress(long step, long total){
        final int progress = (int) (step * 100 / total);
        reportProgress(progress);
    }

    private static void onDatabaseDownloaded(File file, DatabaseVersion candidate, boolean firstDownload, Boolean success){
        // Get if db is valid and copy
        boolean valid = isValidDatabase(file);

        // Apply the legacy sql file injection
        if (valid && Controller.getAppContext().getResources().getBoolean(R.bool.CONFIG_legacy_database_endpoint_enable)) {
            valid = injectLegacySql(file);
        }

        // Download was successful
        if (success && valid) {
            // Set the last language this has been updated
            setLanguage(Locale.getDefault().getLanguage());

            nextDatabaseHolder.set(file);
            candidate.saveAsCurrentVersion();
        }

        // Mark it as downloaded
        clearDownloading();

        Handler mainHandler = new Handler(Looper.getMainLooper());
        final boolean validDB = valid;
        mainHandler.post(() -> onUpdateFinished(success, validDB, firstDownload));
    }



    private static void onUpdateFinished(Boolean success, boolean valid, boolean firstDownload) {
        // Warn all that the update is done
        if (success) {
            if (valid) { // Valid db
                notifySuccess();
            } else if (firstDownload) {
                // Show the error
                notifyErrors("Schedule not valid");
            }

        } else {
            if (firstDownload) {
                // Show the error
                Context c = Controller.getAppContext();
                notifyErrors(c.getString(R.string.schedule_update_database_error));
            }
        }

        // Clear the last update if the db is not valid
        if (!valid) {
            clearUpdateChecked();
        }
    }

    /**
     * Loads and runs the legacy injection sql file
     *
     * @param databaseFile The database file
     * @return true if the injection ran, false otherwise
     */
    @Deprecated
    private static boolean injectLegacySql(File databaseFile) {
        boolean result = false;
        DbHelper db = new DbHelper();
        try {
            InputStream is = Controller.getAppContext().getResources().getAssets()
                    .open("inject_pid.sql");
            String sql = StreamUtil.readString(is);

            // Execute additional sql to inject the pid
            Logger.debug(LOG_TAG, "DATABASE ::  running sql upgrade injection");
            db.open(databaseFile);
            String[] sqlArray = sql.split(";\\n");
            int sqlArrayLenght = sqlArray.length;
            int sqlIndex = 0;
            for (String s : sqlArray) {
                reportProgress(++sqlIndex * 100 / sqlArrayLenght);
                try {
                    if (!TextUtils.isEmpty(s) && !s.startsWith("--")) {
                        db.execSql(s.trim());
                    }
                } catch (SQLException e) {
                    Logger.debug(LOG_TAG, "DATABASE :: " + e.getMessage());
                }
            }

            // Close the database
            db.close();
            result = true;
        } catch (IOException | SQLException e) {
            Logger.debug(LOG_TAG, "DATABASE :: " + e.getMessage());
        }

        return result;
    }

    /**
     * Notify any errors while opening the database
     *
     * @param msg The message to display
     */
    private static void notifyErrors(final String msg) {

        // Notify error
        AppUtil.runOnMainThread(() -> notifyErrorListeners(msg));
    }

    private static void notifyErrorListeners(String msg){
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onError(msg);
                }
            }
            listeners.clear();
        }
    }

    /**
     * Notify success opening the database, closes the listener
     */
    private static void notifySuccess() {
        AppUtil.runOnMainThread(() -> notifySuccessListeners());
    }

    private static void notifySuccessListeners(){
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
            listeners.clear();
        }
    }

    /**
     * Report progress to the listener
     *
     * @param progress The 0 - 100 progress
     */
    private static void reportProgress(final int progress) {

        // Notify progress
        AppUtil.runOnMainThread(() -> notifyProgressListeners(progress));
    }

    private static void notifyProgressListeners(int progress) {
        synchronized (listeners) {
            for (DatabaseListener listener : listeners) {
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
        }
    }

    /**
     * Remove database listener
     *
     * @param listener The listener to remove
     */
    public static void removeListener(final DatabaseListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    private static void markUpdateChecked() {
        CachePreferences p = CachePreferences.getInstance();
        p.putLongValue("lastCheckUpdate", System.currentTimeMillis());
    }

    private static void clearUpdateChecked() {
        CachePreferences p = CachePreferences.getInstance();
        p.putLongValue("lastCheckUpdate", 0);
    }

    public static boolean isOpen() {
        return  (database != null) && (database.getDatabase() != null) && database.getDatabase().isOpen();
    }

    private static class DatabaseVersion {
        public final int version;
        public final File file;

        public DatabaseVersion(final int version, final File file) {
            this.version = version;
            this.file = file;
        }

        public void saveAsCurrentVersion() {
            setVersion(version);
        }
    }

    public interface DatabaseListener {

        /**
         * Notify the progress change
         *
         * @param progress The progress
         */
        void onProgress(int progress);

        void onUrlPrompt(String url);

        /**
         * Notify error on database fail
         *
         * @param error The error message to display to the user
         */
        void onError(String error);

        /**
         * The database download is completed
         */
        void onUpdateComplete(boolean downloaded);

        /**
         * Database download completed successfully
         */
        void onSuccess();

        /**
         * Failed to authorize with the api
         */
        void onAuthError();
    }
}
