package com.pritelor.multievent.store;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.Single;

/**
 * getCachedEvents and getEvents may sync first when the stored sync has expired, as
 * EventRepositoryImpl does.
 */
public interface EventRepository {

    /**
     * Force a sync of the events.
     * @return true if the call was successful.
     */
    @NonNull
    Single<Boolean> sync();

    /**
     * Gets the events in the cache.
     * @return cached events, if any.
     */
    @NonNull
    Flowable<EventRecord> getCachedEvents();

    /**
     * Gets the recently accessed events.
     * @return recently accessed events.
     */
    @NonNull
    Flowable<EventRecord> getEvents();

}
