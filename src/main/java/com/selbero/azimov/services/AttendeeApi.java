/*
 * Keeps one attendee service per account. It downloads a keyed SQLCipher attendee database or
 * patches it, attaches it to the open schedule database under the alias "attendees", and reads the
 * signed-in user's profile from it. It also drives login, logout, profile updates and social
 * linking. getInstance caches one instance per current pid. syncAttendees asks the server for the
 * latest version and then either fetches a whole versioned file (downloadFullDb) or applies a
 * changelist to a copy (applyChangelist). Both paths only set the pending dbFile; attachDb later
 * swaps that file in and records it as the version path. Each file's key is kept in the account's
 * event preferences under a hash of its path. The syncing flag, the pending file, the attach flag
 * and a global version counter are shared state, guarded by the object monitor, dbFileLock,
 * dbAttachLock and optOutLock.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritelor.analytics.event.AnalyticsEvent;
import com.pritelor.analytics.event.SimpleAnalyticsEvent;
import com.pritelor.config.AppSettings;
import com.pritelor.config.Strings;
import com.pritelor.core.crypto.EventPreferencesManager;
import com.pritelor.core.product.AppInfoProvider;
import com.pritelor.core.product.Product;
import com.pritelor.core.sync.Account;
import com.pritelor.core.sync.SyncManager;
import com.pritelor.core.sync.SyncSnapshot;
import com.pritelor.core.sync.TokenAccount;
import com.pritelor.core.sync.UserInfo;
import com.pritelor.core.share.ScheduleShareService;
import com.pritelor.screen.createaccount.PasswordValue;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.pritelor.session.SessionService;
import com.selbero.azimov.R;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Loader;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.listeners.AuthFinishListener;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.interfaces.FinishListener;
import com.selbero.azimov.interfaces.PairCallback;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.interfaces.ProfileCallback;
import com.selbero.azimov.listener.ShareResultListener;
import com.selbero.azimov.dialogs.AlertDialogFragment;
import com.selbero.azimov.exceptions.LoginRequiredException;
import com.selbero.azimov.v.store.FriendStore;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.AttendeeCategory;
import com.selbero.azimov.model2.AttendeeProfile;
import com.selbero.azimov.model2.DataObject;
import com.selbero.azimov.model2.Database;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.Intro;
import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.multievent.ActivityNavigator;
import com.selbero.azimov.schedule.DialogHelper.AlertType;
import com.selbero.azimov.events.DialogAttachEvent;
import com.selbero.azimov.u.state.StateCache;
import com.selbero.azimov.tasks.CacheCleaner;
import com.selbero.azimov.tasks.RemoteSync;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.u.state.StateCache;
import com.selbero.azimov.util.DbHelper;
import com.selbero.azimov.util.FileUtils;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.ImageUtils;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base for the per-account attendee service. Subclasses must supply login, and they can
 * change the flows through the hooks near the end: notifyLoginResult, onLoginPrompt,
 * isDetachOnLogin, requiresLoginFlow, hasExtraSetup, onPreLogout and loginWithCachedCredentials.
 */
public abstract class AttendeeApi {
    private static final String TAG = "com.selbero.azimov.services.AttendeeApi";

    /**
     * A map of instances based on attendee keys
     */
    protected static HashMap<String, AttendeeApi> instances = new HashMap<>();

    /**
     * The attendee key
     */

    protected String attendeeKey = "";
    /**
     * True while the "attendees" alias is believed attached. setDbAttached and detachDb write it
     * under dbAttachLock, and isDbAttached reads it under the same lock.
     */
    private boolean dbAttached;
    /**
     * Guarded by the instance monitor through the synchronized accessors below. syncAttendees sets
     * it, and every ending of a sync clears it: a failed or empty version reply, an unchanged
     * version, or a finished download.
     */
    private boolean syncing;
    /**
     * Pending attendee database that applyChangelist or downloadFullDb has just produced and
     * validated. attachDb adopts it as the version path and then sets this back to null, so a
     * non-null value means a swap is waiting.
     */
    private File dbFile;

    /**
     * Time in milliseconds of the last idle timeout that fired. It starts at 0 and logout resets
     * it to 0, so the first online isIdleTimeout check after that reports a timeout as long as the
     * configured timeout is shorter than the current epoch time.
     */
    private long lastIdleCheck = 0L;
    /**
     * Cached profile row of the signed-in user. It is set to null whenever the database behind it
     * may change (a changelist is applied, a reset, a logout), so getCurrentAttendee reads it
     * again.
     */
    private Attendee2 currentAttendee = null;

    /**
     * Guards only the dbFile reference. Download callbacks and attachDb may touch it from
     * different threads.
     */
    private final Object dbFileLock = new Object();

    /**
     * Default no argument constructor
     */
    protected AttendeeApi() {
        // Binds the instance to the pid that is current when it is built. That pid is the same key
        // getInstance uses in the instances map, and every preference lookup here is scoped by it.
        attendeeKey = StorageUtils.getCurrentPid();
    }

    /**
     * Answers if the profile is being synced
     *
     * @return true if it is being synced false otherwise
     */
    public synchronized boolean isSyncing() {
        // Read by syncAttendees to drop a second sync request while one is already running.
        return syncing;
    }

    /**
     * Sets as syncing
     */
    private synchronized void markSyncing() {
        // Called only after the isSyncing and canSync checks. From then on every exit path of the
        // sync must call clearSyncing, or later syncs are skipped.
        syncing = true;
    }

    /**
     * Clear the syncing flag
     */
    private synchronized void clearSyncing() {
        syncing = false;
    }

    /**
     * dbFile is read and written under dbFileLock, so a callback that sets a new file and attachDb
     * reading it see a consistent reference.
     */
    private File getDbFile() {
        synchronized (dbFileLock) {
            return dbFile;
        }
    }

    private void setDbFile(File file) {
        synchronized (dbFileLock) {
            this.dbFile = file;
        }
    }

    /**
     * Method to get the attendee API singleton
     *
     * @return AttendeeApi
     */
    public static synchronized AttendeeApi getInstance() {
        // Looks up the instance for the current pid and creates it through
        // Product.createAttendeeApi on a miss. For example, two calls while pid "A" is current
        // return the same object. After switching to pid "B" a second, separate instance is
        // created and cached, while the one for "A" stays in the map.
        String attendeeKey = StorageUtils.getCurrentPid();

        // look for an existing instance
        AttendeeApi instance = instances.get(attendeeKey);
        if (instance != null) {
            return instance;
        }

        instance = Product.getInstance().createAttendeeApi();
        instances.put(attendeeKey, instance);
        return instance;
    }

    /**
     * Method to clear all instances
     */
    public static void clearInstances() {
        // Empties the per-pid cache. The next getInstance call for any pid builds a fresh
        // instance, and any old references keep working with their own state.
        instances.clear();
    }

    /**
     * Method to get the current attendees id
     *
     * @return long
     */
    public long getAttendeeId() {
        // The user id is read from the sync preferences of this instance's account key, not from
        // the attendee database. It is therefore available before any database has been attached.
        return SyncUserPrefs.getUserId(attendeeKey);
    }

    /**
     * Method to get the stored original serial, falling back to the one of the
     * current attendee, or null if none exists
     *
     * @return String or null
     */
    public String getOriginalSerial() {
        // Looks first at the serial kept in the sync preferences, then at the attendee row in the
        // database. The result is null only when neither has one.
        String id = SyncUserPrefs.getOriginalSerial(attendeeKey);
        if (id == null) {
            // try via the attendee
            Attendee2 p = getCurrentAttendee();
            if (p != null) {
                id = p.getOriginalSerial();
            }
        }
        return id;
    }

    /**
     * Method to determine if the attendee is the user's profile
     *
     * @param attendee to check
     * @return boolean
     */
    public boolean isOwnAttendee(DataObject attendee) {
        // All three conditions must hold. The object must be non-null, of type "attendee", and
        // have a serial equal to the stored user id of this account.
        return (attendee != null) &&
                attendee.isType("attendee") &&
                (attendee.getSerial() == SyncUserPrefs.getUserId(attendeeKey));
    }

    /**
     * Method to get the current attendee profile. Works even if no syncing
     * has been done as the attendee serial is pulled from preferences.
     * If no attendee profile is found in the DB, null is returned. Do NOT
     * return anything else or the null check will NOT work
     *
     * @return Attendee2 or null if none set
     */
    public Attendee2 getCurrentAttendee() {
        Controller.getContext();
        // Loads the profile lazily, and only when attachDb succeeds. The id comes from
        // getInstance(), which is the instance for the current pid. An Attendee2 without a serial
        // means no matching row, and null is cached in that case. Because null fails the check
        // above, the next call tries again.
        if (currentAttendee == null) {
            if (attachDb()) {
                long attendeeId = AttendeeApi.getInstance().getAttendeeId();
                Attendee2 tmp = new Attendee2(attendeeId);
                currentAttendee = tmp.hasSerial() ? tmp : null;
            }
        }

        return currentAttendee;
    }

