/*
 * Lists the signed-in user's events in two sections, upcoming and attended, built from a cached id
 * list stored in GlobalPreferences under PREF_CACHE_MY_EVENTS. onResume picks the path. A
 * signed-out user gets cleared sections and an auth-required state. When online, any cache is
 * shown first, then the token is refreshed through SyncRefreshTokenRequest if expired, or the list
 * is fetched directly. When offline, the cache is shown, or the load is marked failed if there is
 * none. The fetch runs a BannerFetcher on a new thread. Its callback saves the returned ids and
 * rebuilds both sections on the UI thread, and these paths report through loadState and
 * updateStatusIndicator.
 */
package com.selbero.azimov.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.selbero.azimov.Controller;
import com.selbero.azimov.LoginActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.cache.PidTable;
import com.selbero.azimov.model2.GlobalPreferences;
import com.selbero.azimov.multievent.MultiEventAdapter;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.BannerFetcher;
import com.selbero.azimov.services.DefaultBannerFetcher;
import com.selbero.azimov.services.SyncRefreshTokenRequest;
import com.selbero.azimov.services.SyncUserPrefs;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.NetworkUtils;
import com.pritelor.config.AppSettings;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEventsFragment extends AbsMultiEventPicker {

    /**
     * Created in populateEventData; showEventList and clearPickers use both adapters without null
     * checks, so populateEventData must have run first.
     */
    private MultiEventAdapter upcomingAdapter;
    private MultiEventAdapter attendedAdapter;
    /**
     * Set by bindClickListener, which initLoader runs before building the list adapter;
     * observeEvent hands it to every fetcher it builds.
     */
    private BannerFetcher.BannerFetchCallback catalogCallback;

    @Override
    protected void initLoader() {
        bindClickListener();

        buildListAdapter(getActivity());
    }

    @Override
    protected void bindClickListener() {
        super.bindClickListener();

        // callback for the catalog download
        catalogCallback = new BannerFetcher.BannerFetchCallback() {

            @Override
            public void onFetchFailed(final String error) {
                // Detachment or a null activity ends the callback without touching loadState.
                if (isDetached()) {
                    return;
                }

                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Only LOADING becomes FAILED, so a SUCCESS or EMPTY state already set from the
                // cache is kept.
                activity.runOnUiThread(() -> markFailedIfLoading());
            }

            private void markFailedIfLoading() {
                if (loadState == LoadState.LOADING) {
                    loadState = LoadState.FAILED;
                    updateStatusIndicator();
                }
            }

            @Override
            public void onFetchComplete(final String data, final String cacheUrl) {
                final androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // Records the cache interval for the response URL in seconds; for example, a
                // setting of 15 minutes stores 900.
                CacheRecordTable.getInstance(activity).storeInterval(cacheUrl, AppSettings.getCacheMinutes() * 60);

                // refresh my cached list
                storeEventCid(activity, data);

                // storeEventCid has already run, so the cache is refreshed even when detached;
                // only the UI update is skipped.
                if (isDetached()) return;

                // sync ui with main thread
                final Activity currentActivity = getActivity();
                if (currentActivity == null) {
                    return;
                }
                // The value from getActivity() is read again after storing, because it may have become null
                // while the cache was written.
                currentActivity.runOnUiThread(() -> showEventListAsync(currentActivity));
            }

            private void showEventListAsync(Activity activity) {
                // Uses the application context rather than the activity itself for the list
                // rebuild.
                showEventList(activity.getApplicationContext());
            }

        };
    }

    @Override
    public void populateEventData(final Context context, com.commonsware.cwac.merge.MergeAdapter adapter) {
        // Both sections share the row layout and click listener and differ only in their title
        // string.
        upcomingAdapter = new MultiEventAdapter(context, R.layout.row_2lines, getString(R.string.multievent_picker_upcoming_events), null, itemClickListener);
        adapter.addAdapter(upcomingAdapter);
        attendedAdapter = new MultiEventAdapter(context, R.layout.row_2lines, getString(R.string.multievent_picker_attended_events), null, itemClickListener);
        adapter.addAdapter(attendedAdapter);
    }

    @Override
    public void onResume() {

        super.onResume();

        // the cid event to observe
        ApiRequest cidEvent = getCidEvent();
        final androidx.fragment.app.FragmentActivity activity = getActivity();

        // resolve whether any token is available for refreshing the cache
        final boolean isSignedIn = isSignedIn();

        // check whether we're locked behind the auth wall (user not logged in)
        if (!isSignedIn) {
            // clear any pickers
            clearPickers();
            // A later resume, once a token exists, turns this back into LOADING in the branch
            // below.
            loadState = LoadState.AUTH_REQUIRED;
        } else {
            // clean restore any previous auth required so we can load data
            if (loadState == LoadState.AUTH_REQUIRED) {
                loadState = LoadState.LOADING;
            }

            // check if we're online
            final boolean isOnline = NetworkUtils.isOnline();

            if (isOnline) {
                // show cache
                if (GlobalPreferences.getInstance().contains("PREF_CACHE_MY_EVENTS")) {
                    // The cache is shown before any network work, so the lists appear while the
                    // refresh runs.
                    showEventList(activity);
                }

                // check the access expiry too
                long accessExpiry = getAccessExpiry();

                // refresh the token first if it has expired
                if (System.currentTimeMillis() > accessExpiry) {
                    // For example, an expiry one millisecond in the past goes through the token
                    // refresh. handleResult then starts the fetch only if the refresh succeeded.
                    reloadFromNetwork();
                } else {
                    // The token is still valid, so the list is fetched directly.
                    observeEvent(cidEvent);
                }
            } else {
                // check whether the cache is empty
                if (!GlobalPreferences.getInstance().contains("PREF_CACHE_MY_EVENTS")) {
                    // set a status of error state
                    loadState = LoadState.FAILED;
                    // update ui
                    updateStatusIndicator();
                } else {
                    // Show cache
                    showEventList(activity);
                }

            }
        }

        // update the status indicator
        updateStatusIndicator();
    }

    /**
     * Expiry timestamp compared with System.currentTimeMillis() in onResume, read from the token
     * store for the active auth mode.
     */
    private long getAccessExpiry() {
        if (AppSettings.usesExternalAuth()) {
            return SyncUserPrefs.getExternalTokenExpires();
        } else {
            return SyncUserPrefs.getSyncTokenExpires(Controller.getAppContext());
        }
    }

    /**
     * Signed in means a token exists for the active auth mode; its expiry is checked separately in
     * onResume.
     */
    private boolean isSignedIn() {
        if (AppSettings.usesExternalAuth()) {
            return SyncUserPrefs.hasExternalToken();
        } else {
            return SyncUserPrefs.hasDefaultSyncToken();
        }
    }

    /**
     * Reads the cached id list, such as "(12,34)", and queries PidTable for upcoming events by
     * ascending start and past events by descending start. Without the cache key nothing happens,
     * and loadState stays as it was.
     */
    @Override
    public void showEventList(Context context) {
        if (isDetached()) return;

        // only show events when a cached list exists
        if (GlobalPreferences.getInstance().contains("PREF_CACHE_MY_EVENTS")) {
            // last known cached cid
            String inClause = GlobalPreferences.getInstance().getString("PREF_CACHE_MY_EVENTS", "()");

            // get any events they are participating in
            Cursor upcomingPids = PidTable.getInstance(context).getUpcomingPidsByOriginalIds(inClause, "time_start");
            Cursor pastPids = PidTable.getInstance(context).getPastPidsByOriginalIds(inClause, "time_start DESC");

            // set the upcoming and past pids
            upcomingAdapter.swapCursor(upcomingPids);
            attendedAdapter.swapCursor(pastPids);

            // attempt to resolve the new state
            if (upcomingAdapter.getCount() <= 0 && attendedAdapter.getCount() <= 0) {
                // EMPTY only when both sections have no rows; one non-empty section is enough for
                // SUCCESS.
                loadState = LoadState.EMPTY;
            } else {
                loadState = LoadState.SUCCESS;
            }
            // update status
            updateStatusIndicator();
        }
    }

    /**
     * Turns a JSON array of objects into a parenthesised id list from their EventID fields. For
     * example, [{"EventID":12},{"EventID":34}] becomes "(12,34)", and an empty array gives "()".
     * On a parse error, the ids gathered before it are still stored.
     */
    @Override
    public void storeEventCid(final Context context, final String data) {
        String cid = "";
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // The comma goes before every id except the first.
                if (cid.length() > 0) {
                    cid += ",";
                }
                cid += object.getLong("EventID");
            }
        } catch (JSONException ex) {
            Logger.error(this, "refreshCache", ex);
        }

        // cache list
        GlobalPreferences.getInstance().putString("PREF_CACHE_MY_EVENTS", "(" + cid + ")");
    }

    @Override
    protected void observeEvent(ApiRequest cidEvent) {

        final String remoteApiUrl = cidEvent.getUrl();
        final Class<?> catalogClass = AppSettings.getCatalogClass();
        BannerFetcher fetcher = null;
        // With no catalog class configured, the default fetcher is used. Otherwise the class needs
        // a public constructor taking a Context, a String and a BannerFetchCallback.
        if (catalogClass == null) {
            fetcher = new DefaultBannerFetcher(getActivity(), remoteApiUrl, catalogCallback);
        } else {
            Constructor<?> fetcherConstructor;
            try {
                fetcherConstructor = catalogClass.getConstructor(Context.class, String.class, BannerFetcher.BannerFetchCallback.class);
            } catch (NoSuchMethodException ex) {
                Logger.error(this, "downloadCatalog", ex);
                // A missing constructor ends the fetch after logging, without changing loadState.
                return;
            }
            try {
                fetcher = (BannerFetcher) fetcherConstructor.newInstance(getActivity(), remoteApiUrl, catalogCallback);
            } catch (java.lang.InstantiationException ex) {
                Logger.error(this, "downloadCatalog", ex);
            } catch (IllegalAccessException ex) {
                Logger.error(this, "downloadCatalog", ex);
            } catch (InvocationTargetException ex) {
                Logger.error(this, "downloadCatalog", ex);
            }
        }
        // Any instantiation failure leaves fetcher null, so no request is started.
        if (fetcher == null) {
            return;
        }

        // send the network request
        final Thread fetcherThread = (new Thread(fetcher));
        // The request runs on a new thread, so both callback methods post their UI work back with
        // runOnUiThread.
        fetcherThread.start();
    }

    private void reloadFromNetwork() {
        // Starts a token refresh whose outcome reaches dispatchResult as a success flag and an
        // error code.
        SyncRefreshTokenRequest.start(getActivity(), this::dispatchResult);
    }

    /**
     * The result is dropped once the value from getActivity() is null or finishing. Otherwise it is handled
     * on the UI thread.
     */
    private void dispatchResult(final boolean result, final int errorCode) {
        // check if we may proceed
        if (getActivity() == null || getActivity().isFinishing()) return;

        // otherwise update the ui
        AppUtil.runOnUiThread(getActivity(), () -> handleResult(result, errorCode));
    }

    /**
     * On success, the list fetch starts with the refreshed token. On failure, only a LOADING state
     * becomes FAILED, and an error code of 401 also opens LoginActivity.
     */
    private void handleResult(final boolean result, final int errorCode) {
        if (result) {
            // the cid event to observe
            ApiRequest cidEvent = getCidEvent();
            observeEvent(cidEvent);
        } else {
            // ensure load state is set to error
            if (loadState == LoadState.LOADING) {
                loadState = LoadState.FAILED;
                updateStatusIndicator();
            }

            // check for 401 and invite screen
            if (errorCode == 401) {
                // launch the login activity
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        }
    }

    /**
     * Empties both sections by swapping in null cursors when the user is signed out.
     */
    private void clearPickers() {
        // clear adapters
        upcomingAdapter.swapCursor(null);
        attendedAdapter.swapCursor(null);
    }

    @Override
    protected ApiRequest getCidEvent() {
        // A GET request to the configured my-events URL; observeEvent uses only its URL.
        return ApiRequest.create(Controller.getAppContext(), getString(R.string.API_myevents_url)).useGet();
    }

    @Override
    protected void updateStatusIndicator() {
        super.updateStatusIndicator();
        try {
            // update to empty page
            switch (loadState) {
                // Only EMPTY gets extra handling after the base update. It shows the empty layout
                // with this screen's message and hides the extra button, which still takes its
                // space.
                case EMPTY:
                    emptyLayout.setVisibility(View.VISIBLE);
                    extraButton.setVisibility(View.INVISIBLE);
                    emptyText.setText(getString(R.string.multievent_picker_no_my_event_msg));
                    break;
            }
        } catch (IllegalStateException ex) {
            Logger.error(this, "updateStatusIndicator", ex);
        }
    }

}
