package com.selbero.azimov.model2;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.multievent.listing.SortOption;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * The current event and where its files live.
 * <p>
 * The pid names the event's database ("&lt;pid&gt;.sqlite") and its preference stores. When an
 * event has been selected (multi-event apps) it is kept in GlobalPreferences under
 * "currentDbName"; otherwise the pid is the app's own, the string resource "pid".
 */
public class StorageUtils {

    /**
     * GlobalPreferences keys of the selected event.
     */
    private static final String KEY_CURRENT_PID = "currentDbName";
    private static final String KEY_CURRENT_EVENT_CODE = "currentEventCode";
    private static final String KEY_CURRENT_ORIGINAL_ID = "currentOriginalId";
    private static final String KEY_CURRENT_PATH = "currentDbPath";

    /**
     * GlobalPreferences key of the random id of this installation.
     */
    private static final String KEY_INSTALL_ID = "install_id";

    /**
     * GlobalPreferences key of the app version whose file caches are in place.
     */
    private static final String KEY_CACHE_VERSION = "cache_version_code";

    /**
     * Per-event Preferences key set once the attendee database has been downloaded.
     */
    private static final String KEY_DB_DOWNLOADED = "pref_db_downloaded";

    /**
     * Held weakly, like Database's listeners, so subscribing keeps nobody alive.
     */
    private static final Set<SyncListener> listeners = Collections
            .synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Told when the event's local data has been brought up to date.
     */
    public interface SyncListener {
        void reset();
    }

    public static void subscribe(final SyncListener listener) {
        listeners.add(listener);
    }

    /**
     * @return the pid of the selected event, or the app's own pid when none is selected
     */
    public static String getPid() {
        final String pid = GlobalPreferences.getInstance().getStringValue(KEY_CURRENT_PID, null);
        if (!TextUtils.isEmpty(pid)) {
            return pid;
        }
        return Controller.getAppContext().getString(R.string.pid);
    }

    public static String getCurrentPid() {
        return getPid();
    }

    /**
     * Selects the event with this pid.
     */
    public static void setCurrentPid(final String pid) {
        GlobalPreferences.getInstance().putStringValue(KEY_CURRENT_PID, pid);
    }

    /**
     * @return the code of the selected event, or null when none was set
     */
    public static String getCurrentEventCode() {
        return GlobalPreferences.getInstance().getStringValue(KEY_CURRENT_EVENT_CODE, null);
    }

    public static void setCurrentEventCode(final String eventCode) {
        GlobalPreferences.getInstance().putStringValue(KEY_CURRENT_EVENT_CODE, eventCode);
    }

    public static void setOriginalId(final String originalId) {
        GlobalPreferences.getInstance().putStringValue(KEY_CURRENT_ORIGINAL_ID, originalId);
    }

    public static void setSelectedPath(final String path) {
        GlobalPreferences.getInstance().putStringValue(KEY_CURRENT_PATH, path);
    }

    /**
     * Forgets the selected event, so the app's own pid applies again and a multi-event app
     * shows its picker.
     */
    public static void clearCurrentEvent() {
        final GlobalPreferences prefs = GlobalPreferences.getInstance();
        prefs.removeKey(KEY_CURRENT_PID);
        prefs.removeKey(KEY_CURRENT_EVENT_CODE);
        prefs.removeKey(KEY_CURRENT_ORIGINAL_ID);
        prefs.removeKey(KEY_CURRENT_PATH);
    }

    public static void clearSelection() {
        clearCurrentEvent();
    }

    public static void resetStorage() {
        clearCurrentEvent();
    }

    /**
     * @return the app's storage folder, without a trailing separator
     */
    public static String getStorageDir(final Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * @return the app's storage folder, with a trailing separator
     */
    public static String getStoragePath(final Context context) {
        return getStorageDir(context) + File.separator;
    }

    public static String getStoragePath() {
        return getStoragePath(Controller.getAppContext());
    }

    /**
     * @return the folder of cached texts and pages, with a trailing separator; it is created
     * when missing
     */
    public static String getCachePath(final Context context) {
        final String path = getStoragePath(context) + "cache" + File.separator;
        FileUtils.ensureDirectory(new File(path));
        return path;
    }

    /**
     * @return the folder of saved images, without a trailing separator; it is created when
     * missing
     */
    public static String getImageDir(final Context context) {
        final String path = getStoragePath(context) + "images";
        FileUtils.ensureDirectory(new File(path));
        return path;
    }

    /**
     * Tells the listener through onUpdateComplete whether a usable event database is in place,
     * preparing it from the bundled asset when needed.
     */
    public static void checkDatabase(final Context context, final Database.DatabaseListener listener) {
        listener.onUpdateComplete(Database.prepareDatabase(context));
    }

    /**
     * Brings the files that come with the event's data up to date after its database was opened
     * or updated, then tells the subscribers.
     *
     * @param cleanup true when a new database version replaced the previous one
     */
    public static void updateLocalFiles(final Context context, final boolean cleanup) {
        if (cleanup) {
            flushFileUrls();
        }
        MapRegion.copyOverlaysToDevice(context);

        final List<SyncListener> current;
        synchronized (listeners) {
            current = new ArrayList<>(listeners);
        }
        for (final SyncListener listener : current) {
            listener.reset();
        }
    }

    /**
     * Drops the downloaded files kept for the event's links, so that they are fetched again.
     */
    public static void flushFileUrls() {
        FileUtils.deleteRecursive(new File(getStoragePath() + "files"));
    }

    /**
     * Records for the current event whether its attendee database has been downloaded.
     */
    public static void setDbDownloaded(final Context context, final boolean downloaded) {
        Preferences.getForProfile(context, getCurrentPid()).putBooleanValue(KEY_DB_DOWNLOADED, downloaded);
    }

    /**
     * @return true when the file caches were made by another app version (or none yet)
     */
    public static boolean needsCacheMigration() {
        return GlobalPreferences.getInstance().getIntValue(KEY_CACHE_VERSION, -1) != AppUtil.getVersionCode();
    }

    /**
     * Deletes the cached texts and pages of an earlier app version and records the current one.
     */
    public static void clearLegacyFiles() {
        final Context context = Controller.getAppContext();
        FileUtils.deleteRecursive(new File(getCachePath(context)));
        GlobalPreferences.getInstance().putIntValue(KEY_CACHE_VERSION, AppUtil.getVersionCode());
    }

    /**
     * @return the default order of the event list: by priority
     */
    public static SortOption getSortOrder() {
        return new SortOption(0);
    }

    /**
     * @return a random id made on first use and kept for this installation
     */
    public static synchronized String getInstallId(final Context context) {
        final GlobalPreferences prefs = GlobalPreferences.getInstance();
        String installId = prefs.getStringValue(KEY_INSTALL_ID, null);
        if (TextUtils.isEmpty(installId)) {
            installId = UUID.randomUUID().toString();
            prefs.putStringValue(KEY_INSTALL_ID, installId);
        }
        return installId;
    }

    /**
     * @return the Sync token of the current pid, "" when logged out
     */
    public static String getLoginToken() {
        return SyncUserPrefs.getSyncToken(getCurrentPid());
    }

    /**
     * @return the Sync user id of the current pid, "" when there is none
     */
    public static String getAccountId() {
        final long userId = SyncUserPrefs.getUserId(getCurrentPid());
        return userId < 0 ? "" : String.valueOf(userId);
    }

    /**
     * @return the app's name, under which app-wide analytics events are filed
     */
    public static String getAnalyticsName(final Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