    public void loginPasswordless(String token, final String refreshToken,
                                  final FinishListener listener) {
        // Stores the passwordless token with an expiry of 0, together with the refresh token,
        // before starting the refresh request. The request then works from these stored values.
        PreferenceStore prefs = SyncUserPrefs.getSyncPrefs();
        prefs.putStringValue("Sync_token", token);
        prefs.putLongValue("Sync_token_expires", 0L);
        prefs.putStringValue("Sync_refresh_token", refreshToken);
        SyncRefreshTokenRequest.start(Controller.getContext(), new AuthFinishListener() {
            @Override
            public void onFinish(boolean success, int error) {
                // On failure all three sync values are cleared, so a failed passwordless login
                // leaves neither a token nor a refresh token behind.
                if (!success) {
                    PreferenceStore prefs = SyncUserPrefs.getSyncPrefs();
                    prefs.putStringValue("Sync_token", null);
                    prefs.putLongValue("Sync_token_expires", 0L);
                    prefs.putStringValue("Sync_refresh_token", null);
                }

                // The analytics label is "Success" or "Failure" from the same flag that is then
                // passed to notifyLoginResult.
                dispatchEvent(new SimpleAnalyticsEvent("Login", "Passwordless", success ? "Success" :
                        "Failure"));
                notifyLoginResult(success, error, listener);
            }
        });
    }

    private void dispatchEvent(AnalyticsEvent event) {
        Product.getInstance().getAnalytics().track(event);
    }

    /**
     * Customized notification of the login result
     *
     * @param success  result
     * @param response http error code if error
     * @param listener listener
     */
    protected void notifyLoginResult(boolean success, int response, FinishListener listener) {
        // Default reporting passes only the success flag on. The HTTP error code is dropped here;
        // subclasses can override this to use it.
        listener.onFinish(success);
    }

    /**
     * Method to sync the attendee in the background
     *
     * @param callback method
     */
    public void syncAttendees(final Context context, final FinishListener callback) {
        // check if we are already syncing
        if (isSyncing() || !canSync()) {
            // A skipped sync, either already running or not allowed, reports null rather than
            // false. finishLoginFlow turns null into onError, while false becomes onCancelled.
            if (callback != null) {
                callback.onFinish(null);
            }
            return;
        }

        Logger.info(TAG, "Attempting Sync");
        markSyncing();

        // Version string of the attached database, or null when nothing could be attached. The
        // server uses it to decide whether anything changed.
        final String version = getDbVersion(context);
        ApiClient.request(ApiEndpoint.attendee_list_get_updates).useGet().setVersion(version).setDeprecatedObjectCallback(new ApiRequest.JsonObjectCallback() {

            @Override
            public void onJsonObjectReady(boolean status, JSONObject json) {
                // The syncing flag is cleared before the callback runs, so a caller can start a
                // new sync from inside its callback.
                if (!status) {
                    // stop syncing
                    clearSyncing();

                    if (callback != null) {
                        callback.onFinish(false);
                    }
                    return;
                }

                String nextVersion = null;
                String url = null;

                // nextVersion is assigned only after both "version" and "content" have been read.
                // A non-empty nextVersion therefore also means url is set; if either key is
                // missing, the sync fails below.
                try {
                    String parsedVersion = json.getString("version");
                    url = json.getString("content");
                    nextVersion = parsedVersion;
                } catch (Exception e) {
                    Logger.error(TAG, "Error during DB sync", e);
                }

                if (TextUtils.isEmpty(nextVersion)) {
                    clearSyncing();

                    if (callback != null) {
                        callback.onFinish(false);
                    }
                    return;
                }

                // An unchanged version counts as a successful download. Only the
                // lastDownloadSuccess timestamp is refreshed, and no file is touched.
                if (nextVersion.equals(version)) {
                    Logger.info(TAG, "No change");
                    Preferences.forAccount(context, attendeeKey).putLongValue("lastDownloadSuccess", System.currentTimeMillis());
                    clearSyncing();

                    if (callback != null) {
                        callback.onFinish(true);
                    }
                    return;
                }

                final String finalUrl = url;
                // Wraps the caller's callback. Only a true result sets the downloaded flag and the
                // timestamp. A false or null result is passed through unchanged.
                FinishListener finish = new FinishListener() {
                    @Override
                    public void onFinish(Boolean result) {
                        if ((result != null) && result) {
                            StorageUtils.setDbDownloaded(context, true);
                            Preferences.forAccount(context, attendeeKey).putLongValue("lastDownloadSuccess", System.currentTimeMillis());
                        }

                        if (callback != null) {
                            callback.onFinish(result);
                        }
                    }
                };

                // When a database is already attached, profile reads are switched to the database
                // before the new data arrives.
                if (getInstance().isDbAttached()) {
                    Preferences.getInstance().putBooleanValue("pref_read_profile_from_db", true);
                }

                // A content URL containing "/sqlite/" points at a whole database file. It is
                // fetched with the account's sync token added as a "token" query parameter. Any
                // other URL is treated as a changelist, for example ".../changes/42" goes to
                // downloadChangelist.
                if (url.contains("/sqlite/")) {
                    String dbUrl = finalUrl + "?token=" + SyncUserPrefs.getSyncToken(attendeeKey);
                    downloadFullDb(context, finish, dbUrl);
                } else {
                    downloadChangelist(context, finish, finalUrl);
                }
            }
        }).execute();
    }

    /**
     * Reads the version through the "attendees" alias of the schedule database. The result is null
     * when attaching fails or when the info table has no 'version' row.
     */
    public String getDbVersion(Context context) {
        String version = null;
        if (attachDb()) {
            DbHelper database = Database.getOpenDatabase();
            version = database.queryFirstString("SELECT value FROM attendees.info WHERE key='version'");
        }
        return version;
    }

    /**
     * Counts failed changelist attempts in a row for this instance. It is set back to 0 only after
     * the third failure.
     */
    private int changelistRetries = 0;

    private void downloadChangelist(final Context context, final FinishListener callback, final String url) {
        Logger.info(TAG, "Changelist");

        // syncing is cleared before the changelist is applied, so the retry through syncAttendees
        // below is not dropped as a duplicate.
        DatabaseUpdateCallback finish = new DatabaseUpdateCallback() {
            @Override
            public void onStringReady(boolean success, String result, boolean cached) {
                // download completed
                clearSyncing();

                boolean applied = success && applyChangelist(result);

                if (applied) {
                    if (callback != null) {
                        callback.onFinish(true);
                    }
                    com.selbero.azimov.model2.logging.Logger.post(new DbChangedEvent());
                } else {
                    // Trace: the first failure makes the count 1 and retries, the second makes it
                    // 2 and retries, the third makes it 3, resets it to 0 and reports false. Each
                    // retry asks the server for the version again, so the server may answer with a
                    // full database instead.
                    changelistRetries++;

                    if (changelistRetries < 3) {
                        syncAttendees(context, callback);
                    } else {
                        changelistRetries = 0;
                        if (callback != null) {
                            callback.onFinish(false);
                        }
                    }
                }
            }
        };

        // The changelist is fetched as an authenticated request with no body, and the result
        // arrives as a string in the callback above.
        new AuthenticatedJsonRequest(context, url, finish) {
            @Override
            protected Object buildBody() throws IOException {
                return null;
            }
        }.execute();
    }

    /**
     * Patches a copy of the current database rather than the attached file. The current version
     * file is copied to a new versioned path and opened with the current file's key. All
     * statements run in one transaction, and the copy is validated. Only a valid copy gets its key
     * stored and becomes the pending dbFile, which attachDb swaps in later. Any failure returns
     * false and leaves the live database as it was.
     */
    private boolean applyChangelist(String changeList) {
        File dbFile = new File(getDbVersionPath());
        // getTempDbPath raises the global version counter, so each attempt writes to a new file
        // name. With the counter at 4, for example, the copy goes to the base path plus "5".
        File tmpFile = new File(getTempDbPath());

        boolean success = false;

        // copy the current DB over to temporary location so apply the
        // changes over that DB
        try {
            // The schedule SQLiteDatabase doubles as the lock. attachDb holds the same object
            // while it attaches and detaches, so the file is not copied in the middle of an
            // attach. With no open database there is nothing to lock on, and the method gives up.
            Object db = getDatabase();
            if (db == null) {
                return false;
            }

            // create a tmp version of the database
            synchronized (db) {
                FileUtils.copyFile(dbFile, tmpFile);
            }
        } catch (IOException ex) {
            Logger.error(TAG, "Error copying current db to a temp one when applying change list", ex);
            return false;
        }

        // The copy is byte for byte the same as the source, so the source file's key opens it too.
        // That same key is stored for the copy once it has been validated.
        String oldKey = getDbKeyForFile(dbFile);

        try {
            DbHelper helper = new DbHelper(oldKey);

            Logger.debug(TAG, "Opening changelist tmp db...");
            helper.open(tmpFile);
            helper.beginTransaction();

            boolean valid = false;
            try {
                String sql = "";
                try {
                    // Statements are separated by ";;;;;" with any whitespace around it. For
                    // example, "A ;;;;;\nB;;;;;" splits into "A" and "B", and empty pieces are
                    // skipped.
                    String[] queries = changeList.split("\\s*;;;;;\\s*");
                    for (String query : queries) {
                        if (!TextUtils.isEmpty(query)) {
                            // Remembers the statement being run, so the error log below can name
                            // the one that failed.
                            sql = query;
                            helper.execSql(query);
                        }
                    }

                    // notify changes and close the database
                    helper.setTransactionSuccessful();
                    helper.endTransaction();

                    valid = isDbValid(tmpFile, oldKey);
                } catch (Exception ex) {
                    // Ending the transaction without marking it successful rolls back the
                    // statements already run. valid stays false, so the method reports failure.
                    helper.endTransaction();
                    Logger.error(TAG, "Error while executing attendee incremental database update (query='" + sql + "', changeList='" + changeList + "')", ex);
                }
            } finally {
                try {
                    Logger.debug(TAG, "Closing changelist tmp db...");
                    helper.close();
                    // success takes the validation result only when the helper closes without an
                    // IllegalStateException.
                    success = valid;
                } catch (IllegalStateException ex) {
                    Logger.error(TAG, "Error while executing attendee incremental database update (endTransaction, changeList='" + changeList + "')", ex);
                }
            }
        } catch (SQLiteException ex) {
            Logger.error(TAG, "Failed to open the db with the stored key", ex);
        }

        if (success) {
            // Stores the key under the copy's own path hash. getDbKeyForFile and attachDb look
            // keys up per file, so the new file needs its own entry.
            storeDbKey(getDbKeyForFile(dbFile), tmpFile);

            currentAttendee = null;
            setDbFile(tmpFile);
        }

        return success;
    }

