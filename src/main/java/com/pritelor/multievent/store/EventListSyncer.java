package com.pritelor.multievent.store;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.multievent.MultiEventConfig;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.model2.BannerUrls;
import com.selbero.azimov.model2.ContentCache;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.util.AppUtil;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Syncs the events with the sync endpoint and queues cached callbacks.
 */
class EventListSyncer implements DatabaseUpdateCallback {

    @NonNull
    private final Context context;

    @NonNull
    private final String accountId;

    @NonNull
    private final MultiEventConfig settings;

    @NonNull
    private final CacheRecordTable syncStore;

    @NonNull
    private final HashSet<MaybeEmitter<Boolean>> subscribers = new HashSet<>();

    @Nullable
    private ApiRequest service;

    /**
     * Default constructor.
     * @param context context to store preferences.
     * @param settings sync settings.
     */
    EventListSyncer(@NonNull Context context,
                    @NonNull MultiEventConfig settings,
                    @NonNull CacheRecordTable syncStore) {
        this.context = context;
        // The account id is read once; the request and its sync key are built from it.
        this.accountId = context.getString(R.string.cid);
        this.settings = settings;
        this.syncStore = syncStore;
    }

    /**
     * The unique sync key.
     * @return endpoint key.
     */
    @NonNull
    String getSyncKey() {
        // The request URI doubles as the key under which the sync interval is stored.
        return createRequest().getUrl();
    }

    /**
     * Returns a source that resolves when the request has finished, timing out after 30 seconds.
     * The request is not started until subscribed on.
     * @return result of the request.
     */
    @NonNull
    Maybe<Boolean> getCachedEvents() {
        // Every subscriber added while a request runs gets that request's result.
        return Maybe.<Boolean>create(subscriber -> addSubscriber(subscriber))
                .timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Gets the request for this account.
     * @return featured categories request.
     */
    @NonNull
    private ApiRequest createRequest() {
        return BannerUrls.featuredCategoryRequest(accountId);
    }

    /**
     * Add a subscriber and starts the request if none is running.
     * @param subscriber subscriber to notify.
     */
    private void addSubscriber(@NonNull MaybeEmitter<Boolean> subscriber) {
        ApiRequest request = null;
        synchronized (subscribers) {
            subscribers.add(subscriber);
            // Only one request runs at a time, and later subscribers wait for it. onStringReady clears
            // service so the next subscriber starts a new request.
            if (service == null) {
                service = createRequest().setListener(this);
                request = service;
            }
        }
        if (request != null) {
            request.execute();
        }
    }

    /**
     * Called when the service has finished.
     * @param success whether the save was successful.
     * @param uri uri of the service.
     * @param cached whether data was retrieved from cache.
     */
    @Override
    public synchronized void onStringReady(boolean success, String uri, boolean cached) {
        // Only a successful result with a non-empty uri is saved and marks the key fresh. After a
        // failure the sync stays expired and is retried on the next check.
        if (success && AppUtil.isNotEmpty(uri)) {
            ContentCache.save(context, uri);
            // Stored in seconds: 15 minutes gives 900,000 ms, then 900.
            long seconds = TimeUnit.MILLISECONDS.toSeconds(settings.getSyncIntervalMillis());
            syncStore.storeInterval(getSyncKey(), seconds);
        }
        synchronized (subscribers) {
            // All waiting subscribers get the same outcome. The set is then emptied so none is
            // notified twice.
            for (MaybeEmitter<Boolean> subscriber : subscribers) {
                if (!subscriber.isDisposed()) {
                    subscriber.onSuccess(success);
                }
                subscriber.onComplete();
            }
            subscribers.clear();
            service = null;
        }
    }
}
