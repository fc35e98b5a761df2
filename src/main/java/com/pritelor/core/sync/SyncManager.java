/*
 * Maintains an in-memory SyncSnapshot of the user's id, profile, roles and accounts, and mirrors
 * changes into preference stores and the role database. init submits buildState to the executor,
 * which rebuilds the snapshot from stored preferences and database roles. Event handlers later
 * refresh the profile from the attendee record. Public update methods replace the snapshot under
 * this object's lock, write profile and account fields back through saveProfile and saveAccount,
 * and start a background RoleSync whose completion posts LeadsSyncedEvent. Dependencies bundles
 * all storage access so it can be swapped through the package-private constructor.
 */
package com.pritelor.core.sync;

import android.util.Log;

import com.pritelor.core.AppInfoSource;
import com.pritelor.core.product.Product;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.PreferenceStore;
import com.selbero.azimov.model2.Attendee2;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.model2.StorageUtils;
import com.selbero.azimov.model2.logging.Logger;
import com.selbero.azimov.data.favorites.UserDatabase;
import com.selbero.azimov.schedule2.LeadsSyncedEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.services.TagManager;
import com.selbero.azimov.services.TaskExecutor;
import com.selbero.azimov.util.Hashing;
import com.selbero.azimov.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Keeps track of the local state of objects to be synced and hands the items over to RoleSync.
 */

public class SyncManager implements AppInfoSource {

    private final Dependencies dependencies;
    private final ExecutorService executor;

    /**
     * Current snapshot, read and written only inside synchronized methods; it is null until
     * buildState finds a user id, and again after clearState.
     */
    private SyncSnapshot state;
    /**
     * Role database handle, opened lazily by buildState or syncItems and replaced on logout.
     */
    private RoleStore database;

    public SyncManager() {
        this(new Dependencies(), TaskExecutor.getSecondSerial().getExecutorService());
    }

    /**
     * Lets callers inject storage access and an executor in place of the defaults.
     */
    SyncManager(Dependencies dependencies, ExecutorService executor) {
        this.dependencies = dependencies;
        this.executor = executor;
    }

    @Override
    public void init() {
        scheduleBuildState();
        // The @Subscribe handlers below depend on this registration; buildState is only submitted,
        // so state may still be null when init returns.
        Logger.register(this);
    }

    @Subscribe
    public void onAttendeeDbReady(AttendeeApi.DbChangedEvent ready) {
        scheduleLoadProfile();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeApi.LeadsSyncEvent leadsSync) {
        scheduleLoadProfile();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeApi.LogoutCompletedEvent dbReady) {
        // Only the role store is reopened on logout; the snapshot is not cleared here.
        database = dependencies.openDatabase();
    }

    private void scheduleLoadProfile() {
        executor.submit(() -> loadProfile());
    }

    private void loadProfile() {
        SyncSnapshot currentState = currentState();
        // Without a snapshot, or with the unset id -1, there is no user to load, so the refresh is
        // skipped.
        if (currentState == null || -1 == currentState.getUserId()) return;
        Attendee2 attendee = new Attendee2(currentState.getUserId());
        // Profile fields are read only when the attendee record has a serial; otherwise the
        // snapshot stays as it is.
        if (attendee.hasSerial()) {
            String firstName = attendee.getFirstName();
            String lastName = attendee.getLastName();
            String profileName = attendee.getName();
            String pictureUrl = attendee.getPictureUrl();
            String pictureBigUrl = attendee.getPictureBigUrl();
            String hasEmail = attendee.getText("has_email");
            // The email is taken only when has_email is exactly "1", the value saveProfile writes
            // for a non-empty email; "0", empty or missing gives an empty email.
            String email = StringUtil.isNotEmpty(hasEmail) && hasEmail.equals("1") ? attendee.getText("email") : "";
            UserProfile userProfile =
                    new UserProfile(firstName, lastName, profileName, pictureUrl, pictureBigUrl, email);
            // updateProfile replaces the snapshot's profile and also writes these fields back
            // through saveProfile.
            updateProfile(currentState.getUserId(), userProfile);
        }
    }

    private void scheduleBuildState() {
        executor.submit(() -> buildState());
    }

