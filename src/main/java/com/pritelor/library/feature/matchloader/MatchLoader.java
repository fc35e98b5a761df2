package com.pritelor.library.feature.matchloader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.library.feature.recommendations.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;

import java.util.List;

/**
 * Contract for a source of matches. T is the raw form of one match item handed to parseMatch.
 * loadMatches runs the request from buildRequest and reports only through the callback: onSuccess
 * with a list that is never null, or onError with a message that may be null. parseMatch returns
 * null for an item it cannot read, and AbstractMatchLoader drops such items instead of failing the
 * whole load.
 */
public interface MatchLoader<T> {

    /**
     * Callback that is used in {@link #loadMatches(List, MatchLoadCallback)} to
     * pass along the matched items.
     */
    interface MatchLoadCallback {

        /**
         * Callback to indicate that the match load operation has been successful
         *
         * @param matchEntries a non-null list of matched entries
         */
        void onSuccess(@NonNull List<MatchEntry> matchEntries);

        /**
         * Callback to indicate that the match load operation has errored
         *
         * @param errorMessage an error message
         */
        void onError(@Nullable String errorMessage);

    }

    /**
     * Parse the results from the API call associated with this loader.
     *
     * @param jsonObject a JSONObject containing the match information
     * @return a match entry or null, if it was not possible to parse the incoming object
     */
    @Nullable
    MatchEntry parseMatch(@NonNull T jsonObject);

    /**
     * Store the data contained in the passed in {@link MatchEntry} instance.
     * @param matchEntry - the match entry to store
     * @param ratingUpdate - specifies whether this is a rating update
     * @return the persisting operation
     */
    @NonNull
    io.reactivex.Completable persistMatch(@NonNull MatchEntry matchEntry, boolean ratingUpdate);

    /**
     * Load the matches asynchronously
     *
     * @param objectTypes  the scopes under which the matches should be returned
     * @param matchCallback the callback
     */
    void loadMatches(List<RecommendationObjectType> objectTypes, @NonNull MatchLoadCallback matchCallback);

    /**
     * Find out if the current loader is available to use
     * @param objectTypes limit the checks to these types
     */
    boolean isAvailable(@Nullable List<RecommendationObjectType> objectTypes);

    /**
     * Build the API request that loads the matches; it is executed in
     * {@link #loadMatches(List, MatchLoadCallback)}.
     *
     * @param objectTypes  the scopes under which the matches should be returned
     * @return an api request
     */
    ApiRequest buildRequest(@Nullable List<RecommendationObjectType> objectTypes);
}