    /**
     * Derives the key of a downloaded database from the X-Db-Info header. It takes the text after
     * the first ":::" (for "abc:::xyz" that is "xyz") and passes it to Hashing.hmac with the app's
     * attendee_db_key string and HmacSHA256. A null or empty header, or a crypto exception, gives
     * the empty string.
     */
    private String computeDbKey(String db) {
        if (TextUtils.isEmpty(db)) {
            return "";
        }
        String key = "";

        try {
            String rand = db.split(":::")[1];
            key = Hashing.hmac(Controller.getContext().getString(R.string.attendee_db_key), rand, "HmacSHA256");
        } catch (NoSuchAlgorithmException | InvalidKeyException ex) {
            Logger.debug(TAG, "Error generating HMAC key: " + ex.getMessage());
        }
        return key;
    }

    /**
     * Downloads a whole database into a new versioned file. The key is derived and stored when the
     * response headers arrive. Once the file is written, a non-empty file that passes isDbValid
     * becomes the pending dbFile and is attached if nothing is attached yet. An empty or invalid
     * file, or a file that arrives after an opt-out, is deleted and reported as false.
     */
    private void downloadFullDb(Context context, final FinishListener callback, final String url) {
        Logger.info(TAG, "Full DB change");

        // Taking the path raises the global version counter, so the download never overwrites the
        // file that is currently attached.
        final File downloadFile = new File(getTempDbPath());

        FinishListener listener = new FinishListener() {
            @Override
            public void onFinish(Boolean result) {
                // download completed
                clearSyncing();

                if ((result != null) && result) {
                    if (downloadFile.length() == 0L) {
                        result = false;
                        // the url carries the sync token, keep it out of the log
                        Logger.error(TAG, "Downloaded an Attendee DB of 0 bytes. " + url.replaceAll("token=[^&]*", "token=<hidden>"));
                        FileDownloader.deleteDownload(downloadFile.getPath());
                    } else {
                        String key = getDbKeyForFile(downloadFile);
                        // The key was stored earlier from the response header, in
                        // validateContentType. A list that arrives after the profile was hidden is
                        // not kept. The check and the attach hold optOutLock, as hiding does, so a
                        // hide cannot run between them.
                        synchronized (optOutLock) {
                            // Validation reads the key that validateContentType stored for this
                            // same path.
                            if (!isDbValid(downloadFile, key) || SyncUserPrefs.isAttendeeListOptOut()) {
                                result = false;
                                FileDownloader.deleteDownload(downloadFile.getPath());
                            } else {
                                setDbFile(downloadFile);

                                // Attaches right away only when no database is attached. If one is
                                // attached, the swap waits for the next attachDb call.
                                if (!isDbAttached()) {
                                    attachDb();
                                }
                            }
                        }
                    }
                }

                // Called without a null check. syncAttendees, the only caller, always passes its
                // own non-null wrapper.
                callback.onFinish(result);
            }
        };

        RequestQueue.enqueue(new FileDownloader(downloadFile, url, null, listener) {
            @Override
            protected boolean validateContentType(HttpURLConnection connection) throws IOException {
                // The header arrives with the connection. The derived key is stored for the
                // download path before the superclass check, so isDbValid and attachDb can find it
                // later.
                String key = computeDbKey(connection.getHeaderField("X-Db-Info"));
                storeDbKey(key, downloadFile);

                return super.validateContentType(connection);
            }

        });
    }

    /**
     * Guards dbAttached and serializes detaching.
     */
    private final Object dbAttachLock = new Object();
    /** Held while the opt-out is set or checked together with the attendee DB that it removes or keeps */
    private final Object optOutLock = new Object();
    /**
     * Counts ATTACH statements that threw in a row. It is reset after any ATTACH that runs, and
     * when the file is deleted on the fourth such failure.
     */
    private int attachFailures = 0;

    /**
     * Returns true when the alias was not attached or DETACH succeeded. dbAttached is set to the
     * opposite of that result, so a failed detach leaves it true.
     */
    private boolean detachDb() {
        boolean success;

        synchronized (dbAttachLock) {
            success = false;
            try {
                DbHelper helper = Database.getOpenDatabase();
                if (DbHelper.isDatabaseAttached(helper, "attendees", null)) {
                    helper.execSql("DETACH DATABASE attendees");
                }
                success = true;
            } catch (SQLiteException ex) {
                Logger.error(TAG, "error detaching attendees database", ex);
            }

            dbAttached = !success;
        }
        return success;
    }

    /**
     * Method to attach the current attendee db, should any exist, to
     * the current Schedule database.
     *
     * @return boolean success
     */
    public boolean attachDb() {
        // Makes the alias point at the current attendee file. First, a pending dbFile replaces the
        // old one: the old one is detached and the new path becomes the version path. If the alias
        // is still attached (to the old file, when the detach failed), it returns true. Otherwise
        // it attaches the version file with its key, checks it through the alias, and then calls
        // Database.deleteMatchingFiles on older versions. It returns false when there is no open
        // database or no file.
        boolean success = false;
        File db = getDbFile();

        Object syncRoot = getDatabase();
        if (syncRoot == null) {
            return false;
        }

        DbHelper database = Database.getOpenDatabase();
        if (database == null) {
            return false;
        }

        File dbFile = new File(getDbVersionPath());
        synchronized (syncRoot) {
            // Checks whether the alias is bound to the current version path in particular, not
            // just attached to any file.
            boolean isAttached = DbHelper.isDatabaseAttached(database, "attendees", dbFile.getPath());

            boolean newDb = false;

            // we have changes to the DB
            if (db != null && db.exists()) {
                Logger.debug(TAG, "Attendee DB :: New DB found. Use it.");

                Preferences.getInstance().putBooleanValue("pref_read_profile_from_db", true);

                // The new file is adopted when the old one was detached or was never attached at
                // this path. If detaching fails while the old file is attached, the pending file
                // is kept for a later call, and the old file stays in use through the early return
                // below.
                if (detachDb() || !isAttached) {
                    Logger.debug(TAG, "Attendee DB ::  detached old db and preping new");

                    dbFile = db;

                    setDbVersionPath(db.getPath());

                    // reset
                    setDbAttached(false);
                    // Clearing the pending file here makes sure a swap is done once; later calls
                    // go straight to the version path.
                    setDbFile(null);
                    isAttached = false;

                    newDb = true;
                }
            }

            // The alias is already bound to the expected file, so attaching is skipped and the
            // flag is simply set to true.
            if (isAttached) {
                if (!dbAttached) {
                    Logger.debug(TAG, "Attendee DB ::  db attached nothing to do");
                }

                setDbAttached(true);
                return true;
            }

            if (dbFile.exists()) {
                try {
                    String key = getDbKeyForFile(dbFile);
                    // The path and the key are inserted directly into the ATTACH statement. A file
                    // with no stored key gets an empty key string.
                    database.execSql("ATTACH DATABASE '" + dbFile.getPath() + "' AS attendees KEY '" + key + "'");

                    // verify the database is properly attached in the scheduling database
                    if (isScheduleDbValid()) {
                        success = true;
                    } else {
                        // Something happened with that database.  Delete it and allow the app to work with the default attendees db
                        Logger.debugIfVerbose(TAG, "Attendee DB ::  the database is not properly attached delete it");
                        detachDb();
                        dbFile.delete();
                        success = false;
                    }

                    // Any ATTACH that runs without throwing clears the failure count, even when
                    // validation then rejects the file.
                    attachFailures = 0;
                } catch (SQLiteException ex) {
                    // Trace: the count goes 0 to 1 to 2 to 3 over three failures. On the fourth
                    // failure 3 > 2 holds, so the file is deleted, the count is reset and then
                    // raised to 1.
                    if (attachFailures > 2) {
                        attachFailures = 0;
                        Logger.debugIfVerbose(TAG, "Attendee DB ::  failed to attach 3 times Deleted? " + dbFile.delete());
                    }
                    attachFailures++;
                    Logger.error(TAG, "Attendee DB ::  error attaching attendees database attempt " + attachFailures, ex);
                    success = false;
                }

                setDbAttached(success);

                // DbChangedEvent is posted only when a different file was swapped in and attached,
                // not when the same file is attached again.
                if (success && newDb) {
                    com.selbero.azimov.model2.logging.Logger.post(new DbChangedEvent());
                }

                // Passes the version counter minus one (a counter of 5 gives 4), the base file
                // name, the versioned-name pattern and the account's event preferences to
                // Database.deleteMatchingFiles.
                int extra = getDbVersionKey() - 1;
                PreferenceStore prefs = Product.getInstance().getComponent(EventPreferencesManager.class).getEventPreferences(attendeeKey);
                Database.deleteMatchingFiles(extra, getDbFileName(), Pattern.compile(attendeeKey + "_attendees\\.sqlite(\\d+).*"), prefs);
            }
        }

        return success;
    }

