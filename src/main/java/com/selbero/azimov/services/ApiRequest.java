/*
 * Builds one HTTP request through a chain of setters and passes its raw string response to a
 * listener. The setters store the body, params, content type, headers and callbacks; execute hands
 * the request to the dispatcher, which by default adds it to RequestQueue. prepareConnection adds
 * the Content-Type, Accept and custom headers. getUrl appends params to the URL for GET and
 * DELETE, and buildBody chooses a body for POST and PUT based on the content type. The JSON
 * callback setters replace the listener with a parser that can unwrap a nested object and save a
 * returned version, and onComplete stores the time of a successful request under saveKey.
 */
package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.model2.Preferences;
import com.selbero.azimov.http.ResponseCodeHandler;
import com.selbero.azimov.interfaces.DatabaseUpdateCallback;
import com.selbero.azimov.util.AppUtil;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends NetworkRequest {

    protected Context context;

    /**
     * The last body built by buildPostBody: a String, the image File or the params map itself,
     * depending on the content type.
     */
    protected Object body;

    /**
     * POST unless useGet or useDelete is called; the method decides whether params go into the URL
     * (GET, DELETE) or into the body (POST, PUT).
     */
    protected BaseDownloader.HttpMethod method = BaseDownloader.HttpMethod.POST;

    /**
     * When set, this array is sent as the whole body, and params, version and pid are left out.
     */
    private JSONArray jsonArrayBody;

    /**
     * Params are merged into this object when the body is built, so the object passed in gains
     * those keys.
     */
    private JSONObject jsonBody;

    private String rawBody;

    private String cacheKey;

    /**
     * Sent under versionField by buildParams when it is non-empty; set directly or loaded from
     * preferences by setVersionKey.
     */
    private String version;

    /**
     * Preferences key the version is read from in setVersionKey and written back to when a parsed
     * response object has a versionField entry.
     */
    private String versionKey;

    /**
     * Preferences key under which onComplete stores the current date-time after a successful
     * request.
     */
    private String saveKey;

    /**
     * Chooses the body format in buildPostBody and the Content-Type header; when it is null or
     * empty, no header is sent and the body falls through to rawBody or the params map.
     */
    private String contentType;

    /**
     * When non-empty, the object callbacks unwrap the nested object under this key, and the array
     * callbacks read the array under it.
     */
    private String dataKey;

    /**
     * One name serves both for the version param that is sent and for the field read back from the
     * response.
     */
    private String versionField = "version";

    private Map<String, Object> params;

    /**
     * Lets the object callbacks accept a response that starts with '[' by taking its first
     * element.
     */
    private boolean expectArray = false;

    /**
     * File to be uploaded, if content type is 'image/png'
     */
    private File imageFile;

    /**
     * Decides where execute sends the request; the default implementation adds it to RequestQueue.
     */
    public interface TaskDispatcher {
        void dispatch(PrioritizedTask task);
    }

    public static class DefaultTaskDispatcher implements TaskDispatcher {
        @Override
        public void dispatch(PrioritizedTask task) {
            RequestQueue.add(task);
        }
    }

    private TaskDispatcher dispatcher = new DefaultTaskDispatcher();

    /**
     * When true, buildParams adds the pid field under "pid".
     */
    private boolean includePid = false;

    /**
     * Consulted first in handleResponseCode; a true result there skips the base handling.
     */
    private ResponseCodeHandler responseHandler;

    /**
     * Applied after Content-Type and Accept in prepareConnection, so an entry with the same name
     * replaces those headers. A repeated addHeader key keeps the last value.
     */
    private HashMap<String, String> headers = new HashMap<>();

    /**
     * Starting point of the fluent chain; each setter returns this same instance.
     */
    public static ApiRequest create(Context ctx, String url) {
        return new ApiRequest(ctx, url);
    }

    protected ApiRequest(Context ctx, String url) {
        super(url);
        this.context = ctx;
    }

    /**
     * Sets the raw string listener. A later object or array callback setter replaces it, and this
     * call replaces any callback set earlier.
     */
    public ApiRequest setListener(DatabaseUpdateCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Set by every JSON callback setter, so that prepareConnection sends Accept: application/json.
     */
    private boolean acceptsJson = false;

    /**
     * Replaces the listener with one that parses the response into a JSONObject before calling the
     * callback. An empty response gives a null object and keeps the original result. A parse error
     * sets result to false, and the callback gets whatever object was reached before the failure,
     * or null. Example: with dataKey "data" and versionKey set, the response
     * {"data":{"version":"3"}} yields the inner object and saves "3", because the version is read
     * after unwrapping.
     */
    private void bindDeprecatedObjectCallback(final JsonObjectCallback deprecatedObjectCallback) {
        this.listener = (result, response, useCache) -> {
            JSONObject object = null;

            if (!TextUtils.isEmpty(response)) {
                try {
                    // Only the first element of an array response is used; an empty array throws
                    // and is handled as a parse error.
                    if (expectArray && response.startsWith("[")) {
                        JSONArray array = new JSONArray(response);
                        object = array.getJSONObject(0);
                    } else {
                        object = new JSONObject(response);
                    }
                    
                    // Attempt to get nested object with key
                    if (dataKey != null && !TextUtils.isEmpty(dataKey)) {
                        // A missing dataKey is not an error; the top-level object is passed on
                        // instead.
                        if (object.has(dataKey)) {
                            object = object.getJSONObject(dataKey);
                        }
                    }

                    // Get new version
                    if (!TextUtils.isEmpty(versionKey) && object.has(versionField)) {
                        try {
                            String newVersion = object.getString(versionField);
                            // The saved version is what setVersionKey reads back later, so the
                            // next request sends the version it last received.
                            Preferences.getInstance().putString(versionKey, newVersion);
                        } catch (JSONException e) {
                            // A version that fails to read marks the whole result as failed, even
                            // though the object is still delivered.
                            result = false;
                            Logger.debug("ApiRequest", "Error when parsing the new version: " + e.getMessage());
                        }

                    }
                } catch (JSONException e) {
                    result = false;
                    Logger.debug("ApiRequest", "Error when parsing JSON Object: " + e.getMessage() + " Response:" + response);
                }
            }

            if (deprecatedObjectCallback != null) {
                deprecatedObjectCallback.onJsonObjectReady(result, object);
            }
        };
    }

    /**
     * Unlike setObjectCallback, this delivers the parsed object on the main thread through
     * AppUtil.runOnMainThread.
     */
    @Deprecated
    public ApiRequest setDeprecatedObjectCallback(final JsonObjectCallback objectCallback) {
        this.acceptsJson = true;
        bindDeprecatedObjectCallback((result, object) -> {
            if (objectCallback != null) {
                AppUtil.runOnMainThread(() -> objectCallback.onJsonObjectReady(result, object));
            }
        });
        return this;
    }

    /**
     * The callback is called without a null check, on the thread that runs the listener, and it
     * receives this request along with the object.
     */
    public ApiRequest setObjectCallback(final RequestJsonObjectCallback objectCallback) {
        this.acceptsJson = true;
        bindDeprecatedObjectCallback((result, object) -> {
            objectCallback.onJsonObjectReady(result, this, object);
        });
        return this;
    }

    /**
     * Replaces the listener with one that parses the response into a JSONArray. With dataKey set,
     * the response must be an object holding the array under that key; otherwise it must be a
     * top-level array. A parse error sets result to false and passes a null array, and an empty
     * response passes null with the original result.
     */
    @Deprecated
    public ApiRequest setDeprecatedArrayCallback(final JsonArrayCallback deprecatedArrayCallback) {
        this.acceptsJson = true;
        this.listener = (result, response, useCache) -> {

            JSONArray array = null;
       
            if (!TextUtils.isEmpty(response)) {
                try {
                    if (!TextUtils.isEmpty(dataKey)) {
                        JSONObject obj = new JSONObject(response);
                        array = obj.getJSONArray(dataKey);
                    } else {
                        array = new JSONArray(response);
                    }
                } catch (JSONException e) {
                    result = false;
                    Logger.debug("ApiRequest", "Error when parsing JSON Array: " + e.getMessage() + " Response:" + response);
                }
            }

            if (deprecatedArrayCallback != null) {
                deprecatedArrayCallback.onJsonArrayReady(result, array);
            }
        };
        return this;
    }

    /**
     * Uses the same parsing as setDeprecatedArrayCallback, but the non-null callback also receives
     * this request and runs on the listener's thread.
     */
    public ApiRequest setArrayCallback(final RequestJsonArrayCallback arrayCallback) {
        return setDeprecatedArrayCallback((result, array) -> {
            arrayCallback.onJsonArrayReady(result, this, array);
        });
    }

    /**
     * Pair with setImageFile: buildPostBody then sends imageFile as the body.
     */
    public ApiRequest setPngContentType() {
        this.contentType = "image/png";
        return this;
    }

    public ApiRequest setVersion(String version) {
        this.version = version;
        return this;
    }

    /**
     * Reads the version last saved under this key, or null if none has been saved yet.
     */
    public ApiRequest setVersionKey(String versionKey) {
        this.versionKey = versionKey;
        // Overwrites any earlier setVersion, and a later setVersion overrides this one.
        this.version = Preferences.getInstance().getString(versionKey, null);
        return this;
    }

    public ApiRequest setSaveKey(String saveKey) {
        this.saveKey = saveKey;
        return this;
    }

    @SuppressWarnings("unchecked")
    public ApiRequest setParams(Map<String, ?> params) {
        // Callers also pass maps of strings; only strings are added to the map later.
        this.params = (Map<String, Object>) params;
        return this;
    }

    /**
     * Used only when the content type is none of JSON, PNG or form-urlencoded; params are then not
     * sent in the body.
     */
    public ApiRequest setRawBody(String rawBody) {
        this.rawBody = rawBody;
        return this;
    }

    /**
     * With GET, params, version and pid go into the query string, and buildBody falls back to the
     * base class.
     */
    public ApiRequest useGet() {
        this.method = BaseDownloader.HttpMethod.GET;
        return this;
    }

    /**
     * Set request method to DELETE
     */
    public ApiRequest useDelete() {
        this.method = BaseDownloader.HttpMethod.DELETE;
        return this;
    }

    public ApiRequest enablePid() {
        this.includePid = true;
        return this;
    }

    /**
     * A JSON array body set through setJsonArrayBody takes precedence over this object.
     */
    public ApiRequest setJsonBody(JSONObject bodyJson) {
        this.contentType = "application/json";
        this.jsonBody = bodyJson;
        return this;
    }

    /**
     * Without a JSON object body, the params alone are sent as a JSON object.
     */
    public ApiRequest setJsonContentType() {
        this.contentType = "application/json";
        return this;
    }

    public ApiRequest setJsonArrayBody(JSONArray bodyJson) {
        this.contentType = "application/json";
        this.jsonArrayBody = bodyJson;
        return this;
    }

    public ApiRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public ApiRequest setResponseCodeHandler(ResponseCodeHandler handler) {
        this.responseHandler = handler;
        return this;
    }

    /**
     * Adds the headers and always returns false. Custom headers are set last, so they can override
     * Content-Type or Accept.
     */
    @Override
    protected boolean prepareConnection(HttpURLConnection conn) throws IOException {
        // The base class's return value is discarded.
        super.prepareConnection(conn);

        // Set content-type header (if any)
        setContentTypeHeader(conn);

        if (acceptsJson) {
            conn.setRequestProperty("Accept", "application/json");
        }

        for (String key : headers.keySet()) {
            String value = headers.get(key);
            conn.setRequestProperty(key, value);
        }

        return false;
    }

    private void setContentTypeHeader(HttpURLConnection conn) {
        if (!TextUtils.isEmpty(contentType)) {
            conn.setRequestProperty("Content-Type", contentType);
        }
    }

    @Override
    protected void applyCachePolicy(HttpURLConnection conn) {
        super.applyCachePolicy(conn);

        // Apply the cache key on the connection
        applyCacheKey(conn, cacheKey);
    }

    /**
     * Hands the request to the dispatcher; with the default dispatcher, this adds it to
     * RequestQueue.
     */
    public void execute() {
        dispatcher.dispatch(this);
    }

    @Override
    public String getMethodName() {
        return this.method.name();
    }

    /**
     * Combine Params map with version and whether we need to send 'pid'
     */
    protected Map<String, Object> buildParams() {
        // The version is added under versionField and pid under "pid", directly into the map passed
        // to setParams.
        ensureParams();
        if (!TextUtils.isEmpty(version)) {
            // A null or empty version is not sent.
            params.put(versionField, version);
        }

        if (includePid) {
            params.put("pid", pid);
        }

        return params;
    }

    /**
     * Creates an empty HashMap only when none is set, so a map passed to setParams is kept.
     */
    public ApiRequest ensureParams() {
        if (this.params == null) {
            params = new HashMap<>();
        }
        return this;
    }

    /**
     * Returns the live map, which is null until setParams or ensureParams is called; after
     * buildParams it also holds version and pid.
     */
    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Returns null for an empty url. For GET and DELETE, each call runs buildParams again and
     * rebuilds the query; for POST and PUT, the url is returned unchanged.
     */
    @Override
    public String getUrl() {
        String uri = null;

        if (!TextUtils.isEmpty(url)) {
            uri = this.url;

            // Values are URL-encoded, and HashMap order decides the parameter order. For example,
            // "x?a=1" plus {pid=5} gives "x?a=1&pid=5".
            if (method == BaseDownloader.HttpMethod.GET || method == BaseDownloader.HttpMethod.DELETE) {
                final Map<String, Object> parameters = buildParams();
                // Append params
                final StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                    // The first param uses '?' unless the url already holds one; every later param
                    // uses '&'.
                    builder.append((builder.length() == 0 && !url.contains("?")) ? "?" : "&");
                    builder.append(entry.getKey());
                    builder.append("=");
                    // Keys are appended as they are; only values are encoded, and a null value
                    // becomes the text "null".
                    builder.append(android.net.Uri.encode(String.valueOf(entry.getValue())));
                }

                uri += builder;
            }
            Logger.debugIfVerbose("ApiRequest", "uri()=" + uri);
        }

        return uri;
    }

    /**
     * Only POST and PUT build a body here; GET and DELETE use the base class's body, because
     * getUrl already put their params into the URL.
     */
    @Override
    protected Object buildBody() throws IOException {
        // Handle posts
        if (method == BaseDownloader.HttpMethod.POST || method == BaseDownloader.HttpMethod.PUT) {
            return buildPostBody();
        }

        return super.buildBody();
    }

    /**
     * Chooses one body by checking, in this order: JSON content type, PNG, form-urlencoded, raw
     * body, then the params map itself. The result is kept in body and returned.
     */
    protected Object buildPostBody() {
        // Runs even for PNG and raw bodies, so version and pid are still added to the params map
        // although it is not sent.
        Map<String, Object> params = buildParams();

        if ("application/json".equals(contentType)) {
            // The array is sent as is; params, version and pid are not merged into it.
            if (jsonArrayBody != null) {
                this.body = jsonArrayBody.toString();
            } else {
                JSONObject obj;
                if (jsonBody != null) {
                    obj = jsonBody;
                } else {
                    obj = new JSONObject();
                }
                // Convert to JSONObject
                try {
                    // A param whose key already exists in jsonBody overwrites that value.
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        obj.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e) {
                    // A failed put is logged, and the object built so far is still sent.
                    Logger.error("ApiRequest", "onWrite", e);
                }

                this.body = obj.toString();
            }
        } else if ("image/png".equals(contentType)) {
            // This is null if setImageFile was never called.
            this.body = imageFile;
        } else if ("application/x-www-form-urlencoded".equals(contentType)) {
            StringBuilder sb = new StringBuilder();
            String parameterValue;
            for (Map.Entry<String, Object> entrySet : params.entrySet()) {
                Object v = entrySet.getValue();
                String key = entrySet.getKey();
                // Null values are skipped rather than sent as empty values.
                if (v == null) {
                    continue;
                }
                try {
                    parameterValue = URLEncoder.encode(v.toString(), "utf-8");
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append(key).append("=").append(parameterValue);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            this.body = sb.toString();
        } else if (rawBody != null) {
            this.body = rawBody;
        } else {
            this.body = params;
        }

        Logger.debugIfVerbose("ApiRequest", "getPost()=" + this.body);
        return this.body;
    }

    /**
     * The custom handler runs first; when it returns true, the base handling is skipped and true
     * is returned.
     */
    @Override
    protected boolean handleResponseCode(int code, HttpURLConnection conn) throws IOException {
        return (responseHandler != null && responseHandler.handle(code)) || super.handleResponseCode(code, conn);
    }

    /**
     * Only a successful request with a non-empty saveKey stores the current date-time string, and
     * the store happens before the base onComplete runs.
     */
    @Override
    protected void onComplete(boolean success) {

        if (success && !TextUtils.isEmpty(saveKey)) {
            DateUtil.DateWrapper wrapper = DateUtil.DateWrapper.now();
            Preferences.getInstance().putString(saveKey, wrapper.getDatetimeString());
        }

        super.onComplete(success);
    }

    /**
     * The file is used as the body only after setPngContentType.
     */
    public ApiRequest setImageFile(File imageFile) {
        this.imageFile = imageFile;
        return this;
    }

    @Deprecated
    public interface JsonObjectCallback {
        void onJsonObjectReady(boolean success, JSONObject object);
    }

    public interface RequestJsonObjectCallback {
        void onJsonObjectReady(boolean success, ApiRequest request, JSONObject object);
    }

    @Deprecated
    public interface JsonArrayCallback {
        void onJsonArrayReady(boolean success, JSONArray array);
    }

    public interface RequestJsonArrayCallback {
        void onJsonArrayReady(boolean success, ApiRequest request, JSONArray array);
    }
}
