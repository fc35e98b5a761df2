/*
 * Stand-in for the Facebook SDK's com.facebook.GraphRequest: a Graph API request. Facebook's servers
 * can't be reached here: a request sends nothing, and its callback is told, later on the main thread,
 * that no data came.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GraphRequest {

    /** Told the user object that a "me" request got. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /** Told the array of users that a friends request got. */
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final Runnable answer;
    private Bundle parameters = new Bundle();

    private GraphRequest(Runnable answer) {
        this.answer = answer;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(() -> callback.onCompleted(null, new GraphResponse()));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(() -> callback.onCompleted(null, new GraphResponse()));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