    private void buildState() {

        if (database == null) {
            database = dependencies.openDatabase();
        }
        // Blocks the executor thread until all stored roles are collected into one list.
        List<Role> roles = database.getRoles().toList().toMaybe().blockingGet(new ArrayList<>());

        String userKey = dependencies.getCurrentUserKey();
        PreferenceStore prefs = dependencies.prefsForUser(userKey);
        // A stored user id of -1, the default when none was saved, means no user, so no snapshot
        // is built and state keeps its previous value.
        long userId = prefs.getLongValue("Sync_user_id", -1);

        if (-1 == userId) {
            // FIXME: Is it worth trying to get the user from another source?
            return;
        }

        PreferenceStore sessionPrefs = dependencies.sessionPrefs();

        // Missing profile fields are read as empty strings.
        String userFirstName = sessionPrefs.getStringValue("external_user_first_name", "");
        String userLastName = sessionPrefs.getStringValue("external_user_last_name", "");
        String userName = sessionPrefs.getStringValue("external_user_profile_name", "");
        String userPictureUrl = sessionPrefs.getStringValue("external_user_picture_url", "");
        String userPictureBigUrl = sessionPrefs.getStringValue("external_user_picture_big_url", "");
        String email = sessionPrefs.getStringValue("external_user_profile_email", "");
        UserProfile userProfile = new UserProfile(userFirstName, userLastName, userName, userPictureUrl, userPictureBigUrl, email);

        List<Account> localAccounts = new ArrayList<>();

        String token = prefs.getStringValue("Sync_token", "");
        String refreshToken = prefs.getStringValue("Sync_refresh_token", "");
        long tokenExpires = prefs.getLongValue("Sync_token_expires", 0);

        // The token account is included whenever a user id exists; its fixed provider id "eb" keys
        // it in the snapshot.
        localAccounts.add(new TokenAccount(userId, token, refreshToken, tokenExpires));

        // Try to read external auth data.
        PreferenceStore appPrefs = dependencies.appPrefs();

        String externalProviderId = appPrefs.getStringValue("external_provider_id", "");
        String externalUserId = appPrefs.getStringValue("external_user_id", "");

        // The external account is added only when both provider id and user id are non-empty; its
        // token fields may still be empty or 0.
        if (StringUtil.isNotEmpty(externalProviderId) && StringUtil.isNotEmpty(externalUserId)) {

            String externalToken = appPrefs.getStringValue("external_token", "");
            long externalTokenExpires = appPrefs.getLongValue("external_token_expires", 0);
            String externalRefreshToken = appPrefs.getStringValue("external_refresh_token", "");

            localAccounts.add(new AuthAccount(externalProviderId, externalUserId, externalToken, externalRefreshToken, externalTokenExpires));
        }

        // Try to read the last social auth data.

        PreferenceStore cachePrefs = dependencies.cachePrefs();

        String lastSocialNetworkId = cachePrefs.getStringValue("Sync_social_network_id", "");

        // The cached value has the form provider:::user written by saveAccount; "net:::42" splits
        // into two parts and yields a SocialAccount, while "net:::42:::x" gives three parts and
        // "net:::" gives one, so both are ignored.
        if (StringUtil.isNotEmpty(lastSocialNetworkId) && lastSocialNetworkId.contains(":::")) {

            String[] parts = lastSocialNetworkId.split(":::");

            if (parts.length == 2) {
                localAccounts.add(new SocialAccount(parts[0], parts[1]));
            }
        }

        // SyncSnapshot keys accounts by provider id, so if two collected accounts share one, the
        // later one in this list wins.
        SyncSnapshot snapshot = new SyncSnapshot(userId, userProfile, roles, localAccounts);
        setState(snapshot);
    }

    private synchronized void setState(SyncSnapshot next) {
        state = next;
    }

    private synchronized SyncSnapshot currentState() {
        return state;
    }

    /**
     * Returns the snapshot only when it belongs to the given user; any other id, or no snapshot,
     * gives null.
     */
    public SyncSnapshot getStateFor(long userId) {

        SyncSnapshot currentState = currentState();

        if (currentState != null && currentState.getUserId() == userId) {

            return currentState;
        }

        return null;
    }

    public SyncSnapshot getState() {
        return currentState();
    }

    /**
     * Replaces the whole snapshot, then saves the profile, starts an asynchronous role sync and
     * saves each account; the role sync may still be running when this returns.
     */
    public synchronized void replaceState(long userId,
                                          String userKey,
                                          UserInfo profile,
                                          List<Role> items,
                                          List<Account> accounts) {

        state = new SyncSnapshot(userId, profile, items, accounts);
        saveProfile(profile);
        syncItems(userId, userKey, items);

        for (Account account : accounts) {

            saveAccount(userKey, account);
        }
    }

