package com.pritelor.library.feature.matchloader;

import androidx.annotation.NonNull;

import com.pritelor.library.feature.recommendations.RecommendationObjectType;
import com.selbero.azimov.services.ApiRequest;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An implementation of the {@link MatchLoader} interface that uses the API as the means
 * of loading the matches and parsing the JSON
 */
public abstract class AbstractMatchLoader implements MatchLoader<JSONObject> {

    /**
     * Available when the attendee is logged in; a single "a" type filter
     * also requires the attendee to be able to sync
     */
    @Override
    public boolean isAvailable(List<RecommendationObjectType> objectTypes) {
        // A null list, or one with other than exactly one type, needs only a login. A list holding
        // just the type "a" also needs canSync(). Example: with a login but no sync, [a] gives
        // false and [a, b] gives true.
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        return attendeeApi.isLoggedIn() &&
                (objectTypes == null || objectTypes.size() != 1 || !objectTypes.get(0).getType().equals("a")
                        || attendeeApi.canSync());
    }


    @Override
    public void loadMatches(List<RecommendationObjectType> objectTypes, @NonNull MatchLoadCallback matchCallback) {
        // handleResponse turns every completion into exactly one onSuccess or onError call.
        this.buildRequest(objectTypes)
                .setArrayCallback((success, apiRequest, jsonArray) ->
                        handleResponse(matchCallback, success, apiRequest, jsonArray))
                .execute();
    }

    /**
     * Internal method that handles the API response
     *
     * @param matchCallback instance of a callback that will get the entries
     * @param success       true when the request succeeded
     * @param apiRequest    the api request
     * @param jsonArray     the json array
     */
    private void handleResponse(@NonNull MatchLoadCallback matchCallback, boolean success, ApiRequest apiRequest,
                                JSONArray jsonArray) {
        // On failure onError always gets null, so no reason reaches the callback.
        if (success) {
            // A successful response without an array counts as zero matches, so onSuccess still
            // fires with an empty list.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
            }

            // the list of match entries
            List<MatchEntry> entries = new ArrayList<>();

            // go through the items
            for (int i = 0; i < jsonArray.length(); i++) {
                // optionally get
                JSONObject matchJson = jsonArray.optJSONObject(i);
                // Elements that are not JSON objects are skipped silently, as are items parseMatch
                // returns null for.
                if (matchJson != null) {
                    // get the match
                    MatchEntry matchEntry = parseMatch(matchJson);

                    // skip matches whose type is marked as invalid
                    if (matchEntry != null && !"invalid".equals(matchEntry.getObjectType().getType())) {
                        // Surviving entries keep the order of the response array.
                        entries.add(matchEntry);
                    }
                }
            }

            // success
            matchCallback.onSuccess(entries);

        } else {
            // error
            matchCallback.onError(null);
        }
    }


    /**
     * By default nothing is stored and the returned operation only wraps a NoopRequest. Override
     * this to persist matches.
     */
    @NonNull
    @Override
    public io.reactivex.Completable persistMatch(@NonNull MatchEntry matchEntry, boolean ratingUpdate) {
        return io.reactivex.Completable.fromAction(new NoopRequest());
    }
}
