/*
 * Combines EventListSyncer for network syncs with EventLoader for local reads. Both read methods
 * first check whether the sync record for the syncer's key has expired. If it has, they wait for
 * one sync; otherwise they continue at once with false, and then read from the database. The
 * current-events stream is memoized with cache() and rebuilt after a successful sync or when none
 * is held; sync() drops it so the next read reloads.
 */
package com.pritelor.multievent.store;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.multievent.MultiEventConfig;
import com.selbero.azimov.cache.CacheRecordTable;
import com.selbero.azimov.cache.PidTable;

import io.reactivex.functions.Function;
import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * Retrieves events from the local store, syncing first when the sync has expired.
 */
public class EventRepositoryImpl implements EventRepository {

    @NonNull
    private final CacheRecordTable syncStore;

    @NonNull
    private final EventListSyncer syncer;

    @NonNull
    private final EventLoader localLoader;

    /**
     * A cache()d stream: later subscribers replay the first query's rows instead of re-reading the
     * table.
     */
    @Nullable
    private Flowable<EventRecord> cachedEvents;

    /**
     * Default constructor.
     * @param context context to browse.
     * @param settings settings to use.
     */
    public EventRepositoryImpl(@NonNull Context context,
                               @NonNull MultiEventConfig settings) {
        this.syncStore = CacheRecordTable.getInstance(context);
        this.syncer = new EventListSyncer(context, settings, syncStore);
        this.localLoader = new EventLoader(context, PidTable.getInstance(context));
    }

    /**
     * Force a sync of the events.
     * @return true if the call was successful.
     */
    @NonNull
    @Override
    public Single<Boolean> sync() {
        cachedEvents = null;
        // A Maybe that completes empty yields false; the syncer's 30-second timeout still arrives
        // as an error, not as false.
        return syncer
                .getCachedEvents()
                .toSingle(false);
    }

    @NonNull
    @Override
    public Flowable<EventRecord> getCachedEvents() {
        return syncIfStale().flatMap((Function<Boolean, org.reactivestreams.Publisher<? extends EventRecord>>) this::loadCachedEvents);
    }

    @NonNull
    private org.reactivestreams.Publisher loadCachedEvents(@NonNull Boolean success) throws Exception {
        // After an expired key and a successful sync, success is true, so the stream is rebuilt;
        // on a fresh key the value is false and an existing stream is reused.
        if (success || cachedEvents == null) {
            cachedEvents = localLoader.getCachedEvents().cache();
        }
        return cachedEvents;
    }

    @NonNull
    @Override
    public Flowable<EventRecord> getEvents() {
        return syncIfStale().flatMap((Function<Boolean, org.reactivestreams.Publisher<? extends EventRecord>>) this::loadActiveEvents);
    }

    @NonNull
    private org.reactivestreams.Publisher loadActiveEvents(@NonNull Boolean success) throws Exception {
        // The sync result is ignored; the recently accessed query is deferred, so it re-runs for
        // every subscription.
        return localLoader.getRecentlyAccessedEvents();
    }

    @NonNull
    private Flowable<Boolean> syncIfStale() {
        // When the key has not expired, this single false still drives flatMap, so the loader runs
        // exactly once.
        final Flowable swallowed = Flowable.just(Boolean.valueOf(false));
        return syncStore
                .isExpired(syncer.getSyncKey())
                ? syncer
                .getCachedEvents()
                .toFlowable()
                : swallowed;
    }
}