    /**
     * Copies each non-null field of profile onto basedOn and returns basedOn itself, which is
     * changed in place; null fields keep the old value, but empty strings overwrite it. For
     * example, basedOn with first name A and email e, merged with a profile of first name B and
     * null email, ends with B and e.
     */
    public UserInfo mergeProfile(UserInfo basedOn, UserInfo profile) {

        if (basedOn.equals(profile)) return basedOn;

        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String name = profile.getName();
        String pictureUrl = profile.getPictureUrl();
        String pictureBigUrl = profile.getPictureBigUrl();
        String email = profile.getEmail();

        if (null != firstName) {

            basedOn.setFirstName(firstName);
        }

        if (null != lastName) {

            basedOn.setLastName(lastName);
        }

        if (null != name) {

            basedOn.setName(name);
        }

        if (null != pictureUrl) {

            basedOn.setPictureUrl(pictureUrl);
        }

        if (null != pictureBigUrl) {

            basedOn.setPictureBigUrl(pictureBigUrl);
        }

        if (null != email) {

            basedOn.setEmail(email);
        }
        return basedOn;
    }

    public synchronized void updateProfile(long userId,
                                           UserInfo profile) {
        if (profile == null) return;

        // Items and accounts are carried over from the current snapshot, or are empty when there
        // is none; the user id always comes from the argument.
        SnapshotBuilder snapshot = new SnapshotBuilder().copyFrom(state);
        this.state = new SyncSnapshot(userId, profile, snapshot.items, snapshot.accounts);
        saveProfile(profile);
    }

    public synchronized void updateItems(long userId,
                                         String userKey,
                                         List<Role> items) {
        // The role sync starts before the snapshot is rebuilt, and the rebuilt snapshot keeps the
        // previous profile and accounts with the new items.
        syncItems(userId, userKey, items);
        SnapshotBuilder snapshotBuilder = new SnapshotBuilder().copyFrom(state);
        this.state = new SyncSnapshot(userId, snapshotBuilder.profile, items, snapshotBuilder.accounts);
    }

    public synchronized void updateAccounts(long userId,
                                            String userKey,
                                            Collection<Account> accounts) {
        // getAccounts returns a fresh set, so merging here cannot change the previous snapshot's
        // account map.
        SnapshotBuilder snapshot = new SnapshotBuilder().copyFrom(state);
        Set<Account> mergedAccounts = snapshot.accounts;
        mergedAccounts.removeAll(accounts);  // NOTE:  The remove above is important: Set only
        // replaces keys, not values if keys identical
        mergedAccounts.addAll(accounts);
        this.state = new SyncSnapshot(userId, snapshot.profile, snapshot.items, mergedAccounts);

        // Every merged account is saved, not only the incoming ones, so unchanged accounts are
        // written again too.
        for (Account account : mergedAccounts) {
            saveAccount(userKey, account);
        }
    }

    public synchronized void clearState() {
        this.state = null;
    }

    private void saveProfile(UserInfo profile) {
        if (profile == null) return;

        String pictureUrl = profile.getPictureUrl();
        String pictureBigUrl = profile.getPictureBigUrl();
        String email = profile.getEmail();
        String firstName = profile.getFirstName();
        String lastName = profile.getLastName();
        String profileName = profile.getName();

        PreferenceStore prefs = dependencies.sessionPrefs();

        // Each field is written only when non-null, to both the session store and the user data;
        // the profile name goes only to the session store.
        if (null != pictureUrl) {
            prefs.putStringValue("external_user_picture_url", pictureUrl);
            SyncUserPrefs.putUserData("picture_url", pictureUrl);
        }

        if (null != pictureBigUrl) {
            prefs.putStringValue("external_user_picture_big_url", pictureBigUrl);
            SyncUserPrefs.putUserData("picture_big_url", pictureBigUrl);
        }

        if (null != email) {
            prefs.putStringValue("external_user_profile_email", email);
            // has_email becomes "1" for a non-empty email and "0" for an empty one, which is the
            // flag loadProfile checks before reading the email.
            SyncUserPrefs.putUserData("has_email", Integer.valueOf(StringUtil.isNotEmpty(email) ? 1 : 0).toString());
            SyncUserPrefs.putUserData("email", email);
        }

        if (null != firstName) {
            prefs.putStringValue("external_user_first_name", firstName);
            SyncUserPrefs.putUserData("first_name", firstName);
        }

        if (null != lastName) {
            prefs.putStringValue("external_user_last_name", lastName);
            SyncUserPrefs.putUserData("last_name", lastName);
        }

        if (null != profileName) {
            prefs.putStringValue("external_user_profile_name", profileName);
        }
    }