    private void setDbAttached(boolean dbAttached) {
        synchronized (dbAttachLock) {
            this.dbAttached = dbAttached;
        }
    }

    /**
     * Finds the key of a database file. It looks in the account's event preferences under the path
     * hash, then in the global preferences under the hash, then in the global preferences under
     * the raw path, which is removed once read. The value found is written into the event
     * preferences under the hash. After a miss in the event store it also clears stale global
     * entries and calls deleteMatchingFiles. It returns "" when no key exists anywhere.
     */
    private String getDbKeyForFile(File f) {
        String fileName = Hashing.hash(f.getPath());
        PreferenceStore db = Product.getInstance().getComponent(EventPreferencesManager.class).getEventPreferences(attendeeKey);

        String key = db.getStringValue(fileName, null);

        if (TextUtils.isEmpty(key)) {
            Preferences prefs = Preferences.getInstance();

            // check for a key with the hashed file name in the global preferences
            key = prefs.getStringValue(fileName, null);
            if (TextUtils.isEmpty(key)) {
                // if there is no key with that file name, check for a key with the absolute path
                key = prefs.getStringValue(f.getPath(), null);
                if (key != null) {
                    prefs.removeKey(f.getPath());
                    // store it under the hashed file name in the event preferences
                    storeDbKey(key, f);
                }
            }

            // migrate the global preferences key to the event preferences
            storeDbKey(key, f);

            // cleanup global preferences and files of older versions of the same database
            String filter = attendeeKey + "_attendees\\.sqlite(\\d+).*";
            // Version counter as it stands now. Global entries for file versions below it count as
            // stale.
            int lastDbVersionKey = getDbVersionKey();
            deleteStaleDbs(filter, lastDbVersionKey, prefs);

            Database.deleteMatchingFiles(lastDbVersionKey - 1, getDbFileName(), Pattern.compile(filter), prefs);
        }

        return key == null ? "" : key;
    }

    /**
     * The preference name is the hash of the full path, so each versioned file, such as
     * "<pid>_attendees.sqlite5", has its own key entry in the account's event preferences.
     */
    private void storeDbKey(String key, File f) {
        String fileName = Hashing.hash(f.getPath());
        PreferenceStore prefs = Product.getInstance().getComponent(EventPreferencesManager.class).getEventPreferences(attendeeKey);
        prefs.putStringValue(fileName, key);
    }

    /**
     * Removes global preference entries whose name matches the database directory plus the
     * versioned-file pattern and whose version number is below lastDbVersionKey. With
     * lastDbVersionKey 5, a name ending "sqlite3" is removed, while "sqlite5" and "sqlite7" are
     * kept. A number too large for int parses as Integer.MAX_VALUE, so that entry is kept.
     */
    private void deleteStaleDbs(String filter, int lastDbVersionKey, PreferenceStore prefs) {
        Pattern pattern = Pattern.compile(Database.getDatabaseDir(Controller.getContext()) + filter);
        for (String key : prefs.getPreferences().getAll().keySet()) {
            Matcher m = pattern.matcher(key);
            if (m.find()) {
                String group = m.group(1);
                int dbVer = Integer.MAX_VALUE;
                try {
                    dbVer = Integer.parseInt(group);
                } catch (NumberFormatException ex) {
                    // not a version number, keep the key
                }

                if (dbVer < lastDbVersionKey) {
                    prefs.removeKey(key);
                }
            }
        }
    }

    /**
     * Method to get the current database or null if none is open
     *
     * @return SQLiteDatabase
     */
    public Object getDatabase() {
        // The SQLiteDatabase is returned as a plain Object. Callers use it only as a lock and a
        // presence check, and null means no schedule database is open.
        DbHelper db = Database.getOpenDatabase();
        if (db != null) {
            SQLiteDatabase sqLiteDatabase = db.getDatabase();
            if (sqLiteDatabase != null) {
                return sqLiteDatabase;
            }
        }

        return null;
    }

    /**
     * Answers if the field is available from the current database
     *
     * @param context hosting the activity
     * @param table   to check on
     * @param field   to check for
     * @return boolean
     */
    public boolean hasColumn(Context context, String table, String field) {
        // Answers false while no attendee database is attached, so callers do not query a missing
        // alias.
        if (!isDbAttached()) {
            return false;
        }

        DbHelper db = Database.getOpenDatabase();
        return DbHelper.hasColumn(db, table, field);
    }

    /**
     * Directory plus "<pid>_attendees.sqlite". Versioned files add the counter to this, for
     * example "<pid>_attendees.sqlite3".
     */
    public String getDbBasePath() {
        return Database.getDatabaseDir(Controller.getContext()) + getDbFileName();
    }

    /**
     * Path of the file that is currently adopted. When it is unset the value is "", and an empty
     * path reports no file to isDbPresent, getDbSize and attachDb.
     */
    public String getDbVersionPath() {
        return GlobalPreferences.getInstance().getStringValue("pref_db_version_path", "");
    }

    private void setDbVersionPath(String path) {
        GlobalPreferences.getInstance().putStringValue("pref_db_version_path", path);
    }

    /**
     * Each call uses up a version number. A counter of 2 returns the base path plus "3" and leaves
     * 3 stored, so two calls never give the same path.
     */
    private synchronized String getTempDbPath() {
        return getDbBasePath() + nextDbVersion();
    }

    /**
     * The counter is stored in GlobalPreferences under "attendee_version_key" and defaults to 0
     * when absent, for example right after resetDb.
     */
    private synchronized int getDbVersionKey() {
        return GlobalPreferences.getInstance().getIntValue("attendee_version_key", 0);
    }

    private synchronized int nextDbVersion() {
        int ver = getDbVersionKey();
        ver++;
        GlobalPreferences.getInstance().putIntValue("attendee_version_key", ver);
        return ver;
    }

    private String getDbFileName() {
        return this.attendeeKey + "_attendees.sqlite";
    }

    /**
     * Answers if the attendee API is ready to be used meaning
     * it has a token and a db
     *
     * @return boolean
     */
    public boolean isReadyForUse() {
        // Ready means a sync token is present and the version file exists with more than 0 bytes.
        return isLoggedIn() && isDbPresent();
    }

    /**
     * A resource flag for the build, not state of the signed-in user.
     */
    public static boolean needsLoginOnStart(Context context) {
        return context.getResources().getBoolean(R.bool.needs_login_on_app_start);
    }

    /**
     * Answers true if the attendee is logged in by
     * looking for an auth token
     *
     * @return boolean
     */
    public boolean isLoggedIn() {
        // Logged in means the sync preferences of this instance's account key hold a token.
        return SyncUserPrefs.hasSyncToken(this.attendeeKey);
    }

