/*
 * Base for requests whose body is the JSON object from buildJson and whose reply carries a success
 * flag. handleResponse parses the reply, calls the listener with true only when the success field
 * reads as the text true, and logs any error field; a reply that is not JSON reports false.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.util.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public abstract class SuccessJsonRequest extends RemoteRequest {

    protected String url;

    protected com.selbero.azimov.interfaces.FinishListener listener;

    protected Context context;

    protected SuccessJsonRequest(Context context, String url, com.selbero.azimov.interfaces.FinishListener listener) {
        this.context = context;
        this.listener = listener;

        this.url = url;
    }

    protected abstract JSONObject buildJson();

    @Override
    protected void onComplete(boolean success) {
        if (!success) {
            // The listener must be non-null. Only failures are reported here, because
            // handleResponse reports the rest.
            listener.onFinish(false);
            Logger.error(this, getKey());
        }
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    protected Object buildBody() throws IOException {
        JSONObject obj = buildJson();
        // buildJson must not return null.
        return obj.toString();
    }

    @Override
    protected void handleResponse(HttpURLConnection conn) throws IOException {
        String responseBody = readBody(conn);
        boolean onFinishValue = false;
        try {
            JSONObject obj = new JSONObject(responseBody);
            if (obj.has("success")) {
                String value = obj.getString("success");
                // Example: "true" or a boolean true gives true, while "yes", "1" or an empty value
                // gives false.
                onFinishValue = !TextUtils.isEmpty(value) && Boolean.parseBoolean(value);
            } else if (obj.has("error")) {
                Logger.error(this, "Error: " + obj.getString("error"));
            }

            // This is also called when neither field is present, and then it reports false.
            listener.onFinish(onFinishValue);

        } catch (JSONException e) {
            Logger.error(this, "onRead", e);
            listener.onFinish(false);
        }
    }
}