    private void syncItems(long userId, String userKey, List<Role> items) {
        // Opens the role store lazily, because this may run before buildState has opened it.
        if (database == null) {
            database = dependencies.openDatabase();
        }

        // RoleSync runs on the io scheduler; each emitted role goes to handleItem, an error is
        // logged by its message, and completion posts LeadsSyncedEvent.
        new RoleSync(
                dependencies.prefsForUser(userKey),
                database,
                dependencies.getTagManager()
        ).syncRoles(userId, items)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(item -> handleItem(item),
                        throwable -> logError(throwable),
                        () -> postSyncEvent()
                );
    }

    private static void handleItem(Role item) throws Exception {
    }

    private static void logError(Throwable throwable) throws Exception {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.d(TAG, String.valueOf(throwable.getMessage()));
    }

    private static void postSyncEvent() throws Exception {
        Logger.post(new LeadsSyncedEvent());
    }

    /**
     * Each account kind goes to its own store: token accounts to the per-user prefs, auth accounts
     * to the external prefs, and social accounts to the cache prefs; any other subclass is not
     * saved.
     */
    private void saveAccount(String userKey, Account account) {
        if (account instanceof TokenAccount) {
            PreferenceStore prefs = dependencies.prefsForUser(userKey);
            // -1L is passed as the fallback for the parsed id, the same value buildState treats as
            // no user.
            prefs.putLongValue("Sync_user_id", Hashing.parseLong(account.getUserId(), -1L));
            prefs.putStringValue("Sync_token", account.getToken());
            prefs.putLongValue("Sync_token_expires", account.getExpiresAt());
            prefs.putStringValue("Sync_refresh_token", account.getRefreshToken());

        } else if (account instanceof AuthAccount) {
            PreferenceStore prefs = dependencies.appPrefs();
            prefs.putStringValue("external_provider_id", account.getProviderId());
            prefs.putStringValue("external_token", account.getToken());
            prefs.putLongValue("external_token_expires", account.getExpiresAt());
            prefs.putStringValue("external_refresh_token", account.getRefreshToken());
            prefs.putStringValue("external_user_id", account.getUserId());
        } else if (account instanceof SocialAccount) {
            // Stored as provider:::user, the format buildState splits back into a SocialAccount.
            String key = account.getProviderId() + ":::" + account.getUserId();
            dependencies.cachePrefs().putStringValue("Sync_social_network_id", key);
        }
    }

    /**
     * Unpacks a snapshot into parts the update methods can recombine; with a null snapshot it
     * keeps a null profile and empty items and accounts, so updates also work before any state
     * exists.
     */
    private class SnapshotBuilder {
        private UserInfo profile = null;
        private List<Role> items = new ArrayList<>();
        private Set<Account> accounts = new HashSet<>();

        public SnapshotBuilder copyFrom(SyncSnapshot snapshot) {
            if (snapshot != null) {
                // An empty Optional becomes null so the profile can be passed straight back to the
                // SyncSnapshot constructor.
                this.profile = snapshot.getProfile().orElse(null);
                this.items = snapshot.getItems();
                this.accounts = snapshot.getAccounts();
            }
            return this;
        }
    }

    /**
     * Gathers every storage and service lookup; appPrefs and sessionPrefs both return
     * SyncUserPrefs.getExternalPrefs().
     */
    static class Dependencies {
        PreferenceStore prefsForUser(String userKey) {
            return SyncUserPrefs.getPrefs(userKey);
        }

        PreferenceStore appPrefs() {
            return SyncUserPrefs.getExternalPrefs();
        }

        PreferenceStore cachePrefs() {
            return GlobalPreferences.getInstance();
        }

        PreferenceStore sessionPrefs() {
            return SyncUserPrefs.getExternalPrefs();
        }

        String getCurrentUserKey() {
            return StorageUtils.getCurrentPid();
        }

        TagManager getTagManager() {
            return Product.getInstance().getComponent(TagManager.class);
        }

        /**
         * Passes a RolesTable to withDatabase before opening the shared user database writable and
         * wrapping it in a DefaultRoleStore.
         */
        RoleStore openDatabase() {
            UserDatabase database = UserDatabase.getInstance();
            database.withDatabase(new RolesTable());
            SQLiteDatabase db = database.getWritableDatabase();
            return new DefaultRoleStore(db);
        }
    }

    private static final String TAG = "m";

}