    /**
     * Answers if the restrictions allow syncing
     *
     * @return true if allowed to sync false otherwise
     */
    public boolean canSync() {
        // Both the attendee_list restriction and the absence of an opt-out are required. While the
        // profile is hidden, syncAttendees refuses to run.
        return RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.attendee_list) &&
                !SyncUserPrefs.isAttendeeListOptOut();
    }

    /**
     * Answers if the attendee is being used in a guest role
     * based on the opt-out
     *
     * @return boolean
     */
    public boolean isGuest() {
        // Guest means the user has opted out of the attendee list, the same flag canSync checks.
        return SyncUserPrefs.isAttendeeListOptOut();
    }

    /**
     * Answers if attendees can act
     *
     * @return boolean
     */
    public boolean canConnect() {
        // Only the action_connections restriction is checked here. Opting out does not change the
        // answer.
        return RestrictionManager.getInstance().isAllowedType(RestrictionManager.RestrictionType.action_connections);
    }

    /**
     * Answers if the attendee DB file exists and is not empty
     *
     * @return true if the attendee DB file exists and has content, false otherwise
     */
    public boolean isDbPresent() {
        // A file that exists with 0 bytes counts as absent, and it is logged and reported to
        // analytics each time it is seen.
        File dbv = new File(getDbVersionPath());

        boolean exists = dbv.exists();
        boolean zeroLength = dbv.length() == 0L;
        if (exists && zeroLength) {
            Logger.error(TAG, "Attendee DB is 0 bytes");
            dispatchEvent(new SimpleAnalyticsEvent("Error", "Attendee DB is 0 bytes", "isDBPresent"));
        }
        return (exists && !zeroLength);
    }

    /**
     * Method to determine the size in bytes of the attendee DB
     *
     * @return long
     */
    public long getDbSize() {
        // File.length gives 0 when the version file does not exist or the path is unset.
        File dbv = new File(getDbVersionPath());
        return dbv.length();
    }

    /**
     * Answers if a given db is valid
     *
     * @param database path to check
     * @param key      to use
     * @return true if valid
     */
    public boolean isDbValid(File database, String key) {
        DbHelper helper = new DbHelper(key);
        boolean successful = false;

        try {
            Logger.debug(TAG, "Opening attendee db for validity check...");
            helper.open(database);

            Cursor cursor = helper.rawQuery("PRAGMA QUICK_CHECK");
            try {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    if (TextUtils.equals(value, "ok")) {
                        successful = true;
                    }
                }
            } finally {
                cursor.close();
            }
            if (successful) {
                successful = false;
                Cursor cursor1 = helper.rawQuery("SELECT value FROM info WHERE key='version'");
                try {
                    if (cursor1.moveToFirst()) {
                        String value = cursor1.getString(0);
                        if (!TextUtils.isEmpty(value)) {
                            successful = true;
                        }
                    }
                } finally {
                    cursor1.close();
                }
            }
            Logger.debug(TAG, "Closing attendee db for validity check...");
        } catch (Throwable ex) {
            Logger.error(TAG, "isDbValid( " + database + " )", ex);
            successful = false;
        } finally {
            helper.close();
        }

        return successful;
    }


    /**
     * Runs the same two checks as isDbValid, but against the open schedule database, reading the
     * version through the "attendees" alias. That way it checks the attach as well as the file.
     * The shared helper is not closed. If no database is open, the null helper throws inside the
     * try and the result is false.
     */
    public boolean isScheduleDbValid() {
        DbHelper helper = Database.getOpenDatabase();
        boolean successful = false;

        try {
            Logger.debug(TAG, "Checking the schedule db for valid attendee db...");

            Cursor cursor = helper.rawQuery("PRAGMA QUICK_CHECK");
            try {
                if (cursor.moveToFirst()) {
                    String value = cursor.getString(0);
                    if (TextUtils.equals(value, "ok")) {
                        successful = true;
                    }
                }
            } finally {
                cursor.close();
            }
            if (successful) {
                successful = false;
                Cursor cursor1 = helper.rawQuery("SELECT value FROM attendees.info WHERE key='version'");
                try {
                    if (cursor1.moveToFirst()) {
                        String value = cursor1.getString(0);
                        if (!TextUtils.isEmpty(value)) {
                            successful = true;
                        }
                    }
                } finally {
                    cursor1.close();
                }
            }
            Logger.debug(TAG, "Closing schedule db attendee validity check...");
        } catch (Throwable ex) {
            Logger.error(TAG, "attendee db in schedule db is valid", ex);
            successful = false;
        }

        return successful;
    }

    /**
     * Forgets the adopted attendee database. It drops the cached profile, the download entry, the
     * version path and the version counter, then deletes the matching files. Because the counter
     * was just removed, getDbVersionKey passes the default 0 to deleteMatchingFiles.
     */
    private void resetDb() {
        currentAttendee = null;

        // remove from the downloader
        FileDownloader.deleteDownload(getDbVersionPath());

        // clear all the attendee db preferences
        GlobalPreferences.getInstance().removeKey("pref_db_version_path");
        GlobalPreferences.getInstance().removeKey("attendee_version_key");

        // clear all the database files
        PreferenceStore prefs = Product.getInstance().getComponent(EventPreferencesManager.class).getEventPreferences(attendeeKey);
        Database.deleteMatchingFiles(getDbVersionKey(), getDbFileName(), Pattern.compile(attendeeKey + "_attendees\\.sqlite(\\d+).*"), prefs);
    }

    /**
     * Answers if a profile exists in the cache
     *
     * @return boolean
     */
    public boolean isCachePresent(Context context) {
        // The context is not used. The answer comes from the profile marker stored for this
        // account.
        return SyncUserPrefs.hasUserProfile(this.attendeeKey);
    }

    /**
     * Marks that a user profile exists
     *
     * @param context to track with
     */
    public void markProfileExists(Context context) {
        // Sets the marker that isCachePresent reads. syncThenPrompt relies on it to choose sync
        // over the login flow.
        SyncUserPrefs.markUserProfileExists(this.attendeeKey);
    }

    /**
     * Causes the profile to logout from the server
     */
    public void logout(final Activity context) {
        // Logs out in a fixed order: server logout and cookies, stored user data, session and sync
        // state, caches, the attendee database, tags, social tokens, navigation, and finally the
        // account's event preferences. Unsynced leads stop it early, after only the idle timestamp
        // and cached profile have been reset. A LogoutCompletedEvent is posted at the end.
        Context appContext = context.getApplicationContext();
        lastIdleCheck = 0L;
        currentAttendee = null;

        // A dialog about unsynced leads is posted instead of logging out, and nothing beyond the
        // two resets above happens.
        if (showUnsyncedLeadsWarning()) {
            return;
        }

        ApiClient.request(ApiEndpoint.logout).useGet().execute();
        NetworkUtils.clearCookies();

        List<String> permissions = SyncUserPrefs.getUserPermissions();
        SyncUserPrefs.logout(appContext);

        // if there are changes to the user perms
        if (SyncUserPrefs.getUserPermissions() != permissions) {
            // Runs the cache cleaner on the default executor, so the slow cleanup does not hold up
            // logout.
            TaskExecutor.getDefault().execute(() -> clearEventData());
        }

        onPreLogout();

        Product.getInstance().getAnalytics().reset();
        SessionService sessionService = Product.getInstance().getComponent(SessionService.class);
        sessionService.getSession().subscribe(new SessionCallback(), callback -> asCallback(callback));
        sessionService.getBus().flush();

        Product.getInstance().getComponent(SyncManager.class).clearState();

        // reset user groups
        Product.getInstance().getComponent(AppInfoProvider.class).setAttendeeGroupCode("");

        // reset the user database
        UserDatabase.getInstance().reset();

        // clear the cache
        StateCache.getInstance().reset();

        // Detaches before resetDb, so the files resetDb deletes are no longer attached to the
        // schedule database.
        detachDb();

        FriendStore.getInstance().resetTables();

        TagManager tagManager = Product.getInstance().getComponent(TagManager.class);
        tagManager.clearRoleTags();
        tagManager.clearTags();

        resetDb();

        FacebookApi.getInstance().stopTracking();
        LinkedIn.clearToken(appContext);

        if (AppSettings.isMultiEventApp()) {
            // reset the cached My Events
            GlobalPreferences.getInstance().removeKey("PREF_CACHE_MY_EVENTS");

            // A pending login set by logoutWithFlag is used up here, and navigation is skipped
            // once; otherwise the user is sent home if login is required.
            if (loginPending) {
                loginPending = false;
            } else if (appContext.getResources().getBoolean(R.bool.needs_login_on_app_start) || PidTable.getInstance(appContext).isLoginRequired(StorageUtils.getCurrentPid())) {
                ActivityNavigator navigator = new ActivityNavigator(context);
                navigator.navigateToHome();
            }
        } else {
            DbHelper helper = Database.getOpenDatabase();
            boolean shouldNavigate = appContext.getResources().getBoolean(R.bool.needs_login_on_app_start);

            // In a single-event app with an open schedule database, a mandatory intro login forces
            // navigation and resets its "shown" state so it appears again.
            if (helper != null && Intro.isLoginMandatory()) {
                shouldNavigate = true;
                Intro.resetLoginShown();
            }

            if (loginPending) {
                loginPending = false;
            } else if (shouldNavigate) {
                Intent intent = new Intent(appContext, Loader.getMainActivityClass());
                // NEW_TASK with CLEAR_TASK restarts the main activity on a fresh task, so no
                // screen of the logged-out session stays on the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
        }

        ImageUtils.clearDiskCache();
        StateCache.getInstance().reset();

        // clear event encrypted preferences for the account
        Product.getInstance().getComponent(EventPreferencesManager.class).clearEventPreferences(attendeeKey);
        com.selbero.azimov.model2.logging.Logger.post(new LogoutCompletedEvent());
    }

    /**
     * Method to run the cache cleaner
     */
    private static void clearEventData() {
        // Runs the cache cleaner synchronously with the flag true. logout calls it through the
        // executor.
        CacheCleaner cc = new CacheCleaner();
        cc.run(true);
    }

    /**
     * Set by logoutWithFlag and read once by the next logout, which clears it and skips
     * navigation.
     */
    private boolean loginPending = false;

    /**
     * Method to do a log out that sets a flag to allow the app to navigate to a separate login screen
     *
     * @param activity hosting the login
     * @param during   a login process, if so, then don't send the user to the login screen
     */
    public void logoutWithFlag(final Activity activity, final Boolean during) {
        // A null flag leaves any earlier pending value unchanged.
        if (during != null) {
            loginPending = during;
        }

        logout(activity);
    }

    private boolean showUnsyncedLeadsWarning() {
        // The warning can be turned off through "prefs_ignore_leads_prompt". Otherwise it appears
        // only when at least one lead is unsynced.
        if (!Preferences.getInstance().getBooleanValue("prefs_ignore_leads_prompt", false)) {
            int count = LeadSyncManager.create().countUnsyncedLeads();
            if (count > 0) {
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setArguments(new AlertDialogFragment.Builder()
                        .setTitleRes(R.string.title_warning_dialog)
                        .setMessageRes(R.string.message_warning_unsynced_leads)
                        .setPositiveRes(R.string.logout)
                        .setNegativeRes(android.R.string.cancel)
                        .setAction(AlertType.LEADS_LOGOUT)
                        .build());

                // The dialog is posted as an event rather than shown directly. Its LEADS_LOGOUT
                // action is handled outside this class.
                com.selbero.azimov.model2.logging.Logger.post(new DialogAttachEvent(dialog, "alert"));
                return true;
            }
        }
        return false;
    }

    public void requireLogin(final androidx.fragment.app.FragmentActivity activity, final LoginResultListener listener) {
        // The true flag makes ensureLoggedIn also run onLoginPrompt when isDetachOnLogin allows
        // it.
        ensureLoggedIn(activity, listener, true);
    }

    /**
     * Makes sure the user is logged in, then reports to the listener through finishLoginFlow.
     * After a successful login it posts SyncCompletedEvent, runs onLoginPrompt when the subclass
     * asks for it, and then syncs or finishes directly depending on canSync. A failed login maps
     * false to onCancelled and null to onError.
     */
    public void ensureLoggedIn(final androidx.fragment.app.FragmentActivity activity, final LoginResultListener listener, final boolean attendeeSync) {
        final FinishListener finish = new FinishListener() {
            @Override
            public void onFinish(final Boolean success) {
                if ((success != null) && success) {
                    // let the clients know that the first sync has completed
                    com.selbero.azimov.model2.logging.Logger.post(new SyncCompletedEvent());

                    if (attendeeSync && isDetachOnLogin()) {
                        onLoginPrompt(activity, new FinishListener() {
                            @Override
                            public void onFinish(Boolean success) {
                                if (listener != null) {
                                    if (success != null) {
                                        if (success) {
                                            listener.onResult(false);
                                        } else {
                                            listener.onCancelled();
                                        }
                                    } else {
                                        listener.onResult(false);
                                    }
                                }
                            }
                        });
                    }

                    if (AttendeeApi.getInstance().canSync()) {
                        syncThenPrompt(activity, listener);
                    } else {
                        finishLoginFlow(activity, true, listener, false);
                    }
                } else {
                    finishLoginFlow(activity, success, listener, false);
                }
            }
        };

        // Login is skipped when a token exists and either the subclass needs no login flow or a
        // database is already present. With the default requiresLoginFlow of true, the database
        // must be present too.
        if (isLoggedIn() && (!requiresLoginFlow() || isDbPresent())) {
            finish.onFinish(true);
        } else {
            login(activity, finish);
        }
    }

    /**
     * With a cached profile, it syncs the attendees and reports a non-guest result, then posts
     * LeadsSyncEvent. Without one, it runs the default login handler and reports the outcome as a
     * guest.
     */
    public void syncThenPrompt(final Activity activity, final LoginResultListener listener) {
        if (isCachePresent(activity)) {
            syncAttendees(activity, new FinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    finishLoginFlow(activity, success, listener, false);
                    postLeadsSyncEvent();
                }
            });
        } else {
            startLoginFlow(activity, new FinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    finishLoginFlow(activity, success, listener, true);
                }
            });
        }
    }

    private void postLeadsSyncEvent() {
        com.selbero.azimov.model2.logging.Logger.post(new LeadsSyncEvent());
    }

    /**
     * Maps a Boolean to the listener: true gives onResult(isGuest), false gives onCancelled, null
     * gives onError. Without a listener nothing happens.
     */
    private void finishLoginFlow(Activity activity, Boolean success, LoginResultListener listener, boolean isGuest) {
        if (success != null) {
            if (success) {
                if (listener != null) {
                    listener.onResult(isGuest);
                }
            } else if (listener != null) {
                listener.onCancelled();
            }
        } else if (listener != null) {
            listener.onError();
        }
    }

    private void startLoginFlow(final Activity activity, final FinishListener listener) {
        loginWithDefaults(activity, listener);
    }

    public void loginWithDefaults(final Activity activity, final FinishListener listener) {
        // An empty map makes the profile update send no field values; only a chosen category, if
        // any, is added.
        Map<String, String> config = Collections.emptyMap();
        createLoginHandler(activity, listener).onSuccess(config);
    }

    /**
     * Returns a ProfileCallback that turns profile data into a profile update. The category is
     * picked first when that feature is on. A successful update marks the profile as existing
     * before reporting true. Cancelling reports null and an error reports false.
     */
    public ProfileCallback createLoginHandler(final Activity activity, final FinishListener finish) {
        return new ProfileCallback() {
            @Override
            public void onSuccess(final Map<String, String> map) {
                FinishListener completed = new FinishListener() {
                    @Override
                    public void onFinish(Boolean success) {
                        if ((success != null) && success) {
                            markProfileExists(activity);
                            finish.onFinish(true);
                        } else {
                            finish.onFinish(success);
                        }
                    }
                };

                if (AppSettings.isCategorySelectionEnabled()) {
                    fetchCategories(new CategoriesCallback() {
                        @Override
                        public void onCategories(List<AttendeeCategory> categories) {
                            // A null list means the fetch failed and the login reports false. An
                            // empty list still opens the selector.
                            if (categories == null) {
                                // an error
                                finish.onFinish(false);
                            } else {
                                showCategorySelector(activity, categories, new CategorySelectedCallback() {
                                    @Override
                                    public void onCategorySelected(AttendeeCategory category) {
                                        updateProfile(map, category, completed);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    updateProfile(map, null, completed);
                }
            }

            @Override
            public void onCancelled() {
                finish.onFinish(null);
            }

            @Override
            public void onError(String error) {
                finish.onFinish(false);
            }
        };
    }

    private void showCategorySelector(final Activity activity, final List<AttendeeCategory> categories, final CategorySelectedCallback callback) {
        // The dialog is built on the main thread, because the categories arrive on the network
        // callback.
        AppUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                final View view = View.inflate(activity, R.layout.attendee_select_category, null);

                String prompt = Strings.attendeeCategorySelectionMessage();
                ((TextView) view.findViewById(R.id.message)).setText(prompt);

                final Spinner spinner = (Spinner) view.findViewById(R.id.category_selector);
                spinner.setAdapter(new ArrayAdapter<AttendeeCategory>(activity, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, categories));

                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

                dialog.setView(view);
                dialog.setTitle(R.string.attendee_profile_select_categories_title);
                // The dialog cannot be cancelled, and the positive button is the only way on. The
                // callback therefore fires only with the spinner's selected category.
                dialog.setCancelable(false);

                dialog.create();
                dialog.setPositiveButton(R.string.attendee_profile_select_categories_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AttendeeCategory category = (AttendeeCategory) spinner.getSelectedItem();
                        callback.onCategorySelected(category);
                    }
                });

                dialog.show();
            }
        });
    }

    private interface CategoriesCallback {
        void onCategories(List<AttendeeCategory> categories);
    }

    private interface CategorySelectedCallback {
        void onCategorySelected(AttendeeCategory category);
    }

    /**
     * Builds AttendeeCategory objects from the server list, keeping only entries whose "active"
     * string equals "1". The success flag is not read: a null array throws, and the result becomes
     * null, as it does for any parse error.
     */
    public void fetchCategories(final CategoriesCallback callback) {
        ApiClient.request(ApiEndpoint.profile_get_categories).setDeprecatedArrayCallback(new ApiRequest.JsonArrayCallback() {
            @Override
            public void onJsonArrayReady(boolean success, JSONArray array) {
                try {
                    List<AttendeeCategory> categories = new ArrayList<>(array.length());

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        boolean isActive = obj.getString("active").equals("1");

                        if (isActive) {
                            int id = obj.getInt("id");
                            String name = obj.getString("category");
                            AttendeeCategory cat = new AttendeeCategory(id);
                            cat.setName(name);
                            categories.add(cat);
                        }
                    }

                    callback.onCategories(categories);
                } catch (Exception e) {
                    Logger.error(TAG, "Error retrieving attendee categories", e);
                    callback.onCategories(null);
                }
            }
        }).execute();
    }

    public void updateProfile(final Map<String, String> values, final AttendeeCategory category, final FinishListener callback) {
        // The true flag asks the server for a changelist and applies it to the local attendee
        // database.
        updateProfileFull(values, category, true, callback);
    }

    public void updateProfileFull(final Map<String, String> values, final AttendeeCategory category, final boolean doSync, final FinishListener callback) {
        updateProfileWithCallback(values, category, doSync, callback, null);
    }

    /**
     * Sends a body of the form {"data": {...}, "categories": ...}. Each map entry becomes a field
     * of "data", and "categories" is added only when a category is given. A JSONException is
     * logged, and whatever was built by then is still sent.
     */
    public void updateProfileWithCallback(final Map<String, String> values, final AttendeeCategory category, final boolean doSync, final FinishListener callback, final Runnable onSyncRunnable) {
        JSONObject json = new JSONObject();

        try {
            JSONObject data = new JSONObject();
            for (Map.Entry<String, String> e : values.entrySet()) {
                data.put(e.getKey(), e.getValue());
            }

            json.put("data", data);

            if (category != null) {
                json.put("categories", category.toJson());
            }
        } catch (JSONException e) {
            Logger.error(TAG, "updateAttendeeProfile", e);
        }

        sendProfileUpdate(doSync, callback, onSyncRunnable, json);
    }

    /**
     * Posts the updates as a JSON string together with the external auth token. The "changelist"
     * flag is added only when doSync is set, and the call is scoped to the current pid.
     */
    public void sendProfileUpdate(final boolean doSync, final FinishListener callback, final Runnable onSyncRunnable, JSONObject json) {
        final Context context = Controller.getContext();

        Map<String, String> params = new HashMap<>(4);
        params.put("updates", json.toString());

        String externalToken = Product.getInstance().getExternalToken();
        // the token itself is a secret, only log whether one is present
        Logger.debug(TAG, "auth_token=" + (externalToken != null ? "<hidden>" : null));
        params.put("auth_token", externalToken);
        if (doSync) {
            params.put("changelist", "1");
        }

        AttendeeApi self = this;

        ApiClient.request(ApiEndpoint.profile_update).enablePid().setParams(params).setObjectCallback((success, request, json1) -> self.handleProfileUpdate(callback, doSync, json, context, onSyncRunnable, success, request, json1)).execute();
    }

    /**
     * A failed request reports false, and without sync a success reports true. With sync the sent
     * fields are merged into the stored session first. Then the Base64 changelist from the
     * response is decoded and applied, after a full sync when no database is present yet. A null
     * response makes the decode throw, which is caught and reported as false.
     */
    private void handleProfileUpdate(final FinishListener callback, final boolean doSync, JSONObject json, final Context context, final Runnable onSyncRunnable, boolean success, ApiRequest request, JSONObject data) {
        if (!success) {
            notifyResult(false, callback);
        } else {
            if (!doSync) {
                notifyResult(true, callback);
            } else {
                saveProfileFields(request, json);

                try {
                    String changeList = null;

                    if (data != null) {
                        // A missing "changelist" key gives "", which decodes to an empty string.
                        // applyChangelist then runs with no statements and still has to validate
                        // the copy.
                        changeList = data.optString("changelist", "");
                    }

                    String changes = new String(Base64.decode(changeList, 0));
                    AttendeeApi self = this;
                    FinishListener handler = result -> self.applyChangelistResponse(changes, context, callback, result);

                    if (!isDbPresent()) {
                        if (onSyncRunnable != null) {
                            // Runs before the sync. makeProfileVisible uses this slot to clear the
                            // opt-out, without which canSync would drop the sync.
                            onSyncRunnable.run();
                        }
                        syncAttendees(context, handler);
                    } else {
                        handler.onFinish(true);
                    }
                } catch (Exception e) {
                    Logger.debug(TAG, "Error during attendee profile update: " + e.getMessage());
                    notifyResult(false, callback);
                }
            }
        }
    }

    /**
     * A true sync result applies the changelist and, when that works, marks the database
     * downloaded and posts LeadsSyncEvent. A false result reports false. A null result, meaning
     * the sync was skipped, sends nothing to the callback.
     */
    private void applyChangelistResponse(String changelist, Context context, FinishListener callback, Boolean result) {
        if (result != null) {
            if (result) {
                boolean updated = applyChangelist(changelist);

                if (updated) {
                    StorageUtils.setDbDownloaded(context, true);
                    com.selbero.azimov.model2.logging.Logger.post(new LeadsSyncEvent());
                }

                notifyResult(updated, callback);
            } else {
                notifyResult(false, callback);
            }
        }
    }

    protected void notifyResult(boolean status, FinishListener callback) {
        if (callback != null) {
            callback.onFinish(status);
        }
    }

    /**
     * Merges the fields that were sent into the stored session. This happens only when the request
     * carries a "token" parameter and the current sync state has a token account with that same
     * token. The merged profile is saved, the state is read again, and the session repository
     * stores it.
     */
    private void saveProfileFields(ApiRequest request, JSONObject json) {
        Object token = request.getParams().get("token");

        if (json != null && token != null) {
            UserInfo profile = SyncLoginRequest.parseUser(json);
            SyncManager manager = Product.getInstance().getComponent(SyncManager.class);

            com.annimon.stream.Optional.ofNullable(manager.getState())
                    .filter(s -> hasMatchingToken(token, s))
                    .executeIfPresent(s -> mergeProfileFields(profile, manager, s))
                    .map(s -> loadFields(manager, s))
                    .ifPresent(s -> saveSnapshot(s));
        }
    }

    private static boolean hasMatchingToken(Object token, SyncSnapshot s) {
        // True when any account in the snapshot is a TokenAccount whose token equals the string
        // form of the request token.
        return com.annimon.stream.Stream.of(s.getAccounts()).filter(account -> isTokenAccount(account)).filter(account -> matchesToken(token, account)).findFirst().isPresent();
    }

    private static boolean isTokenAccount(Account a) {
        return (a instanceof TokenAccount);
    }

    private static boolean matchesToken(Object token, Account a) {
        return com.annimon.stream.Objects.equals(a.getToken(), token.toString());
    }

    private static void mergeProfileFields(UserInfo profile, SyncManager m, SyncSnapshot s) {
        // Reduces the list [new profile, stored profile] after dropping nulls. With both present
        // the call becomes mergeProfile(stored, new), merging the new fields onto the stored ones.
        // With only one present, that one is saved as it is.
        com.annimon.stream.Stream.of(new UserInfo[]{profile, s.getProfile().orElse(null)}).filter(f -> isNotNull(f)).reduce((f1, f2) -> mergeFields(m, f1, f2)).ifPresent(f -> saveMergedFields(m, s, f));
    }

    private static UserInfo mergeFields(SyncManager m, UserInfo profile, UserInfo basedOn) {
        return m.mergeProfile(basedOn, profile);
    }

    private static void saveMergedFields(SyncManager m, SyncSnapshot s, UserInfo f) {
        m.updateProfile(s.getUserId(), f);
    }

    /**
     * Reads the state again for the same user after updateProfile, so the saved snapshot has the
     * merged profile.
     */
    private static SyncSnapshot loadFields(SyncManager m, SyncSnapshot s) {
        return m.getStateFor(s.getUserId());
    }

    private static void saveSnapshot(SyncSnapshot s) {
        Product.getInstance().getComponent(SessionService.class).getRepository().save(s);
    }

    private static boolean isNotNull(UserInfo f) {
        return f != null;
    }

    private static SessionCallback asCallback(SessionCallback callback) {
        return callback;
    }

    /**
     * Sets "profile_visible" to "1" with sync on. The opt-out is cleared before the sync, but only
     * when no database is present, since that is the only case in which the runnable runs.
     */
    public void makeProfileVisible(final FinishListener callback) {
        HashMap<String, String> config = new HashMap<>(3);
        config.put("profile_visible", "1");

        updateProfileWithCallback(config, null, true, callback, new Runnable() {
            @Override
            public void run() {
                // we now have an active profile that can be synced
                SyncUserPrefs.setAttendeeListOptOut(false);
            }
        });
    }

    /**
     * Sets "profile_visible" to "0" without sync. After a successful update, the opt-out is set
     * and the database detached and reset under optOutLock, so a download finishing at the same
     * moment is dropped rather than attached. A false or null result is passed on unchanged.
     */
    public void makeProfileHidden(final Context context, final FinishListener callback) {
        HashMap<String, String> config = new HashMap<>(3);
        config.put("profile_visible", "0");
        FinishListener listener = new FinishListener() {
            @Override
            public void onFinish(Boolean result) {
                if ((result != null) && result) {
                    synchronized (optOutLock) {
                        SyncUserPrefs.setAttendeeListOptOut(true);

                        // reset attendee info and attendee db if the user chooses to opt out ( hide profile )
                        detachDb();
                        resetDb();
                    }

                    if (callback != null) {
                        callback.onFinish(true);
                    }
                } else {
                    if (callback != null) {
                        callback.onFinish(result);
                    }
                }
            }
        };


        updateProfileFull(config, null, false, listener);
    }

    public void clearPictures(FinishListener callback) {
        HashMap<String, String> updates = new HashMap<>();
        // Empty strings are sent for both picture fields, and the update runs with sync like any
        // other updateProfile call.
        updates.put("picture_url", "");
        updates.put("picture_big_url", "");
        updateProfile(updates, null, callback);
    }

    /**
     * Copies the network's small and large picture URLs into the profile. A failed or cancelled
     * fetch passes its Boolean straight to the callback. Facebook asks for a login on
     * LoginRequiredException and tries once more. Only FACEBOOK and LINKEDIN are handled; any
     * other value never calls the callback.
     */
    public void linkSocialAccount(Activity activity, SocialNetwork network, final FinishListener callback) {
        final PairCallback<Pair<String, String>> pairCallback = new PairCallback<Pair<String, String>>() {

            @Override
            public void onResult(Boolean success, final Pair<String, String> attr) {
                if (success == null || !success) {
                    callback.onFinish(success);
                } else {
                    Map<String, String> updates = new HashMap<String, String>();
                    updates.put("picture_url", attr.first);
                    updates.put("picture_big_url", attr.second);
                    updateProfile(updates, null, callback);
                }
            }
        };

        switch (network) {
            case FACEBOOK:

                try {
                    FacebookApi.getInstance().getProfilePictureUrls(pairCallback);
                } catch (LoginRequiredException ex) {
                    FacebookApi.getInstance().login(activity, new FinishListener() {
                        @Override
                        public void onFinish(Boolean success) {
                            if (success != null && success) {
                                try {
                                    FacebookApi.getInstance()
                                            .getProfilePictureUrls(pairCallback);
                                } catch (LoginRequiredException loginEx) {
                                    Logger.error(TAG, "Facebook error", loginEx);
                                    pairCallback.onResult(false, null);
                                }
                            } else {
                                pairCallback.onResult(success, null);
                            }
                        }
                    });
                }
                break;

            case LINKEDIN:
                LinkedIn.fetchPictureUrls(activity, pairCallback);
                break;
        }
    }

    public void uploadPicture(String imagePath, FinishListener callback) {
        // Hands the image path to RemoteSync, which reports through the same callback.
        RemoteSync sync = new RemoteSync();
        sync.setImagePath(imagePath);
        sync.start(callback);
    }

    /**
     * Fetches the profile from the chosen network and saves it through updateProfile. When sharing
     * is enabled it also starts a share sync whose result is ignored. Cancelling reports null and
     * errors report false. A Facebook fetch that needs login logs in and retries once.
     */
    public void shareToSocial(final Activity context, final SocialNetwork network, final FinishListener callback) {
        final ProfileCallback profileCallback = new ProfileCallback() {

            @Override
            public void onSuccess(Map<String, String> attr) {
                updateProfile(attr, null, callback);

                if (AppSettings.isShareEnabled()) {
                    ScheduleShareService t = Product.getInstance().createTracker();
                    t.startShareSync(new ShareResultListener() {
                        @Override
                        public void onResult(Boolean success, String details) {
                        }
                    });
                }
            }

            @Override
            public void onCancelled() {
                callback.onFinish(null);
            }

            @Override
            public void onError(String error) {
                callback.onFinish(false);
            }
        };

        switch (network) {
            case FACEBOOK:
                try {
                    FacebookApi.getInstance().getProfile(profileCallback);
                } catch (LoginRequiredException ex) {
                    FacebookApi.getInstance().login(context, new FinishListener() {
                        @Override
                        public void onFinish(Boolean success) {
                            if (success != null && success) {
                                try {
                                    FacebookApi.getInstance().getProfile(profileCallback);
                                } catch (LoginRequiredException loginEx) {
                                    Logger.error(TAG, "Facebook share error", loginEx);
                                    profileCallback.onError(null);
                                }
                            } else {
                                profileCallback.onError(null);
                            }
                        }
                    });
                }
                break;

            case LINKEDIN:
                LinkedIn.fetchProfile(profileCallback);
                break;
        }
    }

    public void logoutIfNeeded(Activity activity) {
        // Runs performLogout only when isIdleTimeout reports that the idle period has passed,
        // which also resets the timer.
        if (isIdleTimeout()) {
            performLogout(activity);
        }
    }

    /**
     * Acts only when logged in. It clears the login session listener and starts the note, lead,
     * favorite, remote data and game syncs. When sharing is on it unshares, ignoring the result.
     * An attendee sync then resets consent and updates the tag alias. The service reset and
     * LogoutEvent follow immediately, without waiting for that sync.
     */
    protected void performLogout(final Activity activity) {
        if (isLoggedIn()) {
            LoginSession.getInstance().setListener(null);
            Product.getInstance().getNoteSync().sync();
            LeadSyncManager.create().sync();
            Product.getInstance().getFavoriteSyncApi().sync(null);

            ScheduleShareService t = Product.getInstance().createTracker();
            if (t.isEnabled()) {
                t.unshare(new ShareResultListener() {
                    @Override
                    public void onResult(Boolean success, String details) {
                    }
                });
            }

            new RemoteDataSync().sync();
            GameApi.getInstance().syncActions();

            syncAttendees(activity, new FinishListener() {
                @Override
                public void onFinish(Boolean success) {
                    ConsentHelper.getInstance().resetConsent(Controller.getContext());
                    if (null != success) {
                        setTagAlias(success);
                    }
                }
            });

            ServiceManager.getInstance().reset();
            com.selbero.azimov.model2.logging.Logger.post(new LogoutEvent());
        }
    }

    /**
     * Called with the result of the attendee sync started by {@link #performLogout(Activity)};
     * on success the user id is set as the tag alias
     *
     * @param synced result of the attendee sync
     */
    protected void setTagAlias(boolean synced) {
        // Only a successful sync sets the alias, to the user id of the current pid as a decimal
        // string.
        if (synced) {
            long user = SyncUserPrefs.getUserId(StorageUtils.getCurrentPid());
            TagManager tm = Product.getInstance().getComponent(TagManager.class);
            tm.setAlias(Long.toString(user));
        }
    }

    /**
     * Offline checks answer false and leave the timestamp alone, so time spent offline still
     * counts. For example, with a 600 second setting the limit is 600000 ms. A check 600001 ms or
     * more after the last one that fired returns true and restarts the timer.
     */
    private boolean isIdleTimeout() {
        if (!NetworkUtils.isOnline()) {
            return false;
        }

        long now = System.currentTimeMillis();
        long timeout = (AppSettings.getIdleTimeoutSeconds() * 1000L);

        if ((now - lastIdleCheck) > timeout) {
            lastIdleCheck = now;
            return true;
        }
        return false;
    }

    public interface LoginResultListener {
        void onCancelled();

        void onResult(boolean isGuest);

        void onError();
    }

    public boolean isDbAttached() {
        synchronized (dbAttachLock) {
            return dbAttached;
        }
    }

    /**
     * Name and picture URLs come from the attendee row when there is one. Values in the external
     * preferences replace them. Each field is null only when both sources lack it.
     */
    public AttendeeProfile getExternalProfile() {
        Attendee2 attendee = getCurrentAttendee();
        String name = null;
        String pictureUrl = null;
        String pictureUrlBig = null;

        if (attendee != null) {
            name = attendee.getName();
            pictureUrlBig = attendee.getPictureBigUrl();
            pictureUrl = attendee.getPictureUrl();
        }

        PreferenceStore prefs = SyncUserPrefs.getExternalPrefs();
        name = prefs.getStringValue("external_user_profile_name", name);
        pictureUrl = prefs.getStringValue("external_user_picture_url", pictureUrl);
        pictureUrlBig = prefs.getStringValue("external_user_picture_big_url", pictureUrlBig);
        return new AttendeeProfile(name, pictureUrl, pictureUrlBig);
    }

    /**
     * Setup is needed only when there is no attendee row and no cached profile, syncing or
     * connections are allowed, and hasExtraSetup is true. With the default hasExtraSetup this
     * always returns false.
     */
    public boolean needsSetup() {
        boolean syncAllowed = canSync();
        boolean dbPresent = getCurrentAttendee() != null;
        boolean cachePresent = isCachePresent(Controller.getContext());

        boolean connectionsAllowed = canConnect();

        return !dbPresent && !cachePresent &&
                (syncAllowed || connectionsAllowed) &&
                hasExtraSetup();
    }

    /**
     * Default: there are no cached credentials, so it reports false to the callback and returns
     * false.
     */
    public boolean loginWithCachedCredentials(FinishListener callback, boolean reportFailure) {
        if (callback != null) {
            callback.onFinish(false);
        }

        return false;
    }

    public boolean hasExtraSetup() {
        return false;
    }

    public void onPreLogout() {
    }

    /**
     * Subclasses run their login UI and report true, false or null. ensureLoggedIn maps those to a
     * result, onCancelled or onError.
     */
    public abstract void login(androidx.fragment.app.FragmentActivity activity, FinishListener listener);

    /**
     * Sends the fields as JSON to create_account, then logs in with the collected email and
     * password. A failed request or failed login reports false, and otherwise the login's own
     * result is passed on.
     */
    public void syncCollection(Collection<CreateAccountField> fields, FinishListener callback) {
        // The new account's fields go to the server by key; its email and password then log it in.
        Map<String, Object> params = new HashMap<>();
        String[] credentials = new String[2]; // email, password
        for (CreateAccountField field : fields) {
            Object value = field.getValue();
            if (value instanceof PasswordValue) {
                // A password field is unwrapped to its plain string. That string is both sent as
                // the field value and kept as the login password.
                value = credentials[1] = ((PasswordValue) value).getPassword();
            } else if (field.getType() == CreateAccountField.FieldType.email) {
                credentials[0] = (String) value;
            }
            params.put(field.getKey(), value);
        }
        ApiClient.request(ApiEndpoint.create_account)
                .setParams(params)
                .setJsonContentType()
                .setObjectCallback((success, request, json) -> {
                    if (!success) {
                        callback.onFinish(false);
                        return;
                    }
                    SyncLoginRequest.login(Controller.getAppContext(), new SyncLoginRequest.LoginCallback() {
                        @Override
                        public void onResult(boolean loggedIn, int responseCode) {
                            callback.onFinish(loggedIn);
                        }

                        @Override
                        public void onFailure() {
                            callback.onFinish(false);
                        }
                    }, credentials[0], credentials[1], true);
                })
                .execute();
    }

    /**
     * Default does nothing and never calls the listener. ensureLoggedIn calls it only when
     * isDetachOnLogin returns true.
     */
    public void onLoginPrompt(Activity activity, FinishListener listener) {
    }

    public boolean hasSocialLink() {
        return false;
    }

    /**
     * Default true means ensureLoggedIn also needs a present database before it skips the login
     * step.
     */
    protected boolean requiresLoginFlow() {
        return true;
    }

    /**
     * Answers if {@link #onLoginPrompt(Activity, FinishListener)} is run after a successful login, default false
     *
     * @return true to run it else false
     */
    public boolean isDetachOnLogin() {
        return false;
    }

    /**
     * Flag to override signup, default false
     *
     * @return true if it is a signup
     */
    public boolean isSignupFlow() {
        return false;
    }

    /**
     * Marker classes with no data, posted on the model2 logging bus so listeners can react to
     * logout, sync, lead sync, database changes and similar moments.
     */
    public static class LogoutEvent {
    }

    public static class SyncEvent {
    }

    public static class SyncCompletedEvent {
    }

    public static class LogoutCompletedEvent {
    }

    public static class LeadsSyncEvent {
    }

    public static class DbChangedEvent {
    }

    public static class BadgeActivatedEvent {
    }
}
