package com.pritelor.library.feature.matchloader;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.pritelor.library.feature.recommendations.data.MatchSettings;
import com.pritelor.library.feature.recommendations.RecommendationObjectType;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.services.ApiClient;
import com.selbero.azimov.services.ApiRequest;

/**
 * Extend this class and override {@link #buildRequest(List)} to load
 * matches using your own API.
 */

public class ServerMatchLoader extends AbstractMatchLoader {

    /**
     * Tag to trace the class
     */
    private static final String TAG = ServerMatchLoader.class.toString();

    /**
     * Instance of a settings class that governs the loader
     */
    private final MatchSettings settings;

    /**
     * Default constructor - will populate the settings that are being
     * used by the loader when contacting the server
     *
     * @param settings the match settings
     */
    public ServerMatchLoader(MatchSettings settings) {
        // settings is read again on every buildRequest call.
        this.settings = settings;
    }

    /**
     * Override this method if your API endpoint is different and you have to pass in different parameters
     *
     * @param objectTypes the scopes under which the matches should be returned
     * @return the request to load the matches
     */
    @Override
    public ApiRequest buildRequest(List<RecommendationObjectType> objectTypes) {
        // A GET to the matches endpoint; the parameters built below are attached with setParams.
        ApiRequest req = ApiClient
                .request(ApiEndpoint.matches)
                .useGet();

        Map<String, Object> params = new HashMap<>();
        // criteria is sent as a JSON array built from the settings; short_codes is always 1.
        params.put("criteria", new JSONArray(settings.getCriteria()));
        params.put("short_codes", 1);

        // add the object types as filters
        if (objectTypes != null && objectTypes.size() > 0) {
            // filters is only added for a non-empty type list, so null or empty asks for all
            // types. Example: types a and b give ["a","b"].
            JSONArray filters = new JSONArray();
            for (RecommendationObjectType type : objectTypes) {
                filters.put(
                        type.getType()
                );
            }

            params.put("filters", filters);
        }


        req.setParams(params);
        return req;
    }

    @Nullable
    @Override
    public MatchEntry parseMatch(@NonNull JSONObject jsonObject) {
        MatchEntryImpl matchEntry;

        try {
            // serial, type, match and match.type are required. If any is missing getString throws,
            // and the whole item becomes null.
            String serial = jsonObject.getString("serial");
            RecommendationObjectType type = new RecommendationObjectType(
                    jsonObject.getString("type"),
                    null
            );
            JSONObject matchJson = jsonObject.getJSONObject("match");
            String matchType = matchJson.getString("type");
            // phrase and serials are optional. optString gives an empty string rather than null
            // for a missing phrase.
            String phrase = matchJson.optString("phrase");
            JSONArray matchingStrings = matchJson.optJSONArray("serials");
            List<String> matchingSerials = new ArrayList<>();
            // With no serials array the list stays empty.
            for (int k = 0; matchingStrings != null && k < matchingStrings.length(); k++) {
                matchingSerials.add(matchingStrings.optString(k));
            }

            // construct the model
            matchEntry = new MatchEntryImpl(serial, type , matchType, phrase, matchingSerials);

        } catch (JSONException e) {
            // A malformed item is logged and returned as null so the loader skips it.
            Log.e(TAG, "JSON FAIL", e);
            matchEntry = null;
        }

        return matchEntry;
    }

}
